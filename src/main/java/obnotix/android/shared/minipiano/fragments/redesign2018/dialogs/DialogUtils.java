/*
 * Shows AlertDialogs with the same system UI handling that BaseDialogFragment gives dialog
 * fragments. It adds a dismiss step that turns the activity's immersive mode off through UiHelper.
 * DialogShower is a Koin component used to reach the container, and the static entry points at the
 * bottom delegate to its showDialogWithOption. The settings check reads AppSettings lazily from
 * Koin.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.minipiano.AppSettings;
import obnotix.android.shared.minipiano.helper.UiHelper;

public final class DialogUtils {

    /**
     * Single instance; the private constructor keeps it the only one.
     */
    public static final DialogShower shower = new DialogShower();

    /** The same instance under the name callers reach its static members through. */
    public static final DialogShower Companion = shower;

    public static final class DialogShower implements KoinComponent {
        private DialogShower() {
        }

        @Override
        public final Koin getKoin() {
            // Returns the default Koin context through the interface's default implementation.
            return KoinComponent.DefaultImpls.getKoin(this);
        }

        public static void showDialog(Activity activity, AlertDialog dialog) {
            showDialogWithOption(activity, dialog, false);
        }

        /**
         * With includesSettings true and showPlainDialogs set, the dialog is shown with no flag
         * changes and no listeners. Otherwise, when both the window and the activity exist, the
         * window is made not focusable before show() and the activity's visibility flags are
         * copied over. Show and dismiss listeners are also set, and they replace any show or
         * dismiss listener put on the dialog beforehand.
         */
        public static void showDialogWithOption(Activity activity, AlertDialog dialog,
            boolean includesSettings) {
            if (includesSettings && ((AppSettings) getSettings().getValue()).showPlainDialogs) {
                dialog.show();
                return;
            }
            var window = dialog.getWindow();
            if (window != null && activity != null) {
                var decorView = window.getDecorView();
                window.setFlags(BaseDialogFragment.WINDOW_FLAG, BaseDialogFragment.WINDOW_FLAG);
                decorView.setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility());
                dialog.setOnShowListener(dialogInterface -> clearFullscreenFlag(dialog, dialogInterface));
                // On dismiss, immersive mode is switched off on the activity window, whichever way
                // the dialog closed.
                dialog.setOnDismissListener(dialogInterface -> restoreSystemBars(activity, dialogInterface));
            }
            dialog.show();
        }

        private static final void clearFullscreenFlag(AlertDialog dialog, DialogInterface dialogInterface) {
            var window = dialog.getWindow();
            if (window == null) {
                return;
            }
            window.clearFlags(BaseDialogFragment.WINDOW_FLAG);
        }

        private static final void restoreSystemBars(final Activity activity, DialogInterface dialogInterface) {
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    UiHelper.setImmersive(window, false);
                }
            }
        }
    }

    public static final Lazy getSettings() {
        return settingsLazy;
    }

    /**
     * Built once on the first getValue(). DialogShower is not a KoinScopeComponent, so the else
     * branch, the root scope, is the one taken.
     */
    private static final Lazy settingsLazy = LazyKt.lazy(
        KoinPlatformTools.INSTANCE.defaultLazyMode(), new Function0() {
            @Override
            public final Object invoke() {
                KoinComponent component = DialogUtils.shower;
                Qualifier qualifier = null;
                Function0 parameters = null;
                Scope scope;
                if (component instanceof KoinScopeComponent) {
                    scope = ((KoinScopeComponent) component).getScope();
                } else {
                    scope = component.getKoin().getScopeRegistry().getRootScope();
                }

                return scope.get(Reflection.getOrCreateKotlinClass(AppSettings.class), qualifier, parameters);
            }
        });

    public static final void showDialog(Activity activity, AlertDialog dialog) {
        DialogShower.showDialog(activity, dialog);
    }

    /**
     * Same as showDialog, but a showPlainDialogs setting turns it into a plain show().
     */
    public static final void showIfEnabled(FragmentActivity activity, AlertDialog dialog) {
        DialogShower.showDialogWithOption(activity, dialog, true);
    }
}
