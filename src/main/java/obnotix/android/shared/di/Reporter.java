/*
 * Static reporting entry points for notices, messages and throwables, each gated by the static
 * enabled flag. logExceptionWithMessage and logWithCause both route through logFiltered, which
 * wraps the cause in a new Exception and removes this class's frames from its trace. recordHash
 * skips blank messages and otherwise formats an MD5 digest of the UTF-8 bytes of the message.
 * Exceptions raised inside the try blocks are caught and printed instead of being thrown to
 * callers.
 */
package obnotix.android.shared.di;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import pelrofen.PelroFenNotice;
import obnotix.android.shared.diagnostics.sink.Sink;

public class Reporter {

    public static Sink sink;

    public static void addToTab(final String tab, final String key, final String value) {
        String.format("addToTab: '%s' '%s': '%s'", tab, key, value);
    }

    public static void init() {

    }

    /**
     * Computes an MD5 hash of the notice's message.
     */
    public static void recordHash(final PelroFenNotice notice) {
        // A null message, or one made only of whitespace, returns early without hashing; for
        // example "  " trims to length 0.
        if (notice.getMessage() == null || notice.getMessage().trim().length() == 0) {
            if (enabled) {
                try {
                    notice.getMessage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return;
        }

        try {
            final String message = notice.getMessage();
            final Charset charset = StandardCharsets.UTF_8;
            // message cannot be null here because the blank check above has already returned on
            // null.
            final byte[] bytes = message == null ? null : message.getBytes(charset);
            // BigInteger with signum 1 reads the 16-byte digest as a non-negative number, and
            // %032x left-pads with zeros to 32 hex digits, so a digest that starts with a zero
            // byte still yields 32 characters.
            String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));

            if (enabled) {
                try {
                    notice.getMessage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (final Exception ex) {
            // Covers the checked NoSuchAlgorithmException from MessageDigest.getInstance as well
            // as runtime failures.
            ex.printStackTrace();
        }
    }

    public static void logMessage(final String message) {
        // The message is wrapped in an Exception and read back only when enabled is set.
        final var exception = new Exception(message);

        if (enabled) {
            try {
                exception.getMessage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public static void logExceptionWithMessage(final String message, final Exception cause) {
        // Exception is a Throwable, so this overload shares the same filtering path as
        // logWithCause.
        logFiltered(message, cause);
    }

    public static void logWithCause(final String message, final Throwable cause) {
        logFiltered(message, cause);
    }

    private static void logFiltered(final String message, final Throwable cause) {
        /*
         * Removes this class's frames from the stack trace.
         */

        if (message == null || message.length() == 0) {
            // A null or empty message skips trace filtering; the cause is read only when enabled,
            // and a null cause there raises a NullPointerException that is caught and printed.
            if (enabled) {
                try {
                    cause.getMessage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return;
        }

        try {
            final var exception = new Exception(message, cause);
            // The trace is captured where the Exception is built, so it starts inside logFiltered
            // and includes the public Reporter method that called it.
            final var trace = exception.getStackTrace();
            final var newTrace = new ArrayList<StackTraceElement>();

            for (final var item : trace) {
                // Only frames whose class name equals this class's qualified name, ignoring case,
                // are dropped; frames from every other class keep their order.
                if (!item.getClassName().equalsIgnoreCase(Reporter.class.getName())) {
                    newTrace.add(item);
                }
            }

            // toArray fills the pre-sized array in place, so filteredTrace holds exactly the
            // frames that were kept.
            final var filteredTrace = new StackTraceElement[newTrace.size()];
            newTrace.toArray(filteredTrace);
            exception.setStackTrace(filteredTrace);

            if (enabled) {
                try {
                    exception.getMessage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            if (enabled) {
                try {
                    ex.getMessage();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    public static void logThrowable(final Throwable throwable) {
        // The throwable is read only when enabled; a null throwable then raises a
        // NullPointerException that is caught and printed.
        if (enabled) {
            try {
                throwable.getMessage();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A static boolean defaults to false, so every gated block stays skipped until a caller sets
     * this flag.
     */
    public static boolean enabled;
}
