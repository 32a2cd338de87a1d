package obnotix.android.shared.minipiano.helper.recording;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;

import com.leff_shadowed.midi.MidiFile;

import app.midi.InstrumentScanner;
import midi.engine.android.lib.core.recording.ExportTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.helper.files.SoundFileIndex;
import obnotix.android.shared.saf.DocumentFile;


/**
 * Manages the lifecycle and metadata of recording files.
 * Handles file creation, listing, deletion, and export operations.
 */
final public class RecordingManager {

    // File currently used for recording (if any)
    private static DocumentFile recordingFile;

    /**
     * Single shared instance. The byte argument only picks the public constructor, which delegates
     * to the private one.
     */
    public static final RecordingManager.Companion Companion = new RecordingManager.Companion( (byte) 0 );

    /**
     * Static shortcut to Companion.getRecordingDuration, with the same return values.
     */
    public static int getRecordingDuration( Context context, DocumentFile recording ) {

        return Companion.getRecordingDuration( context, recording );

    } // getRecordingDuration

    public static final int MAX_FILES = 8;

    private final Context context;
    final private String RECORDING_COUNT_KEY;
    final private SoundFileIndex storage;
    public RecordingManager( Context context ) {

        // Assign context
        this.context = context;
        RECORDING_COUNT_KEY = "RecordingCount";

        // Get reference to file storage abstraction
        storage = new SoundFileIndex(context);

    } // Ctor


    // ---------------------------------

    public boolean isStorageAvailable() {
        // Refreshes the index before asking, so the answer reflects the storage state at call
        // time.
        return storage.refresh().isReady();
    } // isStorageAvailable

    public DocumentFile getExportFile(String displayName ){
        return storage.getFile( "exports", displayName );
    } // getExportFile

    public DocumentFile getRootFile(String displayName ){
        return storage.getFile( "", displayName );
    } // getRootFile

    public boolean nameExists( String fileName ) {
        return storage.containsFile( "", fileName );
    } // nameExists

    public boolean deleteRecording( String fileName ) {

        // Recordings (".mid", case-sensitive) live in the root folder and everything else in
        // "exports". A name ending in ".MID" is therefore looked up in "exports".
        boolean isRecording = fileName.endsWith(".mid");
        return isRecording ?
                storage.deleteFile( "", fileName ) :
                storage.deleteFile( "exports", fileName );

    } // deleteRecording

    public String saveRecording( ExportTarget target ) {

        // Look for the next available file to record into
        DocumentFile file = createRecordingFile();
        // A null file or a nameless file makes this method return null without touching the target
        // or recordingFile.
        String path = file!=null ? file.getName() : null;
        DocumentFile recordingMedium;
        if( path != null ) {
            // The file is looked up again by name. The static recordingFile is set here, before
            // the stream opens, and stays set even if opening fails, until releaseRecordingFile()
            // clears it.
            recordingMedium = SoundFileIndex.wrapPath( path );
            recordingFile = recordingMedium;
        } else {
            recordingMedium = null;
        } // else

        // Check whether the file system could be opened or N/A
        if( recordingMedium != null ) {
            // Any failure while opening or attaching the stream makes this method return null.
            try {
                // Hand the file's output to the recording target
                target.writeTo( recordingMedium.openOutputStream() );
                return recordingMedium.getName();

            } catch( Exception error ) { return null; } // catch
        } // if

        // If recording medium was N/A then N/A
        return null;

    } // saveRecording

    private DocumentFile createRecordingFile() {

        // Find the index of the most recently created file
        try {

            // Recording names take the form "<number> - <label>.mid", with the label taken from
            // the app's string resources.
            String docSuffix = " - " + context.getString(AppResources.StringResources.recording_label) + ".mid";

            // Find the number of the most recently created file in the list
            List<DocumentFile> rawFiles = storage.listFiles("");
            List<String> fileNames;
            if( rawFiles != null ) {
                fileNames = new ArrayList<>( rawFiles.size() );
                for( DocumentFile rawFile : rawFiles ) {
                    fileNames.add( rawFile.getName() );
                } // for
            } else {
                fileNames = null;
            } // else
            if (fileNames != null) {

                // Find the existing recording with the highest number marker to calculate
                //  the number for the next recording
                Pattern matchDigits = Pattern.compile("^\\d+");
                // Every name in the root counts, not only recordings. A leading digit run is the
                // name's number, and a name without one counts as 0.
                Integer mostRecentNumber = null;
                for( String n : fileNames ) {
                    Matcher match = matchDigits.matcher( n );
                    // A digit run beyond int range makes parseInt throw, and the catch below then
                    // returns null.
                    int value = match.find() ? Integer.parseInt( match.group() ) : 0;
                    if( mostRecentNumber == null || mostRecentNumber < value ) {
                        mostRecentNumber = value;
                    } // if
                } // for
                // The count is stored and read back. apply() updates the in-memory preferences at
                // once, so the read below already sees this value.
                int nextNumber = (mostRecentNumber != null ? mostRecentNumber : 0);

                // Store the most recent number
                PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putInt(RECORDING_COUNT_KEY, nextNumber)
                        .apply();

                // Increment the number for the new file
                nextNumber = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getInt(RECORDING_COUNT_KEY, 0) + 1;

                // For example, "3 - <label>.mid", "12 - <label>.mid" and "notes.txt" give 12, so
                // the new name is "13 - <label>.mid". An empty folder gives "1 - <label>.mid".
                String displayName = nextNumber + docSuffix;
                return storage.getFile("", displayName);

            } // if

        } catch( Exception error ) {

            // No file could be created

        } // catch

        // Reached when the listing is null or any step above threw.
        return null;

    } // createRecordingFile


    // ---------------------------------

    // File currently used for recording, if any
    public static DocumentFile getRecordingFile() { return recordingFile; }

    /**
     * Works when nothing is being recorded. It always clears the static reference and always
     * returns true.
     */
    public static boolean releaseRecordingFile() {

        // Release and forget the file
        DocumentFile file = recordingFile;
        if( file != null ) file.release();
        recordingFile = null; return true;

    } // releaseRecordingFile


    // ---------------------------------

    public List<DocumentFile> listRecordings() throws IOException {

        // Throws IOException when storage is not ready. A null listing gives an empty list. Only
        // names ending in ".mid" (case-sensitive) are kept, and each call returns a new list.
        final List<DocumentFile> files = new ArrayList<>();
        storage.refresh();

        if( !storage.isReady() ) {
            throw new IOException( "SDCard not Available" );
        } else {

            List<DocumentFile> docFiles = storage.listFiles("");
            List<DocumentFile> minipianoFiles;
            if( docFiles != null ) {
                minipianoFiles = new ArrayList<>();
                for( DocumentFile docFile : docFiles ) {
                    if( docFile.getName().endsWith(".mid") ) minipianoFiles.add( docFile );
                } // for
            } else {
                minipianoFiles = null;
            } // else
            if( minipianoFiles != null ) files.addAll( minipianoFiles );

        } // else

        // Deliver result files to caller
        return files;

    } // listRecordings

    public List<DocumentFile> listExports() throws IOException {

        // Lists the "exports" folder and keeps only names ending in ".wav", ".aac" or ".mp3",
        // case-sensitive. It throws IOException when storage is not ready.
        final List<DocumentFile> files = new ArrayList<>();
        storage.refresh();

        if( !storage.isReady() ) {
            throw new IOException( "SDCard not Available" );
        } else {

            List<DocumentFile> docFiles = storage.listFiles("exports");
            List<DocumentFile> minipianoFiles;
            if( docFiles != null ) {
                minipianoFiles = new ArrayList<>();
                for( DocumentFile docFile : docFiles ) {

                    // Keep only audio exports
                    if( docFile.getName().endsWith(".wav")
                            || docFile.getName().endsWith(".aac")
                            || docFile.getName().endsWith(".mp3") ) {
                        minipianoFiles.add( docFile );
                    } // if

                } // for
            } else {
                minipianoFiles = null;
            } // else

            if( minipianoFiles != null ) files.addAll( minipianoFiles );

        } // else

        // Deliver result files to caller
        return files;

    } // listExports


    // ---------------------------------

    public static String getFileBaseName( String fileName ) {

        // The name must contain a dot. With none, lastIndexOf returns -1 and substring(0, -1)
        // throws. "a.b.mid" gives "a.b".
        int indexStartOfExtension = fileName.lastIndexOf( "." );
        return fileName.substring(0, indexStartOfExtension );

    } // getFileBaseName

    public static String getFileExtension( String fileName ) {

        // Uses the last dot, so "a.b.mid" gives "mid". With no dot, -1 + 1 = 0 and the whole name
        // is returned.
        int indexStartOfExtension = fileName.lastIndexOf( "." );
        return fileName.substring( indexStartOfExtension + 1 );

    } // getFileExtension


    // ---------------------------------

    public static final class Companion {

        private Companion() {}

        // Returns the duration in seconds, 0 without a file and -1 if it could not be read
        public static int getRecordingDuration( Context context, DocumentFile recording ) {

            if( recording == null ) return 0;

            int duration = -1;

            // Guards against exceptions caused by unreadable files
            try { // Format depends on file type

                // Support different formats
                String lcExtension = getFileExtension( recording.getName() ).toLowerCase();
                // The extension is lowercased here, so ".MID" is read as MIDI even though
                // listRecordings skips such names.
                if( lcExtension.equals( "mid" ) ) {

                    // Measure duration of MIDI file
                    duration = new InstrumentScanner( new MidiFile( recording.openInputStream() ) ).getDurationSeconds();

                } else {

                    // Assume an audio file - measure with Android API
                    MediaMetadataRetriever metaRetrieval = new MediaMetadataRetriever();
                    try {
                        metaRetrieval.setDataSource( context, recording.getUri() );
                        String millisec = metaRetrieval.extractMetadata( MediaMetadataRetriever.METADATA_KEY_DURATION );
                        // Missing duration metadata makes parseInt throw, which leaves -1. Integer
                        // division truncates, so 2999 ms gives 2 seconds.
                        duration = Integer.parseInt(millisec)/1000;
                    } finally { metaRetrieval.release(); } // finally
                } // else

            } catch( Exception e ) { /* Ignore unreadable files */ } // catch

            return duration;

        } // getRecordingDuration

        /**
         * Only used to build the static Companion field.
         */
        public Companion( byte marker ) {
            this();
        }

    } // Companion

} // RecordingManager
