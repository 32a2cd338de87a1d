/*
 * Reads feature flags from a FlagSource and turns each into a setting, with a fallback when the
 * flag is absent. The boolean getters default to true for the fullscreen option and fullscreen
 * state, and to false for the dialog tour. The cooldown getter falls back to 3 days. requestReview
 * registers an observer on the same source and, when it reports enabled, applies that cooldown to
 * the shared Amplify instance for both install and update time.
 */
package obnotix.android.shared.minipiano.helper.review;

import com.github.stkent.amplify.tracking.Amplify;

import kotlin.Unit;

import obnotix.android.shared.di.FlagSource;
import obnotix.android.shared.di.Reporter;

@SuppressWarnings( "KotlinInternalInJava" )
final public class ReviewManager {

    public static final ReviewManager.Companion Companion = new ReviewManager.Companion( (byte) 0 );


    // ------------------
    // MARK: Settings Keys
    // ------------------

    // Key for fullscreen option display
    private final static String KEY_SHOW_FULLSCREEN_OPTION = "rmc_display_fullscreen_option";

    // Key for fullscreen enabled state
    private final static String KEY_FULLSCREEN_ENABLED = "rmc_enable_fullscreen";

    // Key for review cooldown in days
    private final static String KEY_REVIEW_COOLDOWN_DAYS = "rmc_cooldown_days_review";

    // Key for using dialog-based tour
    private final static String KEY_USE_DIALOG_TOUR = "rmc_use_dialog_for_tour";

    private final FlagSource settings;
    public ReviewManager( FlagSource settings ) { this.settings = settings; }

    public boolean shouldShowFullscreenOption() {

        Boolean shouldShow = settings.getFlag( KEY_SHOW_FULLSCREEN_OPTION );
        // A null flag means the key is unset, so the option is shown by default.
        return shouldShow != null ? shouldShow : true;

    } // shouldShowFullscreenOption

    public boolean isFullscreenEnabled() {

        Boolean fullscreenEnabled = settings.getFlag( KEY_FULLSCREEN_ENABLED );
        return fullscreenEnabled != null ? fullscreenEnabled : true;

    } // isFullscreenEnabled

    public boolean shouldUseDialogForTour() {

        Boolean useDialog = settings.getFlag( KEY_USE_DIALOG_TOUR );
        return useDialog != null ? useDialog : false;

    } // shouldUseDialogForTour

    // Number of days before review can be repeated after a decline
    public int getReviewCooldownDays() {

        Long days = settings.getLong(KEY_REVIEW_COOLDOWN_DAYS);
        // Missing, zero or negative values fall back to 3: a stored 10 gives 10, while a stored 0
        // or -2 gives 3.
        return (int) (days != null && days > 0 ? days : 3);

    } // getReviewCooldownDays

    public final static int MAX_PROMPTS = 8;


    /**
     * Nothing is applied at once; the cooldown is written only when the observer runs with enabled
     * true, and it is read afresh on each run.
     */
    public void requestReview() {

        // Set up amplify
        settings.observe( enabled -> {

            if( enabled ) {
                // Errors are logged here rather than allowed to escape the callback.
                try {

                    Amplify amplify = Amplify.getSharedInstance();

                    // If no shared instance exists, the callback does nothing.
                    if( amplify != null ) {

                        // Apply the review cooldown
                        amplify.setInstallTimeCooldownDays(getReviewCooldownDays())
                            .setLastUpdateTimeCooldownDays(getReviewCooldownDays());

                    } // if

                } catch( Exception e ) { Reporter.logThrowable(e); } // catch
            } // if

            // The observer is a Kotlin function type, so it must return Unit.INSTANCE.
            return Unit.INSTANCE;

        });

    } // requestReview

    public static final class Companion {

        private Companion() {}

        public Companion( byte marker ) {
            this();
        }

    } // Companion

} // ReviewManager
