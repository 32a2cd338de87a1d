/*
 * ViewModel that publishes the recording sort settings as LiveData and writes changes through to
 * PianoPreferences. The constructor seeds the state from the stored sort order and direction.
 * After every write the state is rebuilt by reading both values back, so observers see what the
 * preferences hold rather than the argument passed in. LiveData.setValue must run on the main
 * thread, so construction and both setters belong there.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SortOrder;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;

public final class SettingsViewModel extends ViewModel implements KoinComponent {
  private final Lazy preferences;
  private final MutableLiveData<RecordingSortState> mutableState;
  private final LiveData<RecordingSortState> state;

  public SettingsViewModel() {
    super();
    // The preferences are resolved from Koin on the first getValue, which the constructor triggers
    // just below.
    this.preferences = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(),(Function0) new PianoPreferencesProvider((KoinComponent) this, null, null));
    this.mutableState = new MutableLiveData<>();
    // The exposed state is the same object as mutableState, held under the type LiveData.
    this.state = (LiveData<RecordingSortState>) this.mutableState;

    mutableState.setValue(new RecordingSortState(((PianoPreferences) preferences.getValue()).getRecordingSortOrder()
                                         ,((PianoPreferences) preferences.getValue()).isSortAscending()));
  }

  @Override
  public final Koin getKoin() {
    return KoinComponent.DefaultImpls.getKoin(this);
  }

  public final LiveData<RecordingSortState> getState() {
    return this.state;
  }

  public final void setSortOrder(SortOrder sortOrder) {
    ((PianoPreferences) preferences.getValue()).setSortOrder(sortOrder);
    mutableState.setValue(new RecordingSortState(((PianoPreferences) preferences.getValue()).getRecordingSortOrder()
                                         ,((PianoPreferences) preferences.getValue()).isSortAscending()));
  }

  public final void toggleFlag() {
    RecordingSortState current = mutableState.getValue();
    // With no state yet the flag becomes false; otherwise it is inverted, e.g. ascending true
    // becomes false.
    boolean flag = (current != null) && !current.isAscending();

    ((PianoPreferences) preferences.getValue()).setSortAscending(flag);
    mutableState.setValue(new RecordingSortState(((PianoPreferences) preferences.getValue()).getRecordingSortOrder()
                                         ,((PianoPreferences) preferences.getValue()).isSortAscending()));
  }
}
