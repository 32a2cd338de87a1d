/*
 * Carries the host activity's system UI visibility over to a dialog fragment's window. On view
 * creation the window is made not focusable, the activity decor view's visibility flags are copied
 * onto the dialog's decor view, and a show listener clears the flag again. Subclasses that call
 * markFullscreen() skip this whenever the injected AppSettings has showPlainDialogs set.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

import obnotix.android.shared.minipiano.AppSettings;

public class BaseDialogFragment extends DialogFragment {

    // Set until the dialog is shown so it takes over the activity's system UI flags
    public static final int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    /**
     * Stays false unless markFullscreen() runs, and while false the settings below are never read.
     */
    private boolean systemUiSuppressed;
    /**
     * Resolved once, on first use, through SettingsInjector with this fragment as the Koin
     * component.
     */
    private final Lazy settings = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
        (Function0) new SettingsInjector(this, null, null));

    public final void markFullscreen() {
        systemUiSuppressed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        if (systemUiSuppressed && ((AppSettings) settings.getValue()).showPlainDialogs) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        var dialog = getDialog();
        var activity = getActivity();
        var window = dialog != null ? dialog.getWindow() : null;

        // With no dialog window or no activity, the flags are left alone and only the default view
        // is built.
        if (window != null && activity != null) {
            var decorView = window.getDecorView();
            window.setFlags(WINDOW_FLAG, WINDOW_FLAG);
            decorView.setSystemUiVisibility(
                activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.setOnShowListener(dialogInterface -> clearFlagOnShow(BaseDialogFragment.this, dialogInterface));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private static final void clearFlagOnShow(BaseDialogFragment fragment, DialogInterface dialogInterface) {
        var dialog = fragment.getDialog();
        if (dialog == null) {
            return;
        }
        var window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Clearing the flag lets the shown dialog take input focus again.
        window.clearFlags(WINDOW_FLAG);
    }
}
