package obnotix.android.shared.minipiano;

/**
 * Build-wide switches of the app.
 */
public class AppSettings {
    /** Dialogs shown without system bars hidden. */
    public boolean showPlainDialogs = false;

    /** Leaves the two-player controls where they are instead of moving them out of the way. */
    public boolean shouldRemoveLocators = false;
}
