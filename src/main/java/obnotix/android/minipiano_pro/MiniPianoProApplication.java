/*
 * Application class that runs the shared app setup, configures debug-level logging once creation
 * finishes, and installs multidex support when its base context is attached.
 */
package obnotix.android.minipiano_pro;

import android.content.Context;

import androidx.multidex.MultiDex;

import obnotix.android.shared.logging.Logger;
import obnotix.android.shared.minipiano.MiniPianoApp;

public final class MiniPianoProApplication extends MiniPianoApp {

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.configure(Logger.Level.Debug, this);
    }

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Comes after super.attachBaseContext, because MultiDex reads package information through
        // this context and needs the base context attached first.
        MultiDex.install((Context) this);
    }
}
