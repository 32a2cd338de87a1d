package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.leff_shadowed.midi.MidiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang3.StringUtils;

import app.addon.AddonLoader;
import app.addon.SampleAddon;
import app.midi.InstrumentScanner;
import app.midi.MidiChannel;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.ItemCardBinding;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.RecordingsFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SortOrder;
import obnotix.android.shared.saf.DocumentFile;

/**
 * MIDI list. Files are parsed on a background thread and cached per file. Rows show the duration
 * and the instruments used.
 */
public final class MidiListAdapter extends RecyclerView.Adapter implements RecordingsFragment.RecordingListProvider {

    ExecutorService executor;
    /**
     * Supplies the addon names used to label sampled channels.
     */
    AddonLoader addonLoader;

    @NonNull
    final RecordingsFragment host;

    @NonNull
    List<DocumentFile> files = new ArrayList<>();

    /**
     * Filled by the background pass and read while rows bind.
     */
    @NonNull
    ConcurrentHashMap<DocumentFile, MidiEntry> midiCache = new ConcurrentHashMap<>();

    public MidiListAdapter(@NonNull RecordingsFragment host, Context context) {
        super();

        // Store host
        this.host = host;
        this.addonLoader = new AddonLoader(context);

        // Create process executor
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public final Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r);
                // Names the worker so it can be told apart in thread dumps.
                t.setName("RecordingsExecutor");
                return t;
            }
        });
    }

    // -- Loading

    /**
     * Load the given list of files.
     *
     * @param files The list of files.
     * @param sortOrder The sort order.
     * @param sortReverse True if sort order needs to be reversed, otherwise false.
     */
    public final void loadFiles(@NonNull List<DocumentFile> files, SortOrder sortOrder, boolean sortReverse) {

        // Sort list; the pass below keeps to this list even if a later call replaces the field
        final List<DocumentFile> sorted = SongSorter.sortSongs(files, sortOrder, sortReverse);
        this.files = sorted;

        // Process MIDI files
        executor.submit(
                () -> {

                    // Iterate music files
                    for (int i = 0; i < sorted.size(); i++) {
                        // The outer catch per file keeps one failure from stopping the pass.
                        try {

                            // Reference the file
                            DocumentFile file = sorted.get(i);
                            if (!midiCache.containsKey(file)) {

                                // Load fresh MIDI entry
                                MidiEntry entry = new MidiEntry(file);

                                // Load the MIDI data
                                try {
                                    // A parse failure leaves midi null, but the entry is still
                                    // cached.
                                    entry.midi = new InstrumentScanner(new MidiFile(entry.file.openInputStream()));
                                }
                                catch (Exception exc) {
                                    exc.printStackTrace();
                                }

                                // Store in cache
                                midiCache.put(file, entry);
                            }
                            else {

                                // Reload existing entry
                                MidiEntry entry = midiCache.get(file);
                                try {
                                    // Assigned only on success, so a failed reparse keeps the
                                    // earlier scan.
                                    entry.midi = new InstrumentScanner(new MidiFile(entry.file.openInputStream()));
                                }
                                catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        }
                        catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }


                    // Notify on UI thread
                    try {
                        // One full refresh after every file is processed. Throwable is caught
                        // because getActivity() can return null once the host is detached.
                        host.getActivity().runOnUiThread(new MidiUpdateRunnable(this, null));
                    }
                    catch (Throwable err) {
                        err.printStackTrace();
                    }
                }
        );

        // Notify set changed
        notifyDataSetChanged();
    }

    /**
     * Ends the background worker once the host is done with this list.
     */
    public final void shutdown() {
        executor.shutdown();
    }

    /**
     * Redraws the rows, so the play and stop icons follow the host's playing recording.
     */
    public final void updatePlaybackState() {
        notifyDataSetChanged();
    }

    // -- Adapter

    @Override
    public final int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public final List<DocumentFile> getRecordings() {
        return files;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflate binding
        ItemCardBinding binding = ItemCardBinding.inflate(host.getLayoutInflater(), parent);

        // Create view holder
        return new ItemViewHolder(host, binding);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Cast holder
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // Get file
        DocumentFile file = files.get(position);

        // Set the file name
        String fileName = file.getName();
        itemHolder.titleView.setText(fileName);

        // Process data
        try {

            // Reference info
            MidiEntry entry = midiCache.get(file);
            // There is no entry until the background pass reaches this file, and no scan when the
            // file could not be parsed. The fields are blanked so a recycled row shows nothing
            // stale.
            if (entry == null || entry.midi == null) {

                // Clear values
                itemHolder.sizeView.setText("");
                itemHolder.durationView.setText("");
            }
            else {
                InstrumentScanner scan = entry.midi;

                // Calc mins and secs
                int durationSeconds = scan.getDurationSeconds();
                // For example, 125 seconds gives 2:05.
                int mins = durationSeconds / 60;
                int secs = durationSeconds % 60;
                String fullSecs = String.format("%02d", secs);
                String fullMins = String.format("%d", mins);

                // Get instrument names
                ArrayList<String> names = new ArrayList<>();
                for (MidiChannel ch : scan.getChannels()) {
                    // A sampled channel is named by the first addon whose index equals the channel's
                    // program. With no match, the channel adds no name.
                    if (ch.isSampled()) {
                        for (SampleAddon addon : addonLoader.getAddons()) {
                            if (addon.getAddonIndex() == ch.getProgram()) {
                                names.add(addon.getName());
                                break;
                            }
                        }
                    }
                    else {
                        try {
                            // Other channels index the instrument name array by program. A program
                            // past its end shows "?", and any exception, such as a missing
                            // context, drops this channel's name.
                            int instrumentIndex = ch.getProgram();

                            // Load instrument names
                            Context context = host.getContext();
                            String[] insNames = context.getResources()
                                    .getStringArray(AppResources.Array.INSTRUMENT_NAMES);
                            names.add(instrumentIndex < insNames.length ? insNames[instrumentIndex] : "?");
                        }
                        catch (Exception ignored) {

                        }
                    }
                }

                // Build instrument label
                String instruments = StringUtils.join(names, ", ");

                // Store text
                String duration = fullMins + ":" + fullSecs;
                itemHolder.durationView.setText(duration);
                // Here sizeView holds the comma-joined instrument names, not a file size. No names
                // gives an empty string.
                itemHolder.sizeView.setText(instruments);
            }

            // Add handler
            itemHolder.actionView.setOnClickListener(new MidiClickListener(this, file));

            // Set playing indicator
            if (host.playingRecording != null && file.getName().equals(host.playingRecording.getName())) {
                // Matched by file name, so same-named files all show as playing.
                itemHolder.iconView.setImageResource(AppResources.DrawableRes.PLAYING);
            }
            else {
                itemHolder.iconView.setImageResource(AppResources.DrawableRes.STOPPED);
            }

            // Hide detail
            itemHolder.statusView.setVisibility(View.INVISIBLE);

        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }
}
