/*
 * Follows the app's start path under Robolectric. The Application named in the manifest has
 * already started Koin when a test runs. The splash sets up the sampler, preloads it and hands off
 * to the main activity, and the device manager follows the process between foreground and
 * background. Other tests check that a second Koin start keeps the running container, the order of
 * PianoNavigator's events, and the piano addon's samples. awaitUntil is the shared poller, and
 * tearDown stops Koin so each test's fresh Application can start it again.
 */
package obnotix.android.shared.minipiano

import android.content.Intent
import android.os.Looper
import app.addon.AddonLoader
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import obnotix.android.minipiano_pro.MiniPianoProApplication
import obnotix.android.shared.minipiano.customization.NavigationTarget
import obnotix.android.shared.minipiano.di.AppInitializer
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity
import obnotix.android.shared.minipiano.navigation.Event
import obnotix.android.shared.minipiano.navigation.PianoNavigator
import obnotix.music.harmony.NoteRangeBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pelrofen.PelroFenManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Application -> Koin -> splash (sampler set-up, preload) -> main activity. */
    @Test
    fun launcherStartsSplashWhichOpensTheMainActivity() {
        // Robolectric builds the manifest's Application before the test, and Koin is already
        // running by then.
        assertTrue(RuntimeEnvironment.getApplication() is MiniPianoProApplication)
        assertNotNull(GlobalContext.getOrNull())

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        var next: Intent? = null
        // getNextStartedActivity removes the intent it returns, so also keeps it in next when it
        // is first seen.
        awaitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }

        assertEquals(PianoFragmentActivity::class.java.name, next!!.component!!.className)
        // The splash finishes itself once it has started the main activity.
        assertTrue(splash.isFinishing)
        // markPreloaded is reached only after every note of the piano addon was preloaded
        assertTrue(PelroFenManager.getSampler()!!.isPreloaded)
    }

    /** In the background the MIDI devices stop; back in the foreground they start again. */
    @Test
    fun backgroundStopsMidiDevicesAndForegroundStartsThemAgain() {
        // Android creates the manifest's providers at process start: androidx.startup attaches ProcessLifecycleOwner
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("obnotix.android.minipiano_pro.androidx-startup")!!.close()
        // Keeps the controller rather than the activity, so the lifecycle can be driven below.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        awaitUntil { shadowOf(splash.get()).nextStartedActivity != null }
        val devices = PianoSettings.deviceManager!!
        assertTrue(devices.isRunning())

        // Pause then stop puts the only started activity in the background, which the attached
        // ProcessLifecycleOwner reports; the devices are expected to stop then.
        splash.pause().stop()
        awaitUntil { !devices.isRunning() }
        splash.start()
        awaitUntil { devices.isRunning() }
    }

    /** Lets the main thread and the background work run, up to 20 s, until [done]. */
    private fun awaitUntil(done: () -> Boolean) {
        // 200 rounds of 100 ms looper time and 100 ms real sleep give the 20 s limit.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(100)
        }
        // After the last round, the condition is checked once more, so a timeout fails here with a
        // plain assertion.
        assertTrue(done())
    }

    @Test
    fun koinStartsOnceAndTheSplashKeepsTheRunningContainer() {
        val koin = GlobalContext.get()
        // Starting Koin a second time must not replace the container that the Application made.
        AppInitializer.starter.start(RuntimeEnvironment.getApplication())
        assertSame(koin, GlobalContext.get())
    }

    @Test
    fun navigatorFirstSendsThePauseThenNavigationRequests() = runBlocking {
        val navigator = PianoNavigator()
        // The first event of a new navigator is a Pause with a positive delay.
        val first = navigator.events().first()
        assertTrue(first is Event.Pause && first.delayMillis() > 0)

        // runBlocking uses one thread, so this collector runs only when the outer coroutine
        // yields.
        val received = launch {
            // take(2): the Pause first, then the navigation request.
            val events = navigator.events().take(2).toList()
            assertEquals(NavigationTarget.PianoSettingsMenu, (events[1] as Event.Navigate).target)
        }
        // a request sent before the collector has subscribed is not kept: send until it arrives
        while (received.isActive) {
            PianoNavigator.navigate(NavigationTarget.PianoSettingsMenu)
            // yield lets the collector subscribe or receive; the loop sends again until the
            // collector has its two events and ends.
            yield()
        }
        received.join()
    }

    @Test
    fun pianoAddonHasASampleForEveryKeyOfTheKeyboard() {
        // first throws if no addon has index 1001.
        val addon = AddonLoader(RuntimeEnvironment.getApplication()).addons.first { it.addonIndex == 1001 }
        val notes = NoteRangeBuilder.buildRange(PianoSettings.lowestNote, PianoSettings.highestNote)
        // The range from lowestNote to highestNote is 88 notes, one per key of a full keyboard.
        assertEquals(88, notes.size)
        // use closes each descriptor after the check, so 88 files are not left open.
        notes.forEach { addon.openSampleFd(it.midiNumber).use { fd -> assertNotNull(fd) } }
    }
}
