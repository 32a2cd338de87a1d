/*
 * Keeps the song dialog's sort order, sort direction and the song chosen for preview. Both sort
 * values are seeded from PianoPreferences in the constructor and saved back on each change, so a
 * new instance starts from the last choice. The direction is read with isLoopEnabled and saved
 * with setLoop. Each value lives in a MutableStateFlow that is exposed as a read-only StateFlow.
 */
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
 * sort direction.
 */
public final class SongListViewModel extends ViewModel implements KoinComponent {
    private final StateFlow<Boolean> ascending;
    private final MutableStateFlow<Boolean> ascendingState;
    /**
     * Has no value until a song list posts a selected song.
     */
    private MutableLiveData<PlayableSong> previewSong = new MutableLiveData<>();
    /**
     * This class implements KoinComponent but not KoinScopeComponent, so PianoPreferences comes
     * from Koin's root scope.
     */
    private final Lazy preferencesLazy = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), (Function0) () -> {
        KoinComponent component = this;
        return (component instanceof KoinScopeComponent ? ((KoinScopeComponent) component).getScope()
                : component.getKoin().getScopeRegistry().getRootScope())
                .get(Reflection.getOrCreateKotlinClass(PianoPreferences.class), null, null);
    });
    /**
     * Holds the current SongSortOrder as a read-only view of sortOrderState.
     */
    private final StateFlow<SongSortOrder> sortOrder;
    private final MutableStateFlow<SongSortOrder> sortOrderState;

    @Override // org.koin.core.component.KoinComponent
    public final Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public SongListViewModel() {
        // The constructor can read preferences here because field initializers, including
        // preferencesLazy, run before the constructor body.
        MutableStateFlow<SongSortOrder> sortOrderFlow = StateFlowKt.MutableStateFlow(((PianoPreferences) this.preferencesLazy.getValue()).getSortOrder());
        this.sortOrderState = sortOrderFlow;
        // The read-only field refers to the same flow object, so getSortOrder sees every value
        // that selectSortOrder sets.
        this.sortOrder = sortOrderFlow;
        MutableStateFlow<Boolean> ascendingFlow = StateFlowKt.MutableStateFlow(Boolean.valueOf(((PianoPreferences) this.preferencesLazy.getValue()).isLoopEnabled()));
        this.ascendingState = ascendingFlow;
        this.ascending = ascendingFlow;
    }

    public final StateFlow<SongSortOrder> getSortOrder() {
        return this.sortOrder;
    }

    public final StateFlow<Boolean> getAscending() {
        return this.ascending;
    }

    public final MutableLiveData<PlayableSong> getPreviewSong() {
        return this.previewSong;
    }

    public final void selectSortOrder(SongSortOrder songSortOrder) {
        this.sortOrderState.setValue(songSortOrder);
        ((PianoPreferences) this.preferencesLazy.getValue()).setSortOrder(songSortOrder);
    }

    public final void toggleSortDirection() {
        // Flips the current value, for example true to false, then publishes it and saves it in
        // the same order.
        boolean ascending = !this.ascendingState.getValue().booleanValue();
        this.ascendingState.setValue(Boolean.valueOf(ascending));
        ((PianoPreferences) this.preferencesLazy.getValue()).setLoop(ascending);
    }

    @Override // androidx.lifecycle.ViewModel
    protected final void onCleared() {
        // Saves the final order once more as the view model is discarded; a null value is skipped.
        SongSortOrder value = this.sortOrder.getValue();
        if (value != null) {
            ((PianoPreferences) this.preferencesLazy.getValue()).setSortOrder(value);
        }
        super.onCleared();
    }
}
