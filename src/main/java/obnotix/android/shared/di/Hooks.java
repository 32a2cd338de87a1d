/*
 * Static hook points for pause, resume, start, stop and init, with a public enabled flag; every
 * method body shown is empty.
 */
package obnotix.android.shared.di;

public final class Hooks {

    public static void pause() {

    }

    public static void resume() {

    }

    static void start() {

    }

    static void stop() {

    }

    public static void init() {

    }

    public static boolean enabled;
}
