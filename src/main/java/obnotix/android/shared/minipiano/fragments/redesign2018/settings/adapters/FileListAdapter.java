package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.ItemCardBinding;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.RecordingsFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SortOrder;
import obnotix.android.shared.saf.DocumentFile;

/**
 * Recording list. File details are read on a background thread and cached per file, so binding
 * only reads memory.
 */
public final class FileListAdapter extends RecyclerView.Adapter implements RecordingsFragment.RecordingListProvider {

    /**
     * Single thread: load passes run one at a time, in submission order.
     */
    ExecutorService executor;

    @NonNull
    final RecordingsFragment host;

    @NonNull
    List<DocumentFile> files = new ArrayList<>();

    /**
     * Filled by the background pass and read while rows bind. Entries are never removed here; a
     * file seen again is reloaded into a new entry, so a bound row never sees one half loaded.
     */
    @NonNull
    ConcurrentHashMap<DocumentFile, FileInfo> infoCache = new ConcurrentHashMap<>();

    public FileListAdapter(@NonNull RecordingsFragment host) {
        super();
        this.host = host;

        // Create process executor
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r);
                // Names the worker so it can be told apart in thread dumps.
                t.setName("ExportsExecutor");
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

        // Load file info in the background
        executor.submit(
                () -> {

                    // Iterate files
                    for (int i = 0; i < sorted.size(); i++) {
                        // Errors are caught per file, so one unreadable file is logged and the
                        // rest still load.
                        try {

                            // Reference the file
                            DocumentFile file = sorted.get(i);
                            // Existing entries are reloaded too, so size and duration follow
                            // changes to the file.
                            if (!infoCache.containsKey(file)) {

                                // Load fresh info entry
                                FileInfo info = new FileInfo(host.getContext(), file);
                                info.load();

                                // Store in cache
                                infoCache.put(file, info);
                            }
                            else {

                                // Reload existing entry into a new one
                                FileInfo info = new FileInfo(host.getContext(), file);
                                info.load();
                                infoCache.put(file, info);
                            }
                        }
                        catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }

                    // Notify on UI thread
                    try {
                        // One full refresh after the whole pass, so the details appear together.
                        // Throwable is caught because getActivity() can return null once the host
                        // is detached.
                        host.getActivity().runOnUiThread(new FileUpdateRunnable(this, null));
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
        // Returns the list itself, not a copy. loadFiles replaces it with a newly sorted list.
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
            FileInfo info = infoCache.get(file);
            // There is no entry until the background pass has reached this file. The fields are
            // blanked so a recycled row shows no stale values.
            if (info == null) {

                // Clear values
                itemHolder.durationView.setText("");
                itemHolder.sizeView.setText("");
                itemHolder.statusView.setText("");
                itemHolder.statusView.setVisibility(View.INVISIBLE);
            }
            else {

                // Show text
                itemHolder.durationView.setText(info.durationText);
                itemHolder.sizeView.setText(info.sizeText);
                // INVISIBLE keeps the indicator's space so the rows stay aligned.
                itemHolder.statusView.setVisibility(info.isValid ? View.VISIBLE : View.INVISIBLE);
            }

            // Add handler
            itemHolder.actionView.setOnClickListener(new FileClickListener(this, file));

            // Set playing indicator
            if (host.playingRecording != null && file.getName().equals(host.playingRecording.getName())) {
                // Playing state is matched by file name, so any file with the same name also shows
                // as playing.
                itemHolder.iconView.setImageResource(AppResources.DrawableRes.PLAYING);
            }
            else {
                itemHolder.iconView.setImageResource(AppResources.DrawableRes.STOPPED);
            }

        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }
}
