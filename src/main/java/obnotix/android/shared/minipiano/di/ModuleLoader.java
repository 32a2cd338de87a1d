/*
 * Declares the one hook an edition implements to add its own modules; callers must invoke it only
 * once Koin is running.
 */
package obnotix.android.shared.minipiano.di;

/**
 * Loads the Koin modules of one app edition into the started Koin context.
 */
public interface ModuleLoader {
    void loadModules();
}
