/*
 * Holds process-wide logging configuration in two static fields: a level taken from Logger.Level,
 * defaulting to Verbose, and a Context set through configure.
 */
package obnotix.android.shared.logging;

import android.content.Context;

public final class Logger {

    public static final class Level {

        public static final int Verbose = 1;
        public static final int Debug = 2;
        public static final int Error = 3;
        private static final int[] levels = new int[]{Verbose, Debug, Error};

        public static int[] values() {
            // A copy is returned so that callers cannot change the shared levels array.
            return levels.clone();
        }

        protected Level() {
        }
    }

    public static void configure(final int level, final Context context) {
        // Each call overwrites both fields, so the last call wins.
        Logger.context = context;
        Logger.level = level;
    }

    private static int level = Level.Verbose;
    private static Context context;
}
