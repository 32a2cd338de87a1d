/*
 * Song data is fixed by one of two constructors, and the MIDI content is parsed lazily. Catalog
 * songs take their id from the raw resource's entry name and carry a difficulty and a new flag.
 * Recordings take the file name as id and always get difficulty 0 and isNew false. Equality and
 * hashing use only the source type and id, so a catalog song and a recording with the same name
 * stay distinct.
 */
package obnotix.android.shared.minipiano.songs;

import android.content.Context;
import android.content.res.Resources;

import com.leff_shadowed.midi.MidiFile;

import java.io.FileNotFoundException;
import java.util.Objects;

import obnotix.android.shared.saf.DocumentFile;

/**
 * A song that can be played: a catalog song from a raw MIDI resource, or a user's recording. Its
 * id is the catalog id (the resource name) or the recording's file name.
 */
public final class PlayableSong {

    public enum SourceType {
        RawResource,
        UserRecorded
    }

    private final Context context;
    private final SourceType type;
    private final int rawResId;
    private final DocumentFile file;
    private final String id;
    private final String songTitle;
    private final String composer;
    private final int difficulty;
    private final String category;
    private final boolean isNew;
    /**
     * Null until the first getMidiFile call, and guarded by the object's monitor through that
     * synchronized method.
     */
    private MidiFile midiFile;

    /** A catalog song: its MIDI file and title come from resources of the same name. */
    public PlayableSong(Context context, int rawResId, int titleResId, String composer, int difficulty,
                        String category, boolean isNew) {
        this.context = context;
        this.type = SourceType.RawResource;
        this.rawResId = rawResId;
        this.file = null;
        // The id and title are resolved here, so an unknown resource id throws from the
        // constructor.
        this.id = context.getResources().getResourceEntryName(rawResId);
        this.songTitle = context.getString(titleResId);
        this.composer = composer;
        this.difficulty = difficulty;
        this.category = category;
        this.isNew = isNew;
    }

    /** A user's recording. */
    public PlayableSong(Context context, DocumentFile file, String title, String composer, String category) {
        this.context = context;
        this.type = SourceType.UserRecorded;
        // 0 stands for no raw resource; getMidiFile never reads it for a recording because it
        // branches on type first.
        this.rawResId = 0;
        this.file = file;
        // The id is the DocumentFile's name, so two recordings with the same name are equal.
        this.id = file.getName();
        this.songTitle = title;
        this.composer = composer;
        this.difficulty = 0;
        this.category = category;
        this.isNew = false;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return id;
    }

    /** The resource name of a catalog song, the file name of a recording. */
    public String getRawName() {
        return id;
    }

    public SourceType getType() {
        return type;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /** The line under the song title: its composer. */
    public String getTitle() {
        return composer;
    }

    public String getComposer() {
        return composer;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getCategory() {
        return category;
    }

    /** The category name, which decides how the song is voiced. */
    public String getStyle() {
        return category;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Parsed once and kept. A missing resource or file throws Resources.NotFoundException.
     */
    public synchronized MidiFile getMidiFile() {
        // Parsing runs at most once per song if it succeeds. If the stream or the parse throws,
        // midiFile stays null and the next call tries again.
        if (midiFile == null) {
            if (type == SourceType.RawResource) {
                midiFile = new MidiFile(context.getResources().openRawResource(rawResId));
            } else {
                try {
                    midiFile = new MidiFile(file.openInputStream());
                } catch (FileNotFoundException e) {
                    // Only the recording path needs converting, which leaves callers one unchecked
                    // exception type to catch for either source.
                    throw new Resources.NotFoundException(e.getMessage());
                }
            }
        }
        return midiFile;
    }

    public MidiFile getSource() {
        return getMidiFile();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlayableSong)) return false;
        PlayableSong other = (PlayableSong) o;
        // Title, composer and the parsed file play no part here, so songs with the same type and
        // id are interchangeable in sets and maps.
        return type == other.type && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return id;
    }
}
