/*
 * Starts the app under Robolectric the way a launcher tap does, then prints the view tree of the
 * activity that stays. Before anything starts, launch sets a device feature and instantiates every
 * provider in the manifest. It then resolves the launcher activity and loops: each activity is
 * built through setup, and awaitNextStarted polls for the next explicit start intent; when none
 * comes, the loop ends and the last activity is the one printed. print walks the window's views
 * depth first and adds two spaces of indent per level.
 */
package obnotix.android.minipiano_pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part of a start, as Android does it: the Application named in the manifest (Robolectric
 * creates it), then the launcher activity, then each activity it starts, until one stays; prints that
 * screen's views. Not a test: run it with {@code mvn test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The device: a multi-touch screen, as phones and tablets have.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        // Android creates the manifest's content providers at process start (androidx.startup's attaches
        // ProcessLifecycleOwner); Robolectric creates one only when it is first asked for.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Only the acquire matters, because it makes Robolectric create the provider; the
            // client is closed at once.
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        // setPackage limits the resolve to this app's own launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // Makes the intent explicit, so the loop can read the class name from getComponent for the
        // first activity as for the later ones.
        intent.setClassName(app, launcher.activityInfo.name);
        Activity activity = null;
        while (intent != null) {
            // asSubclass throws if the named class is not an Activity, so only activities are
            // built.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Starting " + cls.getName());
            // setup runs the lifecycle through create, start and resume and makes the window
            // visible, so the splash's own start work runs here.
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // A null result ends the loop; activity keeps the last one built.
            intent = awaitNextStarted(activity);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    /** Lets the activity's main-thread and background work run, up to 20 s, until it starts another activity. */
    private static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        // 200 rounds of 100 ms looper time plus 100 ms real sleep give the 20 s limit.
        for (int i = 0; i < 200; i++) {
            // Advances the main looper's clock by 100 ms and runs every task that falls due,
            // delayed posts included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity removes what it returns, so an intent without a component
            // (one sent to another app) is dropped and polling goes on.
            if (next != null && next.getComponent() != null) return next;
            // Background threads run on real time, so a real sleep gives them a chance to post
            // back to the main looper.
            Thread.sleep(100);
        }
        return null;
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry throw, and the number itself is printed in their
                // place.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // isShown is false if the view or any ancestor is not visible, so a child of a hidden
        // group is marked too.
        String shown = view.isShown() ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
