/*
 * Caches one StatsdClient built from the hostname and port in StatsdClientSettings. getClient
 * returns null whenever the INTERNET permission was not granted. That check runs once in the
 * constructor, so a later change is not seen by this instance. Each rebuild also installs a new
 * DefaultStatsdHandler through the static StatsdClient.setHandler, which applies beyond this
 * instance.
 */
package obnotix.android.shared.diagnostics.statsd;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.time.Duration;
import java.time.LocalDateTime;

import kotlin.jvm.internal.Intrinsics;
import obnotix.android.shared.diagnostics.reporting.statsd.client.DefaultStatsdHandler;
import obnotix.android.shared.diagnostics.reporting.statsd.client.StatsdClient;

/**
 * Creates the statsd client and recreates it once it is a day old.
 */
public final class StatsdClientFactory {

    public StatsdClientFactory(final Context context, final StatsdClientSettings settings) {
        super();
        Intrinsics.checkNotNullParameter(context, "");
        Intrinsics.checkNotNullParameter(settings, "");

        this.context = context;
        this.settings = settings;
        this.hasInternetPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    public final StatsdClient getClient() {
        if (!hasInternetPermission) {
            return null;
        }

        // expired starts true so that a factory which has never built a client goes straight to
        // creation.
        var expired = true;
        final var lc = lastCreated;

        if (lc != null) {
            final var period = Duration.between(lc, LocalDateTime.now());
            // toDays truncates, so an age of 23 h 59 min counts as 0 days and the cached client is
            // kept; 24 h or more triggers a rebuild.
            expired = period.toDays() >= 1;
        }

        if (client == null || expired) {
            try {
                // If creation throws, client and lastCreated stay unchanged, so the previous
                // client (or null) is returned and the next call tries again.
                final var created = new StatsdClient(null, settings.getHostname(), settings.getPort());
                StatsdClient.setHandler(new DefaultStatsdHandler());
                client = created;
                // The timestamp is set only after a successful build, so the one-day age is
                // measured from the last client that was created.
                lastCreated = LocalDateTime.now();
            } catch (final Throwable tr) {
                tr.printStackTrace();
            }
        }

        return client;
    }

    private StatsdClient client;
    private LocalDateTime lastCreated;

    private final boolean hasInternetPermission;
    private final StatsdClientSettings settings;
    private final Context context;
}
