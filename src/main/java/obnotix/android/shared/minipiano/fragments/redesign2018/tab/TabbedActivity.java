/*
 * Base activity that shows the fragment returned by getTabFragment in the tabbed layout. On every
 * resume it reapplies the window's system-bar mode, going fullscreen only when the user setting
 * enables it, and resumes the PelroFenManager sampler. Subclasses supply only the tab fragment.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.tab;

import android.os.Bundle;
import android.view.Window;

import pelrofen.PelroFenManager;
import obnotix.android.shared.minipiano.MiniPianoActivity;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.helper.UiHelper;

public abstract class TabbedActivity extends MiniPianoActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tabbed);
        // Only a fresh start adds the tab fragment; recreation from a saved bundle restores it.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.Z, getTabFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        if (window != null) {
            UiHelper.setImmersive(window, false);
        }
        PelroFenManager.resumeSampler();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public abstract TabFragment getTabFragment();
}
