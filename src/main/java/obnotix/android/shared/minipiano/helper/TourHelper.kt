/*
 * Runs a guided tour of tap-target prompts over the piano activity. showTourIfNeeded decides
 * whether to start: a forced call goes straight to the next step, while a fresh install with no
 * stored tour flag gets either a start/decline dialog or a half-second delay, and then the flag is
 * saved in the default SharedPreferences. Each step is a MaterialTapTargetPrompt whose state
 * listener calls showNextStep when the prompt is dismissed. showNextStep advances the shared
 * tourStep counter and shows the matching prompt, so the steps chain one after another up to step
 * 5.
 */
package obnotix.android.shared.minipiano.helper

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import obnotix.android.shared.di.Lifecycle
import obnotix.android.shared.minipiano.AppResources
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity
import obnotix.android.shared.minipiano.fragments.redesign2018.dialogs.DialogUtils
import obnotix.android.shared.minipiano.helper.review.ReviewManager

class TourHelper(activity: PianoFragmentActivity) : KoinComponent {

	companion object {

		private const val PREF_KEY_TOUR_SHOWN = "pref_key_tour_shown"

		private fun onStartTourClicked(tour: TourHelper, dialog: DialogInterface, which: Int) {
			tour.showNextStep()
			Lifecycle.flush()
		}

		private fun onDialogDismissed(dialog: DialogInterface, which: Int) {
			dialog.dismiss()
			Lifecycle.flush()
		}

		private fun onPromptStep(
			tour: TourHelper,
			prompt: MaterialTapTargetPrompt,
			state: Int
		) {
			// A dismissed prompt moves to the next step; every state other than focal pressed and
			// dismissed is ignored.
			when (state) {
				// Pressing the focal area only dismisses the prompt, and the dismissed state
				// handled on the next line then advances the tour, so both ways out lead to the
				// next step.
				MaterialTapTargetPrompt.STATE_FOCAL_PRESSED -> prompt.dismiss()
				MaterialTapTargetPrompt.STATE_DISMISSED -> tour.showNextStep()
			}
		}

		/**
		 * Checks whether the app is freshly installed.
		 *
		 * @param context the context
		 * @return true when freshly installed, false otherwise
		 */
		fun isFreshInstall(context: Context): Boolean = try {
			// Equal install and update times mean the package was never updated: a first install
			// with no update gives true, and after an update lastUpdateTime is later, which gives
			// false.
			context.packageManager
				.getPackageInfo(context.packageName, 0)
				.firstInstallTime == context.packageManager
				.getPackageInfo(context.packageName, 0)
				.lastUpdateTime
		} catch (e: PackageManager.NameNotFoundException) {
			e.printStackTrace()
			// A failed package lookup counts as a fresh install, so the automatic tour can still
			// run.
			true
		}
	}

	private val activity: AppCompatActivity = activity

	private val reviewManager: ReviewManager by inject()

	/**
	 * -1 means no step shown yet; showNextStep increments before dispatching, so the first call
	 * shows step 0.
	 */
	private var tourStep = -1

	fun showTourIfNeeded(force: Boolean) {
		when {
			// A forced start skips the install and flag checks and writes no flag. It continues
			// from the current tourStep, so a second forced call on the same instance moves on to
			// the following step instead of starting over.
			force -> showNextStep()

			isFreshInstall(activity) -> {

				if (!PreferenceManager.getDefaultSharedPreferences(activity)
						.getBoolean(PREF_KEY_TOUR_SHOWN, false)) {

					// Only package names containing "minipiano" get the automatic tour; other
					// packages never set the flag, so the checks run again on each call.
					if (activity.packageName.contains("minipiano")) {
						if (reviewManager.shouldUseDialogForTour()) {
							val applicationName: CharSequence = activity.applicationInfo
								.loadLabel(activity.packageManager)

							DialogUtils.showDialog(
								activity,
								AlertDialog.Builder(activity)
									.setTitle(String.format(activity.getString(AppResources.StringResources.tourDialogTitle), applicationName))
									.setMessage(activity.getString(AppResources.StringResources.tourDialogMessage))
									.setPositiveButton(AppResources.StringResources.tourDialogStart) { dialog, which -> onStartTourClicked(this, dialog, which) }
									.setNegativeButton(AppResources.StringResources.tourDialogDecline, Companion::onDialogDismissed)
									.create()
							)
						} else activity.lifecycleScope.launch {
							// Runs in the activity's lifecycleScope, so the wait and the first
							// prompt are cancelled if the activity is destroyed first.
							delay(500)
							showNextStep()
						}

						// The flag is written as soon as the dialog is shown or the delay is
						// launched, before the user answers. Declining the dialog therefore also
						// stops later automatic tours.
						PreferenceManager.getDefaultSharedPreferences(activity)
							.edit { putBoolean(PREF_KEY_TOUR_SHOWN, true) }
					}
				}
			}
		}

	}

	private fun showNextStep() {
		// Values above 5 match no branch, so calls after the final prompt show nothing.
		tourStep++

		when (tourStep) {
			0 -> showWelcomePrompt()
			1 -> showIntroPrompt()
			2 -> showFeaturePrompt()
			3 -> showTipsPrompt()
			4 -> showSettingsPrompt()
			5 -> showFinalPrompt()
		}
	}

	private fun showPrompt(targetId: Int, title: String, description: String) {
		// Any exception while building or showing a prompt is discarded; no listener is attached
		// in that case, so no later step follows.
		try {
			MaterialTapTargetPrompt
				.Builder(activity)
				.setTarget(targetId)
				.setPrimaryText(title)
				.setSecondaryText(description)
				.setBackgroundColour(activity.resources.getColor(AppResources.Color2.tourPromptColorMain))
				.setFocalColour(activity.resources.getColor(AppResources.Color2.tourPromptColorSecondary))
				.setPromptStateChangeListener { prompt, state -> onPromptStep(this, prompt, state) }
				.show()
		} catch (ignored: Exception) {}
	}

	private fun showWelcomePrompt() =
		showPrompt(
			targetId = AppResources.Id.welcomePromptTarget,
			title = activity.getString(AppResources.StringResources.welcomePromptTitle),
			description = activity.getString(AppResources.StringResources.welcomePromptDescription)
		)

	private fun showFeaturePrompt() =
		showPrompt(
			targetId = AppResources.Id.featurePromptTarget,
			title = activity.getString(AppResources.StringResources.featurePromptTitle),
			description = activity.getString(AppResources.StringResources.featurePromptDescription)
		)

	private fun showTipsPrompt() =
		showPrompt(
			targetId = AppResources.Id.tipsPromptTarget,
			title = activity.getString(AppResources.StringResources.tipsPromptTitle),
			description = activity.getString(AppResources.StringResources.tipsPromptDescription) + "\n\n" + activity.getString(AppResources.StringResources.tipsPromptHint)
		)

	private fun showSettingsPrompt() =
		showPrompt(
			targetId = AppResources.Id.settingsPromptTarget,
			title = activity.getString(AppResources.StringResources.settingsPromptTitle),
			description = activity.getString(AppResources.StringResources.settingsPromptDescription)
		)

	private fun showFinalPrompt() =
		showPrompt(
			targetId = AppResources.Id.finalPromptTarget,
			title = activity.getString(AppResources.StringResources.finalPromptTitle),
			description = activity.getString(AppResources.StringResources.finalPromptDescription)
		)

	private fun showIntroPrompt() =
		showPrompt(
			targetId = AppResources.Id.introPromptTarget,
			title = activity.getString(AppResources.StringResources.introPromptTitle),
			description = activity.getString(AppResources.StringResources.introPromptDescription)
		)
}
