/*
 * Shows the songs of one category as a list; the category's enum name arrives in the
 * "key_songs_category" argument. The songs come from the Koin-provided SongCatalog. Sort order and
 * direction come from the SongListViewModel owned by the activity, so every song list in that
 * activity shares them. Selecting a row posts the song to the view model's previewSong and reports
 * a "select" action through the companion. SongPreviewPlayer uses that same companion to report
 * "preview" actions.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.di.Lifecycle;
import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker;
import obnotix.android.shared.minipiano.binding.RecyclerContainerBinding;
import obnotix.android.shared.minipiano.fragments.AnalyticsFragment;
import obnotix.android.shared.minipiano.songs.PlayableSong;
import obnotix.android.shared.minipiano.songs.dialog.json.SongCategoryName;

public final class SongListFragment extends AnalyticsFragment {
    /**
     * Serves as the KoinComponent for this class's lookups and as the shared entry point for song
     * analytics.
     */
    public static final Companion companion = new Companion((byte) 0);
    /**
     * Stays null until onCreateView reads a category argument; getScreenName falls back when it is
     * null.
     */
    private SongCategoryName selectedCategory;
    // Resolved through the companion's Koin scope
    private final Lazy songCatalog = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), (Function0) () -> {
        KoinComponent component = companion;
        // Companion implements only KoinComponent, so the instanceof check fails and the catalog
        // is taken from Koin's root scope.
        return (component instanceof KoinScopeComponent ? ((KoinScopeComponent) component).getScope()
                : component.getKoin().getScopeRegistry().getRootScope())
                .get(Reflection.getOrCreateKotlinClass(SongCatalog.class), null, null);
    });

    public static final class Companion implements KoinComponent {
        private Companion() {
        }

        public Companion(byte ignored) {
            this();
        }

        @Override // org.koin.core.component.KoinComponent
        public final Koin getKoin() {
            return KoinComponent.DefaultImpls.getKoin(this);
        }

        /**
         * Reports a song action to analytics, keyed by "user_recording" for user recordings and by
         * the song's key otherwise. Only the "select" action with a non-null key is logged.
         * Raw-resource songs send their raw name, key, category, difficulty and title. User
         * recordings send the id twice, empty category and difficulty, and "user". Other source
         * types and other actions, such as "preview", log nothing.
         */
        public final void recordSongAction(String action, PlayableSong playableSong) {
            KoinComponent component = this;
            // Built anew on each call and resolved only when a selection is logged, so other
            // actions never look up AnalyticsTracker.
            Lazy tracker = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), (Function0) () ->
                    (component instanceof KoinScopeComponent ? ((KoinScopeComponent) component).getScope()
                            : component.getKoin().getScopeRegistry().getRootScope())
                            .get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null));
            String idKey = playableSong.getType() == PlayableSong.SourceType.UserRecorded ? "user_recording" : playableSong.getKey();
            // Runs for every action, before the checks that decide whether anything is logged.
            Lifecycle.flush();
            if (Intrinsics.areEqual((Object) action, (Object) "select") && idKey != null) {
                if (playableSong.getType() == PlayableSong.SourceType.RawResource) {
                    ((AnalyticsTracker) tracker.getValue()).logSelection(playableSong.getRawName(), idKey, playableSong.getCategory(), String.valueOf(playableSong.getDifficulty()), playableSong.getTitle());
                } else if (playableSong.getType() == PlayableSong.SourceType.UserRecorded) {
                    ((AnalyticsTracker) tracker.getValue()).logSelection(idKey, idKey, "", "", "user");
                }
            }
        }
    }

    @Override // obnotix.android.shared.minipiano.fragments.AnalyticsFragment
    public final String getScreenName() {
        SongCategoryName songCategoryName = this.selectedCategory;
        // For example, a selected category named ABC gives "SongList_ABC"; before a category is
        // set, it gives "SongList_SongList".
        return "SongList_" + (songCategoryName != null ? songCategoryName.name() : "SongList");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        RecyclerContainerBinding inflate = RecyclerContainerBinding.inflate(layoutInflater, viewGroup);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Bundle arguments = getArguments();
            String string = arguments != null ? arguments.getString("key_songs_category") : null;
            ViewModelStoreOwner owner = activity;
            // Uses the activity as the owner, so this is the same instance that other fragments of
            // the activity get.
            SongListViewModel viewModel = new ViewModelProvider(owner).get(SongListViewModel.class);
            if (string != null) {
                SongCategoryName valueOf = SongCategoryName.valueOf(string);
                this.selectedCategory = valueOf;
                // The catalog returns an empty list for an unknown category or an unloaded
                // catalog, so the list then shows no rows. The sort flows are passed as-is, not as
                // their current values.
                SongAdapterBase adapter = new BadgedSongListAdapter(activity, this, ((SongCatalog) this.songCatalog.getValue()).getSongsByCategory(valueOf), viewModel.getSortOrder(), viewModel.getAscending());
                adapter.setSelectionListener(new SongSelectionListener() {
                    @Override // obnotix.android.shared.minipiano.songs.dialog.SongSelectionListener
                    public final void onSongSelected(SongListingItem songListingItem) {
                        // postValue delivers the song to observers on the main thread later, not
                        // during this call.
                        viewModel.getPreviewSong().postValue(songListingItem.getSong());
                        SongListFragment.companion.recordSongAction("select", songListingItem.getSong());
                    }
                });
                inflate.recyclerView.setAdapter(adapter);
                inflate.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        }
        return inflate.getRoot();
    }
}
