package obnotix.android.shared;

import android.app.Application;

/**
 * Base application of the Obnotix apps.
 */
public class ObnotixApp extends Application {
}
