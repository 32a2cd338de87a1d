/*
 * Immutable hostname and port pair read by StatsdClientFactory, with equality and hashing over
 * both fields. The only constructor sets port to 0, and the field is final, so every instance made
 * through it carries port 0. A static Companion instance is created when the class loads.
 */
package obnotix.android.shared.diagnostics.statsd;

import kotlin.jvm.internal.Intrinsics;

/**
 * Settings for creating the statsd client.
 */
public final class StatsdClientSettings {

    public StatsdClientSettings(String hostname) {
        super();

        // A null hostname is rejected here, which is why hashCode can call hostname.hashCode
        // without a null check.
        Intrinsics.checkNotNullParameter(hostname, "");
        this.hostname = hostname;
        this.port = 0;
    }

    public final String getHostname() {
        return this.hostname;
    }

    public final int getPort() {
        return this.port;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StatsdClientSettings)) {
            return false;
        } else {
            StatsdClientSettings settings = (StatsdClientSettings) other;
            if (!Intrinsics.areEqual(this.hostname, settings.hostname)) {
                return false;
            } else {
                return this.port == settings.port;
            }
        }
    }

    @Override
    public int hashCode() {
        // The hostname hash is multiplied by 31 and the port is added, so with port 0 the result
        // is just 31 times the hostname hash.
        int result = this.hostname.hashCode();
        result = result * 31 + this.port;
        return result;
    }

    @Override
    public String toString() {
        return "StatsdClientSettings(hostname=" + this.hostname + ", port=" + this.port + ")";
    }

    /**
     * Holder with no members; its public byte constructor only delegates to the private one, and
     * the single instance lives in the static Companion field.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(final byte marker) {
            this();
        }
    }

    private final int port;
    private final String hostname;

    public static final StatsdClientSettings.Companion Companion = new StatsdClientSettings.Companion((byte) 0);
}
