/*
 * Shows MIDI recordings and exported audio files on two tabs of a ViewPager, each tab a
 * RecyclerView whose adapter is filled from a RecordingCache. The sort order and highlight flag
 * live in a SettingsViewModel, and every change of that state re-sorts both lists from cached
 * data; folder-permission results and menu actions reload them with the cache cleared.
 * showRecordingMenu stores the tapped file in selectedRecording, and handleMenuAction then plays,
 * renames, deletes, exports, shares or marks that file as a ringtone. An export parses the
 * recording as MIDI and asks for a format and file name in a dialog. ExportTask then renders into
 * a temporary cache file and copies it into the chosen export document.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.leff_shadowed.midi.MidiFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.koin.java.KoinJavaComponent;

import pelrofen.ExportSizeEstimator;
import app.midi.InstrumentScanner;
import app.player.MidiPlayer;
import app.player.MidiPlaybackController;
import app.export.MidiFileRenderer;
import app.export.ProgressListener;
import app.export.Renderer;
import obnotix.android.shared.di.Lifecycle;
import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.redesign2018.dialogs.DialogUtils;
import obnotix.android.shared.minipiano.fragments.redesign2018.dialogs.ProgressDialogHelper;
import obnotix.android.shared.minipiano.fragments.redesign2018.dialogs.SelectionPopup;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters.FileListAdapter;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters.MidiListAdapter;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.viewmodel.RecordingSortState;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.viewmodel.SettingsViewModel;
import obnotix.android.shared.minipiano.helper.ScrimHelper;
import obnotix.android.shared.minipiano.helper.UiHelper;
import obnotix.android.shared.minipiano.helper.files.FolderPermissionActivity;
import obnotix.android.shared.minipiano.helper.files.FolderPermissionHelper;
import obnotix.android.shared.minipiano.helper.recording.RecordingCache;
import obnotix.android.shared.minipiano.helper.recording.RecordingManager;
import obnotix.android.shared.minipiano.options.OptionMenu;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.songs.dialog.SongSpinnerAdapter;
import obnotix.android.shared.minipiano.visualisation.ReselectableSpinner;
import obnotix.android.shared.saf.DocumentFile;
import obnotix.android.shared.saf.FileDocumentFile;

public class RecordingsFragment extends BaseSettingsFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * mediaAdapter backs the exports page (pager position 1) and localAdapter the MIDI recordings
     * page (position 0). Both are created lazily on the first refresh and reused afterwards, so
     * each stays null until its list has been loaded once.
     */
    private FileListAdapter mediaAdapter;
    private MidiListAdapter localAdapter;

    private RecyclerView localRecyclerView;
    private RecyclerView mediaRecyclerView;

    private FolderPermissionHelper permissionHelper;

    /**
     * Set the first time either list fails to load, so the "can't access folder" toast appears at
     * most once per fragment instance, however many refreshes fail.
     */
    private boolean errorShown = false;

    /**
     * Created in onCreateView. It supplies the recordings and exports lists, optionally rereading
     * storage, and the RecordingManager used for names, extensions, durations and export targets.
     */
    RecordingCache recordingStore;

    /**
     * The pager adapter creates no pages: both RecyclerViews already sit in the inflated layout,
     * and instantiateItem only returns the matching one by id. Tab titles come from a
     * comma-separated string resource.
     */
    final class TabPagerAdapter extends PagerAdapter {
        String[] pageTitles = new String[]{};

        public TabPagerAdapter(Context context) {
            // For example, a resource of "Recordings, Exports" splits into two entries that
            // getPageTitle trims to "Recordings" and "Exports". getCount is fixed at 2, so the
            // resource needs at least two entries.
            pageTitles = context.getString(R.string.recordings_tabs).split(",");
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key object, so a page matches
            // its key exactly when both are the same instance.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position].trim();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 maps to the local recordings list and position 1 to the exports list.
            // showRecordingMenu and handleMenuAction rely on the same mapping through
            // getCurrentItem.
            int id = 0;
            switch (position) {
                case 0: id = R.id.redesign_2018_settings_recordings_local_recyclerview; break;
                case 1: id = R.id.redesign_2018_settings_recordings_media_recyclerview; break;
            }
            // The page is looked up in the fragment's root view, which is the layout returned by
            // onCreateView.
            return getView().findViewById(id);
        }
    }

    /**
     * Resolved through Koin when the fragment is constructed. It stores the last audio format
     * chosen for export and how many times the share-instead-of-export hint was used.
     */
    private PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);

    SettingsViewModel viewModel;

    ReselectableSpinner sortSpinner;
    /**
     * Set by showRecordingMenu when a valid row is tapped and read by handleMenuAction, so a menu
     * action applies to the row whose menu was opened last.
     */
    private DocumentFile selectedRecording;

    /**
     * Dims the screen while the sort spinner's dropdown is open; the scrim's callback detaches the
     * spinner popup again.
     */
    ScrimHelper scrimHelper;

    /**
     * The order of setup matters: recordingStore and viewModel are created first because the state
     * observers registered at the end of this method refresh both lists, and those refreshes read
     * both fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recordingStore = new RecordingCache(requireContext());

        // The scrim view belongs to the activity's layout, not to this fragment's inflated view.
        scrimHelper = new ScrimHelper(requireActivity().findViewById(R.id.redesign_2018_settings_scrim));

        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        View v = inflater.inflate(R.layout.redesign_2018_settings_recordings, container, false);
        Context context = getContext();
        // When the fragment has no context, the bare layout is returned without any wiring; the
        // refresh methods also return early in that case.
        if (context == null) return v;

        viewPager = v.findViewById(R.id.redesign_2018_settings_recordings_viewpager);
        // The child at index 1 is moved to index 0 before the adapter is attached.
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Swap the pages for right-to-left layouts.
            View local = viewPager.getChildAt(1);
            viewPager.removeView(local);
            viewPager.addView(local, 0);
        }
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(context);
        viewPager.setAdapter(tabPagerAdapter);

        tabLayout = v.findViewById(R.id.redesign_2018_settings_recordings_tabs);
        // setupWithViewPager creates one tab per adapter page and labels it from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Both lists use vertical linear layouts. Their adapters are attached later, in
        // refreshLocalList and refreshMediaList.
        localRecyclerView = v.findViewById(R.id.redesign_2018_settings_recordings_local_recyclerview);
        localRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mediaRecyclerView = v.findViewById(R.id.redesign_2018_settings_recordings_media_recyclerview);
        mediaRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Set up folder update logic
        permissionHelper = new FolderPermissionHelper(this);
        // Granting and denying a folder lead to the same steps: leave immersive mode, reload both
        // lists with the cache cleared, then show the first-run help. After a denial the reload
        // can fail, in which case the lists fall back to empty ones with a single toast.
        permissionHelper.setCallback(new FolderPermissionActivity.ResultCallback() {
            @Override
            public void onFolderGranted() {
                Activity activity = getActivity();
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        UiHelper.setImmersive(window, false);
                    }
                }
                // The cache is cleared here because the folder the lists come from may just have
                // changed.
                reloadLists();
                showFirstRunHelp();
            }

            @Override
            public void onFolderDenied() {
                Activity activity = getActivity();
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        UiHelper.setImmersive(window, false);
                    }
                }
                reloadLists();
                showFirstRunHelp();
            }
        });

        // The help button opens the dialog every time, regardless of the first-run flag.
        v.findViewById(R.id.redesign_2018_settings_recordings_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showHelpDialog();
            }
        });

        @Nullable View folderButton = v.findViewById(R.id.redesign_2018_settings_recordings_change_folder);

        // The folder-change button is shown only on API level 30 and above; on older versions it
        // is GONE.
        folderButton.setVisibility(Build.VERSION.SDK_INT >= 30 ? View.VISIBLE : View.GONE);

        // The extra forces the folder picker to ask again. Request code 40 is handled in
        // onActivityResult, where RESULT_OK reloads both lists with the cache cleared.
        folderButton.setOnClickListener(clickedView -> {
            Intent intent = new Intent(getContext(), FolderPermissionActivity.class);
            intent.putExtra("intent_extra_force_choice", true);
            startActivityForResult(intent, 40);
        });

        ViewGroup spinner = v.findViewById(R.id.redesign_2018_songs_sort_layout);

        // With attachToRoot set to true, inflate returns the container itself, so the lookups
        // below search the freshly inserted sort layout.
        @Nullable View sortLayout = LayoutInflater.from(getContext()).inflate(R.layout.redesign_2018_songs_sort, spinner, true);

        sortSpinner = sortLayout.findViewById(R.id.redesign_2018_songs_sort_spinner);

        // Only two orders are offered. Spinner positions are indices into this list, so
        // get(position) and indexOf convert between a position and a SortOrder.
        List<SortOrder> dataSet = Arrays.asList(SortOrder.Title, SortOrder.Newest);

        // The current state is read synchronously and dereferenced, so the view model must already
        // hold a value before this view is built.
        @Nullable RecordingSortState sortState = this.viewModel.getState().getValue();

        SongSpinnerAdapter<SortOrder> adapter = new SongSpinnerAdapter<>(requireContext(), dataSet, sortState.getSortOrder(), sortState.isHighlighted());

        sortSpinner.setAdapter(adapter);

        // Moves the spinner to the position of the stored sort order.
        sortSpinner.setSelection(dataSet.indexOf(sortState.getSortOrder()));

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 1 gives SortOrder.Newest; the view model update then
                // triggers both observers registered below.
                @Nullable SortOrder sortOrder = dataSet.get(position);
                viewModel.setSortOrder(sortOrder);
                // The dropdown has closed, so the scrim raised by the open listener is removed,
                // whether an item was picked or nothing was.
                scrimHelper.disableScrim();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
                scrimHelper.disableScrim();
            }
        });

        sortSpinner.setOnOpenListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opening the dropdown raises the scrim; tapping the dimmed area runs the
                // callback, which calls detachFromWindowReflectively on the spinner.
                scrimHelper.enableScrim(scrim -> sortSpinner.detachFromWindowReflectively());
            }
        });

        View icon = sortLayout.findViewById(R.id.redesign_2018_songs_sort_highlighted);

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Flips the highlight flag in the view model; the observers then update the
                // adapter and the icon, and re-sort both lists.
                viewModel.toggleFlag();
            }
        });

        // This observer handles only the sort controls: the selected item, the highlight state and
        // the icon's rotation, which is 0° when highlighted and 180° otherwise.
        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            adapter.setSelectedItem(state.getSortOrder());

            boolean isHighlighted = state.isHighlighted();

            adapter.setHighlighted(state.isHighlighted());
            adapter.notifyDataSetChanged();

            icon.setRotation(isHighlighted ? 0f : 180f);
        });

        // Re-sorts from cached data (clearCache false). LiveData delivers the current value to a
        // newly added observer, so this also performs the initial load of both lists.
        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            refreshLocalList(false);
            refreshMediaList(false);
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Permission-helper request codes are routed to the helper first so that its grant and
        // deny callbacks fire. Code 40 with RESULT_OK reloads after a folder change. A cancelled
        // folder change and all other codes fall through to super.
        if (permissionHelper.isRequestCode(requestCode)) {
            permissionHelper.handleActivityResult(requestCode, resultCode);
            return;
        }
        else if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
            refreshLocalList(true);
            refreshMediaList(true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the help at most once per install: the "recording_list_help" flag in the default
     * shared preferences is written once the dialog has been shown, so later grant or deny
     * callbacks skip it.
     */
    private void showFirstRunHelp() {
        Context context = getContext();
        if (context != null) {
            final String SEEN_HELP_KEY = "recording_list_help";
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs.getBoolean(SEEN_HELP_KEY, false)) {
                showHelpDialog();
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                  .putBoolean(SEEN_HELP_KEY, true).apply();
            }
        }
    }

    @Override
    public String getTitle() {
        return "Recordings";
    }



    /**
     * The message is the location text, a blank line, then the middle and end texts separated by a
     * space.
     */
    public void showHelpDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
            .setTitle(R.string.settings_recordings_help_title)
            .setMessage(String.format("%s\n\n%s %s", getString(R.string.settings_recordings_help_location), getString(R.string.settings_recordings_help_middle), getString(R.string.settings_recordings_help_end)))
            .setPositiveButton(R.string.app_ok, null)
            .create();
        DialogUtils.showDialog(getActivity(), dialog);
    }

    /**
     * Reloads both the recordings list and the exports list
     */
    public void reloadLists() {
        refreshLocalList(true);
        refreshMediaList(true);
    }

    /**
     * Lazily creates the MIDI list adapter, attaches it and loads the recordings sorted by the
     * current state. clearCache true rereads storage; false reuses cached results. On any
     * exception the list is loaded empty, with the one-time toast.
     */
    private void refreshLocalList(final boolean clearCache) {
        final Context context = getContext();
        if (context == null) return;

        RecordingSortState state = this.viewModel.getState().getValue();

        try {
            if (localAdapter == null) {
                localAdapter = new MidiListAdapter(this, context);
            }
            localRecyclerView.setAdapter(localAdapter);
            localAdapter.loadFiles(recordingStore.loadRecordings(clearCache), state.getSortOrder(), state.isHighlighted());
        }
        catch(Exception e) {
            if (!errorShown) {
                errorShown = true;
                UiHelper.showToast(context, context.getString(R.string.misc_cant_access_folder));
            }
            // Loading an empty list keeps the adapter usable after a failed read.
            localAdapter.loadFiles(new ArrayList<>(), state.getSortOrder(), state.isHighlighted());
        }
    }

    /**
     * Works like refreshLocalList, but for exported files. Only IOException is caught here, so
     * other exceptions reach the caller.
     */
    public void refreshMediaList(final boolean clearCache) {
        final Context context = getContext();
        if (context == null) return;

        RecordingSortState state = this.viewModel.getState().getValue();

        try {
            if (mediaAdapter == null) {
                mediaAdapter = new FileListAdapter(this);
            }
            mediaRecyclerView.setAdapter(mediaAdapter);
            mediaAdapter.loadFiles(recordingStore.loadExports(clearCache), state.getSortOrder(), state.isHighlighted());
        }
        catch(IOException e) {
            if (!errorShown) {
                errorShown = true;
                UiHelper.showToast(context, context.getString(R.string.misc_cant_access_folder));
            }
            mediaAdapter.loadFiles(new ArrayList<>(), state.getSortOrder(), state.isHighlighted());
        }
    }

    /**
     * The common view of both adapters. showRecordingMenu uses it to turn a row position into a
     * DocumentFile.
     */
    public interface RecordingListProvider {
        List<DocumentFile> getRecordings();
    }

    /**
     * Replaced on every startPlayback; stopPlayback stops it, and onPause calls stopPlayback.
     */
    private MidiPlaybackController player;
    /**
     * Assigned only after player.start() returns, and cleared when a new playback begins or the
     * current one completes.
     */
    public DocumentFile playingRecording;

    public enum AudioFormat {
        MP3, AAC, WAV
    }

    /**
     * Maps a spinner label back to a format by substring: "MP3 (1.2 mb)" gives MP3, "AAC (…)"
     * gives AAC, and any other label gives WAV.
     */
    private static AudioFormat parseFormat(String selectedOption) {
        if (selectedOption.contains("MP3")) return AudioFormat.MP3;
        if (selectedOption.contains("AAC")) return AudioFormat.AAC;
        return AudioFormat.WAV;
    }

    /**
     * Acts as a toggle. Tapping the file that is playing stops it; any other file starts playing
     * and replaces the current playback. The check compares references, so an equal file from a
     * reloaded list counts as a different one.
     */
    public void playRecording(final DocumentFile recording, final boolean useLibMidi) {
        if (this.playingRecording != null) {
            if (this.playingRecording == recording) {
                stopPlayback(null);
            }
            else {
                startPlayback(recording, useLibMidi);
            }
        }
        else {
            startPlayback(recording, useLibMidi);
        }
    }

    /**
     * Stops the previous player, then builds a MidiPlayer with the LibMidi backend when useLibMIDI
     * is true and the MediaPlayer backend otherwise. handleMenuAction passes true for the local
     * MIDI tab.
     */
    private void startPlayback(DocumentFile song, boolean useLibMIDI) {
        // Before the first playback player is null; the empty catch absorbs that as well as any
        // failure to stop.
        try { player.stop(); } catch (Exception e) {
        }
        playingRecording = null;

        final Context context = getContext();
        if (context == null) return;

        try {
            MidiPlayer.Backend backend = useLibMIDI ? MidiPlayer.Backend.LibMidi : MidiPlayer.Backend.MediaPlayer;
            player = new MidiPlayer(context, backend, song);
            // The adapter updates that follow completion are posted to the UI thread because they
            // touch views.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mp) {
                    playingRecording = null;

                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            mediaAdapter.updatePlaybackState();
                            localAdapter.updatePlaybackState();
                        }
                    });
                }
            });
            player.start();
            // Set only after start succeeds, so a failed start leaves no file marked as playing.
            playingRecording = song;

            // Both adapters are told that the playback state has changed.
            mediaAdapter.updatePlaybackState();
            localAdapter.updatePlaybackState();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure to build or start the player ends in the same generic transform-error
            // toast.
            UiHelper.showToast(context, getString(R.string.app_error)+": "+getString(R.string.miditransform_error));
        }
    }

    /**
     * Runs after each menu action. For a non-null file it reads the extension and duration through
     * the manager, then it calls Lifecycle.stop(). Any exception is printed and reported through
     * Reporter instead of being thrown.
     */
    public final void refreshRecording(final DocumentFile midiFile) {
        try {
            if (midiFile != null) {
                String extension = this.recordingStore.getManager().getFileExtension(midiFile.getName()).toUpperCase();
            }

            long duration = midiFile == null ? 0 : this.recordingStore.getManager().getRecordingDuration(requireContext(), midiFile);

            Lifecycle.stop();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.logThrowable(e);
        }
    }

    /**
     * Lets a menu action react once an export ends, for example by switching tabs or sharing the
     * result. success is false when rendering or copying failed.
     */
    private interface ExportCallback {
        void onExportFinished(boolean success, DocumentFile export);
    }

    /**
     * The pipeline runs as follows. onPreExecute shows a progress dialog on the UI thread.
     * doInBackground renders the MIDI into a temporary file in the cache directory.
     * onProgressUpdate moves the bar. onPostExecute copies the temporary file into the target
     * document, shows a toast, reloads the exports list and calls the callback.
     */
    public final class ExportTask extends AsyncTask<MidiFile, Integer, Boolean> {
        private Context context;
        private File outputFile;
        private DocumentFile sourceRecording;
        private DocumentFile recording;
        private ExportCallback callback;
        private AudioFormat format;
        private Renderer exporter;
        /**
         * The total reported by the renderer's onTotal; it stays 100 until a total arrives.
         */
        private int progressMax = 100;

        private ProgressDialogHelper progressDialog;

        /**
         * The format comes from the target name's suffix, ignoring case, so "song.MP3" gives MP3.
         * Any other suffix throws IllegalArgumentException from the constructor. The field named
         * recording receives the export target, while sourceRecording holds the MIDI source.
         */
        public ExportTask(Context context, DocumentFile exportFile, DocumentFile recording, ExportCallback callback) {
            this.context = context;
            this.recording = exportFile;
            
            if (exportFile.getName().toLowerCase().endsWith("wav")) {
                format = AudioFormat.WAV;
            }
            else if (exportFile.getName().toLowerCase().endsWith("aac")) {
                format = AudioFormat.AAC;
            }
            else if (exportFile.getName().toLowerCase().endsWith("mp3")) {
                format = AudioFormat.MP3;
            }
            else {
                throw new IllegalArgumentException("Not supported output format: " + exportFile.getName());
            }
            
            this.callback = callback;
            this.sourceRecording = recording;
            // For example, an MP3 export renders into cacheDir/tmp.mp3.
            this.outputFile = new File(context.getCacheDir(), "tmp." + format.name().toLowerCase());
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogHelper(getActivity());
            progressDialog.setProgress(0);
            // The title inserts the format name, such as "MP3", into the progress string.
            progressDialog.setTitle(String.format(context.getString(R.string.recordings_export_progress), format.name()));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(MidiFile... params) {
            return exportFile(params);
        }

        /**
         * Runs on the background thread with the fragment's current context and returns false if
         * the fragment is detached. The MIDI file is the single argument passed to execute.
         */
        private Boolean exportFile(final MidiFile... files) {
            final Context context = getContext();
            if (context == null) {
                return false;
            }

            MidiFile midiFile = files[0];

            String formatInfo = format.name();

            long duration = RecordingManager.getRecordingDuration(context, sourceRecording);

            Lifecycle.stop();

            try {
                // Deleting and recreating the temporary file means no bytes from an earlier export
                // of the same format remain in it.
                outputFile.delete();
                outputFile.createNewFile();

                exporter = new MidiFileRenderer(context, midiFile, outputFile);
                // The listener narrows the renderer's long values to ints. onTotal sets the bar's
                // maximum, and onProgress publishes values that AsyncTask delivers to
                // onProgressUpdate on the UI thread.
                exporter.setListener(new ProgressListener() {
                    @Override
                    public final void onTotal(long totalProgress) {
                        progressMax = (int)totalProgress;
                    }

                    @Override
                    public final void onProgress(long currentProgress) {
                        publishProgress((int)currentProgress);
                    }
                });

                // The render counts as a success once start() returns without throwing; the
                // renderer is then stopped and the reference dropped.
                exporter.start();

                if (exporter != null) {
                    exporter.stop();
                    exporter = null;
                }

            } catch (final Throwable e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            UiHelper.showToast(context, getString(R.string.app_error)+": "+getString(R.string.miditransform_error));
                        }
                    });
                }
                Reporter.logThrowable(e);
                Reporter.logThrowable(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The maximum is applied only when it differs from the dialog's. For example, a total
            // of 5000 followed by a progress of 2500 shows a half-filled bar.
            if (progressDialog.getMax() != progressMax) {
                progressDialog.setMax(progressMax);
            }
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (success) {
                try {
                    // Streams the temporary file into the target document, closing both streams
                    // through try-with-resources. A failed copy turns success into false, so the
                    // callback and the toast logic see a failure.
                    try (InputStream in = new FileInputStream(outputFile); OutputStream out = recording.openOutputStream()) {
                        org.apache.commons.io.IOUtils.copy(in, out);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            if (success) {
                // The toast inserts the fixed folder text followed by the export's name.
                UiHelper.showToast(context, String.format(context.getString(R.string.recordings_export_done), "SDCard/MiniPiano/exports/" + recording.getName()));
                // The exports list is reloaded with the cache cleared so that the new file
                // appears.
                refreshMediaList(true);
            }
            // The callback runs after both successful and failed exports.
            if (callback != null) callback.onExportFinished(success, recording);
        }
    }

    @Override
    public void onPause() {
        // Playback stops whenever the screen leaves the foreground.
        stopPlayback(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The lists' background workers end with the screen.
        if (localAdapter != null) localAdapter.shutdown();
        if (mediaAdapter != null) mediaAdapter.shutdown();
        super.onDestroy();
    }

    /**
     * Stops the current player if there is one; failures are printed and ignored.
     */
    private void stopPlayback(View view) {
        try {
            if (player != null) {
                player.stop();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain local files are exposed through FileProvider with the app's authority, while other
     * documents already carry a content URI. The intent grants read permission on that URI, and
     * its MIME type is chosen from the file extension.
     */
    private void shareRecording(final DocumentFile recording) {
        Context context = getContext();
        if (context == null) return;

        // Create and start the intent
        final Intent intent = new Intent(Intent.ACTION_SEND);


        Uri uri;
        if (recording instanceof FileDocumentFile) {
            FileDocumentFile file = (FileDocumentFile)recording;
            uri = FileProvider.getUriForFile(context, getString(R.string.file_provider_authority), file.getFile());
            if (uri == null) {
                UiHelper.showToast(context, "Could not share file?");
                return;
            }
        }
        else {
            uri = recording.getUri();
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri); // Supply the extra data
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Add flag to the intent

        // Set the mime type
        String filename = recording.getName().toLowerCase();
        String extension = RecordingManager.getFileExtension(filename);

        // The checks use contains rather than equality, so "midi" also maps to audio/midi; an
        // extension that matches none of them leaves the type unset.
        if (extension.contains("mid")) { intent.setType("audio/midi"); }
        else if (extension.contains("wav")) { intent.setType("audio/wav"); }
        else if (extension.contains("aac")) { intent.setType("audio/aac"); }
        else if (extension.contains("mp3")) { intent.setType("audio/mpeg"); }

        startActivity(Intent.createChooser(intent, getString(R.string.recording_share)+" "+recording.getName())); // Start the intent
    }

    /**
     * Queries the audio table chosen for the file's path and matches the DATA column against the
     * exact path. The result is true only if at least one row is found; a null context or a null
     * cursor gives false.
     */
    private static boolean existsInMediaStore(Context context, DocumentFile file) {
        if (context == null) return false;
        Uri tableUri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
        Cursor cursor = context.getContentResolver().query(tableUri,
          new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.DATA + "=?", new String[]{file.getPath()}, null);
        if (cursor != null) {
            boolean found = cursor.moveToFirst();
            cursor.close();
            return found;
        }
        return false;
    }

    /**
     * True only when a MediaStore row with this exact path has a nonzero IS_RINGTONE value. A null
     * file, a null context, a path that isn't indexed or an empty result gives false. The store is
     * queried twice: once for existence, then for the flag.
     */
    public static boolean isRingtone(Context context, DocumentFile file) {
        if (file == null) return false;
        if (!existsInMediaStore(context, file)) return false;

        // Get the content URI for the audio file
        if (context == null) return false;
        Uri tableUri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
        if (tableUri == null) return false;
        Cursor cursor = context.getContentResolver().query(
          tableUri, new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_RINGTONE }, MediaStore.Audio.Media.DATA + "=?", new String[] { file.getPath() }, null);

        if (cursor.moveToFirst()) {
            int isRingtone = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));
            cursor.close();
            return isRingtone != 0;
        }
        else {
            cursor.close();
            return false;
        }
    }

    /**
     * Removes MediaStore rows whose DATA equals the file's path. Nothing happens when the fragment
     * is detached or the file isn't indexed.
     */
    public void deleteFromMediaStore(DocumentFile file) {
        Context context = getContext();
        if (context == null) return;
        if (!existsInMediaStore(requireContext(), file)) return;

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
        context.getContentResolver().delete(uri,
          MediaStore.MediaColumns.DATA + "=?", new String[] { file.getPath() });
    }

    /**
     * Builds a popup anchored to the pager. Item values 0 to 6 identify the actions for
     * handleMenuAction. A negative or out-of-range position shows the popup with no items added
     * here. Export (3) is offered only on the local tab, and the ringtone items only below Android
     * 10, choosing remove (4) or set (5) from the current flag.
     */
    public final void showRecordingMenu(View view, int position) {

        final SelectionPopup popup = new SelectionPopup(getActivity(), viewPager, new SelectionPopup.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(OptionMenu.OptionItem item) {
                handleMenuAction(item);
            }
        });

        OptionMenu menu = popup.getItems();

        if (position >= 0) {
            // Page 0 is the local list and page 1 the exports list, matching the pager adapter.
            RecordingListProvider adapter = (viewPager.getCurrentItem() == 0 ? localAdapter : mediaAdapter);

            if (adapter.getRecordings().size() > position) {
                this.selectedRecording = adapter.getRecordings().get(position);

                menu.addItemRes(0, R.string.recordings_play);
                menu.addItemRes(1, R.string.recordings_rename);
                menu.addItemRes(2, R.string.recordings_delete);

                if (adapter == localAdapter) {
                    menu.addItem(3, String.format(getString(R.string.recordings_export), "MP3/AAC/WAV"));
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (isRingtone(requireContext(), selectedRecording)) {
                        menu.addItemRes(4, R.string.recordings_ring_stop);
                    }
                    else {
                        menu.addItemRes(5, R.string.recordings_ring);
                    }
                }
                menu.addItemRes(6, R.string.recording_share);
            }
        }

        view.showContextMenu();
        popup.showPopup();
    }

    /**
     * Dispatches on the item value. Every action uses selectedRecording and the adapter of the
     * page currently shown, which is the page the menu was opened from unless the tab changed
     * while the popup was open.
     */
    public final void handleMenuAction(OptionMenu.OptionItem item) {
        RecyclerView.Adapter adapter = viewPager.getCurrentItem() == 0 ? localAdapter : mediaAdapter;
        DocumentFile recording = selectedRecording;
        switch (item.value) {
            case 0:
                // Local MIDI recordings use the LibMidi backend; exported audio uses MediaPlayer.
                startPlayback(recording, adapter == localAdapter);
                refreshRecording(recording);
                break;

            case 1:
                final Context context = getContext();
                if (context != null) {
                    View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input, null);
                    final EditText editText = dialogLayout.findViewById(R.id.edittext);
                    // A rename keeps the old extension. For example, "take1.mid" shows "take1" in
                    // the field, and entering "song" produces "song.mid".
                    final String extension = this.recordingStore.getManager().getFileExtension(recording.getName());
                    editText.setText(recordingStore.getManager().getFileBaseName(recording.getName()));
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setView(dialogLayout)
                        .setTitle(R.string.recordings_rename)
                        .setPositiveButton(R.string.recordings_rename, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                            @Nullable String baseName = editText.getText().toString().trim();
                            // A blank or whitespace-only name gives an error toast, and the dialog
                            // closes without renaming.
                            if (baseName.length() == 0) {
                                UiHelper.showToast(context, context.getString(R.string.app_error));
                                return;
                            }
                            String name = baseName + "." + extension;
                            // Exports are looked up in their own folder, recordings in the root.
                            DocumentFile export = adapter == localAdapter ? null : recordingStore.getManager().getExportFile(name);
                            // When the chosen name is already taken, a toast is shown and the file
                            // keeps its name.
                            if (export != null ? export.exists() : recordingStore.getManager().nameExists(name)) {
                                UiHelper.showToast(context, context.getString(R.string.recording_name_taken));
                                return;
                            }
                            recording.rename(name);
                            reloadLists();
                        }
                    })
                        .setNegativeButton(R.string.app_cancel, null)
                        .create();

                    DialogUtils.showIfEnabled(getActivity(), dialog);
                }
                // This runs as soon as the dialog is shown, not after the rename has happened.
                refreshRecording(recording);
                break;

            case 2:
                Context context2 = getContext();
                if (context2 != null) {
                    AlertDialog dialog = new AlertDialog.Builder(context2)
                        .setTitle(R.string.app_delete)
                        .setMessage(getString(R.string.recordings_delete)+" "+recording.getName()+"?")
                        .setPositiveButton(R.string.recordings_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                // The MediaStore row is removed before the file itself, while its
                                // path still names the deleted file; both lists are then reloaded.
                                deleteFromMediaStore(recording);
                                recording.delete();
                                reloadLists();
                                dialog.dismiss();
                        }
                    })
                        .setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                    })
                        .create();
                    DialogUtils.showDialog(getActivity(), dialog);
                }
                // Passing null skips the extension and duration lookups in refreshRecording.
                refreshRecording(null);
                break;

            case 3:
                // Exports from the menu run without a callback.
                showExportDialog(recording, null);
                break;

            case 4: // Remove from ringtones
                final Context context4 = getContext();
                // Clears the ringtone, notification and alarm flags on the row with this path; a
                // file that isn't indexed is left as it is. Both lists are reloaded either way.
                if (context4 != null && existsInMediaStore(requireContext(), recording)) {
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(recording.getPath());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    context4.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { recording.getPath() });
                }
                refreshLocalList(true);
                refreshMediaList(true);
                refreshRecording(null);
                break;

            case 5: // Set as ringtone
                // For a MIDI recording the user is offered an audio export instead. When the
                // export ends, successful or not, the pager switches to the exports page.
                if (adapter == localAdapter) {
                    final Activity activity = getActivity();
                    if (activity != null) DialogUtils.showDialog(activity, new AlertDialog.Builder(activity)
                        .setTitle(R.string.recording_ring_help_tile)
                        .setMessage(R.string.recording_ring_help_msg)
                        .setPositiveButton(R.string.recordings_export_audio, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                showExportDialog(recording, new ExportCallback() {
                                    @Override
                                    public final void onExportFinished(boolean success, DocumentFile export) {
                                        viewPager.setCurrentItem(1);
                                }
                            });
                        }
                    })
                        .setNegativeButton(R.string.app_cancel, null)
                        .create());
                    // This break skips the MediaStore steps for MIDI recordings.
                    break;
                }
                final Context context5 = getContext();
                if (context5 != null) {
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(recording.getPath());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                    boolean ringtoneSet = false;

                    // For an indexed file the flags are updated, and this counts as success only
                    // if exactly one row changed. Otherwise a new row is inserted with path,
                    // title, size, MIME type and artist, and success means insert returned a URI.
                    if (existsInMediaStore(requireContext(), recording)) {
                        int update = context5.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{recording.getPath() });
                        if (update == 1) {
                            ringtoneSet = true;
                        }
                    } else {
                        values.put(MediaStore.MediaColumns.DATA, recording.getPath());
                        values.put(MediaStore.MediaColumns.TITLE, recording.getName());
                        values.put(MediaStore.MediaColumns.SIZE, recording.getSize());
                        // Only exports reach here: the audio type of their extension (wav, aac, mp3)
                        String extension = RecordingManager.getFileExtension(recording.getName().toLowerCase());
                        // mp3 needs its own case because its MIME type is audio/mpeg; "tone.wav"
                        // gives audio/wav.
                        values.put(MediaStore.MediaColumns.MIME_TYPE, extension.equals("mp3") ? "audio/mpeg" : "audio/" + extension);
                        values.put(MediaStore.Audio.Media.ARTIST, "User");

                        Uri insertedUri = context5.getContentResolver().insert(uri, values);

                        if (insertedUri != null) {
                            ringtoneSet = true;
                        }
                    }

                    int message = ringtoneSet ? R.string.recording_ring_set : R.string.app_error;
                    if (context5 != null) {
                        UiHelper.showToast(context5, context5.getString(message));
                    }
                    refreshLocalList(true);
                    refreshMediaList(true);
                }
                refreshRecording(recording);
                break;

            case 6:
                // On the local tab a hint appears while the hint count is below 2. The count rises
                // only when the user shares directly through the neutral button, so after two such
                // shares later local shares skip the hint. The neutral label uses the first text
                // at count 0 and the second at count 1. The exports tab always shares directly.
                if (adapter == localAdapter && preferences.getExportHintCount() < 2) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        int hint = preferences.getExportHintCount() == 0 ? R.string.recording_media_export_share : R.string.recording_share_with;
                        DialogUtils.showDialog(activity, new AlertDialog.Builder(activity)
                            .setTitle(R.string.recording_media_export_title)
                            .setMessage(R.string.recording_media_export_help)
                            .setPositiveButton(R.string.recordings_export_audio, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    showExportDialog(recording, new ExportCallback() {
                                        @Override
                                        public final void onExportFinished(boolean success, DocumentFile export) {
                                            // The exported audio file is shared only when the
                                            // export succeeded and produced a file.
                                            if (success && export != null) { shareRecording(export); }
                                    }
                                });
                            }
                        })
                            .setNegativeButton(R.string.app_cancel, null)
                            .setNeutralButton(hint, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    shareRecording(recording);
                                    preferences.setExportHintCount(preferences.getExportHintCount() + 1);
                            }
                        }).create());
                    }
                }
                else {
                    shareRecording(recording);
                }
                refreshRecording(recording);
                break;
        }
    }

    /**
     * Stops playback, checks storage, then parses the recording as MIDI to estimate its duration.
     * The dialog offers a format spinner showing estimated sizes and a name field with a warning
     * when the file exists. The positive button saves the chosen format and calls exportRecording,
     * which parses the recording again.
     */
    private void showExportDialog(final DocumentFile recording, final ExportCallback exportCallback) {
        stopPlayback(null);

        Context context = getContext();
        if (context == null) {
            return;
        }

        if (!recordingStore.getManager().isStorageAvailable()) {
            UiHelper.showToast(context, context.getString(R.string.misc_cant_access_folder));
            return;
        }

        MidiFile midiFile = null;
        try {
            // If the recording cannot be parsed as MIDI, an error is shown instead of the dialog.
            midiFile = new MidiFile(recording.openInputStream());
        } catch (Exception ex) {
            UiHelper.showToast(context, getString(R.string.app_error)+": "+getString(R.string.miditransform_error));
            return;
        }
        InstrumentScanner scanner = new InstrumentScanner(midiFile);
        // The duration taken from the parsed MIDI feeds the size estimates below.
        float durationSeconds = scanner.getDuration();

        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_export, null);

        @SuppressLint("WrongViewCast") final Spinner formatSpinner = (Spinner) dialogLayout.findViewById(R.id.formatSpinner);
        @SuppressLint("WrongViewCast")        View textFormat = dialogLayout.findViewById(R.id.formatSpinnerText);
        ((TextView) textFormat).setText(getString(R.string.misc_format)+": ");

        final EditText fileName = dialogLayout.findViewById(R.id.filenameEntry);
        final TextView fileExtension = dialogLayout.findViewById(R.id.fileExtension);
        final TextView fileWarning = dialogLayout.findViewById(R.id.textFileExists);

        // Show quality options
        View textQuality = dialogLayout.findViewById(R.id.qualitySpinnerText);
        ((TextView) textQuality).setText(getString(R.string.settings_sound_quality)+": ");

        // Bytes are converted to MiB by dividing by 1048576. The 0.1 floor means a very short
        // recording shows "0.1 mb" rather than "0.0 mb".
        double wavSize = (ExportSizeEstimator.estimateBytes(ExportSizeEstimator.Codec.WAV, durationSeconds)/1048576.0);
        double aacSize = (ExportSizeEstimator.estimateBytes(ExportSizeEstimator.Codec.AAC, durationSeconds)/1048576.0);
        double mp3Size = (ExportSizeEstimator.estimateBytes(ExportSizeEstimator.Codec.MP3, durationSeconds)/1048576.0);
        aacSize = Math.max(0.1, aacSize);
        mp3Size = Math.max(0.1, mp3Size);
        wavSize = Math.max(0.1, wavSize);

        final HashMap<AudioFormat, Double> options = new HashMap<>();
        options.put(AudioFormat.WAV, wavSize);
        options.put(AudioFormat.AAC, aacSize);
        options.put(AudioFormat.MP3, mp3Size);

        final DecimalFormat decimalFormat = new DecimalFormat("0.0");

        // Bind to the spinner
        List<AudioFormat> formats = Arrays.asList(AudioFormat.values());
        // Labels follow the enum order MP3, AAC, WAV, for example "MP3 (2.4 mb)"; parseFormat
        // recovers the format from such a label.
        String[] data = new String[formats.size()];
        for (int i = 0; i < formats.size(); i++) {
            AudioFormat format = formats.get(i);
            data[i] = format.name() + " (" + decimalFormat.format(options.get(format)) + " mb)";
        }
        formatSpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, data));
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String format = parseFormat(formatSpinner.getSelectedItem().toString()).name().toLowerCase();
                fileExtension.setText("." + format);
                // Setting the name to its own text fires the TextWatcher, so the existence warning
                // is checked again against the new extension.
                fileName.setText(fileName.getText());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        // Load user preference
        formatSpinner.setSelection(formats.indexOf(preferences.getAudioFormat()));

        fileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) return;

                String audioFormatString = parseFormat(formatSpinner.getSelectedItem().toString()).name().toLowerCase();
                // For example, the name "song" with MP3 selected checks the exports folder for
                // "song.mp3". The red warning does not block the export.
                String targetFile = fileName.getText().toString() + "." + audioFormatString;

                DocumentFile existing = recordingStore.getManager().getExportFile(targetFile);
                boolean fileExists = (existing != null && existing.exists());
                if (fileExists) {
                    fileWarning.setVisibility(View.VISIBLE);
                    fileWarning.setTextColor(Color.RED);
                }
                else {
                    fileWarning.setVisibility(View.GONE);
                }

                fileExtension.setText("." + audioFormatString);
            }

            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        });

        // Prefills the name without ".mid", so "take1.mid" becomes "take1"; setting it also
        // triggers the watcher's first check.
        fileName.setText(recording.getName().replace(".mid", ""));

        AlertDialog dialog = new AlertDialog.Builder(context)
            .setView(dialogLayout)
            .setTitle( R.string.recordings_export_audio)
            .setPositiveButton( R.string.recordings_export_audio, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    AudioFormat audioFormat = parseFormat(formatSpinner.getSelectedItem().toString());
                    String audioFormatString = audioFormat.name().toLowerCase();

                    String targetFile = fileName.getText().toString() + "." + audioFormatString;
                    // The target is resolved in the exports folder using the typed name plus the
                    // format's extension.
                    DocumentFile exportFile = recordingStore.getManager().getExportFile(targetFile);

                    // Stores the chosen format so the next export dialog preselects it.
                    preferences.setAudioFormat(audioFormat);

                    exportRecording(recording, exportFile, exportCallback);
                }
            })
            .setNegativeButton(R.string.app_cancel, null)
            .create();

        DialogUtils.Companion.showDialogWithOption(getActivity(), dialog, true);
    }


    /**
     * Parses the source again and starts an ExportTask. Parse failures and constructor failures,
     * such as the IllegalArgumentException for an unsupported suffix, are only printed, so neither
     * a task nor the callback runs.
     */
    private void exportRecording(final DocumentFile recording, final DocumentFile export, final ExportCallback callback) {
        Context context = getContext();
        if (context == null) return;

        try {
            MidiFile midiFile = new MidiFile(recording.openInputStream());
            ExportTask exportTask = new ExportTask(context, export, recording, callback);
            exportTask.execute(midiFile);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
