/*
 * Builds the tab that lists the user's recorded MIDI files as song rows. It gets the activity's
 * SongListViewModel, so sort order, direction and preview are shared with the activity's other
 * tabs. The recordings, sorted by title, go to a BadgedSongListAdapter. Picking a row sends its
 * song to the preview and records a select action.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obnotix.android.shared.minipiano.binding.RecyclerContainerBinding;
import obnotix.android.shared.minipiano.helper.recording.RecordingManager;
import obnotix.android.shared.minipiano.songs.PlayableSong;
import obnotix.android.shared.saf.DocumentFile;
import obnotix.sorting.SongComparators;

/**
 * The "other songs" tab: the user's own MIDI recordings, picked like catalog songs.
 */
public final class OtherSongsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        RecyclerContainerBinding binding = RecyclerContainerBinding.inflate(layoutInflater, viewGroup);
        FragmentActivity activity = getActivity();
        // Without an activity, the container is returned with no adapter and no rows.
        if (activity != null) {
            SongListViewModel viewModel = new ViewModelProvider(activity).get(SongListViewModel.class);
            SongAdapterBase adapter = new BadgedSongListAdapter(activity, this, loadRecordings(), viewModel.getSortOrder(), viewModel.getAscending());
            adapter.setSelectionListener(item -> {
                // postValue hands the song over to the main thread, so preview observers run
                // there.
                viewModel.getPreviewSong().postValue(item.getSong());
                SongListFragment.companion.recordSongAction("select", item.getSong());
            });
            binding.recyclerView.setAdapter(adapter);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        return binding.getRoot();
    }

    /** Without storage access the list is empty. */
    private List<SongListingItem> loadRecordings() {
        List<SongListingItem> result = new ArrayList<>();
        try {
            List<DocumentFile> files = new RecordingManager(requireContext()).listRecordings();
            // Sorted here by title first; the adapter then resorts rows by the view model's order.
            Collections.sort(files, SongComparators.byTitle);
            for (DocumentFile file : files) {
                // Drops the last four characters, so "Waltz.mid" becomes "Waltz". Every name is
                // expected to end in .mid.
                String title = file.getName().substring(0, file.getName().length() - ".mid".length());
                result.add(new SongListingItem(new PlayableSong(requireContext(), file, title, "", "")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
