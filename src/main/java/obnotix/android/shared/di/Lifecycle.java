/*
 * Calls the Hooks lifecycle methods so that any Exception they throw is printed and handed to
 * Reporter.logThrowable instead of reaching the caller. Each method catches on its own, so one
 * failure never blocks a later call.
 */
package obnotix.android.shared.di;

public final class Lifecycle {

    public static void start() {
        try {
            Hooks.start();
        }
        catch (final Exception e) {
            e.printStackTrace();
            Reporter.logThrowable(e);
        }
    }

    public static void stop() {
        try {
            Hooks.stop();
        }
        catch (final Exception e) {
            e.printStackTrace();
            Reporter.logThrowable(e);
        }
    }

    public static void flush() {
        try {
            Hooks.stop();
        }
        catch (final Exception e) {
            e.printStackTrace();
            Reporter.logThrowable(e);
        }
    }
}
