package obnotix.android.shared.minipiano.songs.dialog;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.songs.PlayableSong;
import obnotix.android.shared.minipiano.songs.SongSortOrder;

/**
 * Activity-scoped state for the song dialog, backed by PianoPreferences: the sort order and the
 * loop flag.
 */
public final class SongListViewModel extends ViewModel implements KoinComponent {
    private final StateFlow<Boolean> loop;
    private final MutableStateFlow<Boolean> loopState;
    private MutableLiveData<PlayableSong> previewSong = new MutableLiveData<>();
    private final Lazy preferencesLazy = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), (Function0) () -> {
        KoinComponent component = this;
        return (component instanceof KoinScopeComponent ? ((KoinScopeComponent) component).getScope()
                : component.getKoin().getScopeRegistry().getRootScope())
                .get(Reflection.getOrCreateKotlinClass(PianoPreferences.class), null, null);
    });
    /**
     * Holds the current SongSortOrder as a read-only view of selectedSongState.
     */
    private final StateFlow<SongSortOrder> selectedSong;
    private final MutableStateFlow<SongSortOrder> selectedSongState;

    @Override // org.koin.core.component.KoinComponent
    public final Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public SongListViewModel() {
        // Both initial values come from preferences, so the Koin lookup for PianoPreferences
        // happens during construction rather than on first use.
        MutableStateFlow<SongSortOrder> sortOrderFlow = StateFlowKt.MutableStateFlow(((PianoPreferences) this.preferencesLazy.getValue()).getSortOrder());
        this.selectedSongState = sortOrderFlow;
        this.selectedSong = sortOrderFlow;
        MutableStateFlow<Boolean> loopFlow = StateFlowKt.MutableStateFlow(Boolean.valueOf(((PianoPreferences) this.preferencesLazy.getValue()).isLoopEnabled()));
        this.loopState = loopFlow;
        this.loop = loopFlow;
    }

    public final StateFlow<SongSortOrder> getSelectedSong() {
        return this.selectedSong;
    }

    public final StateFlow<Boolean> getLoop() {
        return this.loop;
    }

    public final MutableLiveData<PlayableSong> getPreviewSong() {
        return this.previewSong;
    }

    /**
     * The new order is emitted to collectors and persisted at once.
     */
    public final void selectSong(SongSortOrder songSortOrder) {
        this.selectedSongState.setValue(songSortOrder);
        ((PianoPreferences) this.preferencesLazy.getValue()).setSortOrder(songSortOrder);
    }

    public final void toggleLoop() {
        // The toggle starts from the flow's value, not from preferences. Both are written below so
        // they stay in step.
        boolean z = !this.loopState.getValue().booleanValue();
        this.loopState.setValue(Boolean.valueOf(z));
        ((PianoPreferences) this.preferencesLazy.getValue()).setLoop(z);
    }

    @Override // androidx.lifecycle.ViewModel
    protected final void onCleared() {
        // The sort order is saved once more when the activity's ViewModel is cleared. A null value
        // is skipped.
        SongSortOrder value = this.selectedSong.getValue();
        if (value != null) {
            ((PianoPreferences) this.preferencesLazy.getValue()).setSortOrder(value);
        }
        super.onCleared();
    }
}
