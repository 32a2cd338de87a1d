/*
 * Robolectric tests that run the piano app from its launcher splash to the main screen, into the
 * settings screen and back. They check that choices made on each settings tab are written to the
 * PianoPreferences held by Koin and that the main screen shows them. Tests must call startApp
 * before click, and click before returnToMain: startApp fills main, click fills settings and
 * settingsIntent, and returnToMain needs all three. A few tests drive the picker adapters and
 * layout manager directly, without starting the app.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.koin.core.context.DefaultContextExtKt.stopKoin;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jakewharton.processphoenix.PhoenixActivity;

import obnotix.android.shared.minipiano.MiniPianoApp;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.SplashScreenActivity;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.fragments.dualplayer.DualPianoFragment;
import obnotix.android.shared.minipiano.fragments.instruments.InstrumentItem;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.visualisation.PickerLayoutManager;
import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;

/**
 * Native graphics makes Robolectric draw real pixels, which the keyboard preview comparison relies
 * on when it compares bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {

    /**
     * Set by startApp and reused by click and returnToMain to move the main screen through its
     * lifecycle; it stays null until startApp runs.
     */
    private ActivityController<PianoFragmentActivity> main;
    /**
     * Set by click; returnToMain destroys it once the settings have finished.
     */
    private ActivityController<PianoSettingsActivity> settings;
    /**
     * Kept by click so that returnToMain can hand it back to receiveResult, which uses it to match
     * the result to the original request.
     */
    private Intent settingsIntent;

    /**
     * Robolectric gives each test a new Application but keeps static state: make the app initialise
     * itself again at its splash, as a fresh process does (other tests clear the MIDI device manager).
     */
    @Before
    public void freshProcess() throws Exception {
        // The field is static, so a null target writes it; if the field is renamed,
        // getDeclaredField throws and every test fails in setup.
        Field initialized = MiniPianoApp.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    @After
    public void tearDown() {
        // Koin's global context outlives the test, so it is stopped here to let the next test's
        // app start a new one.
        stopKoin();
    }

    /**
     * Resolves from Koin's global context, so it works only after startApp has initialised the
     * app.
     */
    private static PianoPreferences preferences() {
        return KoinJavaComponent.get(PianoPreferences.class);
    }

    /**
     * Advances the paused main looper by 500 ms of clock time so that posted and delayed work
     * runs, such as fragment transactions after a click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts the app from its launcher screen, as Android does, up to the main screen. */
    private PianoFragmentActivity startApp() throws InterruptedException {
        // setup runs create, start and resume on the splash.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // Makes at most 200 rounds, each moving the looper on by 100 ms and, while nothing has
        // started, also sleeping 100 ms of real time so work done off the main thread can finish;
        // at most about 40 s in all.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        // Builds the main screen from the intent the splash started, so it gets the same extras as
        // a real launch.
        main = Robolectric.buildActivity(PianoFragmentActivity.class, next).setup();
        idle();
        return main.get();
    }

    /** Clicks a view of the main screen and starts the settings screen it asks for. */
    private PianoSettingsActivity click(int id) {
        // Robolectric starts no activity here; the click only records the requested intent on the
        // main screen's shadow.
        main.get().findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        // The same intent also heads the plain started-activity queue; reading it from there
        // leaves that queue empty for later checks.
        assertEquals(22, started.requestCode);
        assertEquals(started.intent, shadowOf(main.get()).getNextStartedActivity());
        settingsIntent = started.intent;
        // Pauses and stops the main screen first, as Android does when a new screen covers it, so
        // that the restart in returnToMain matches a real lifecycle.
        main.pause().stop();
        // Built from the captured intent, so the settings receive whatever extras the clicked view
        // put in it, such as which tab to open.
        settings = Robolectric.buildActivity(PianoSettingsActivity.class, settingsIntent).setup();
        idle();
        return settings.get();
    }

    /** The settings have finished: Android hands their result to the main screen and resumes it. */
    private PianoFragmentActivity returnToMain() {
        // The test must already have made the settings finish, for example by clicking R.id.l,
        // before it calls this.
        assertTrue(settings.get().isFinishing());
        // The result code and result intent are read from this shadow after destroy, so it is
        // taken before the lifecycle ends.
        ShadowActivity finished = shadowOf(settings.get());
        settings.pause().stop().destroy();
        // Android restarts the screen and delivers the result before onResume, so the result is
        // handed over between restart and resume.
        main.restart();
        shadowOf(main.get()).receiveResult(settingsIntent, finished.getResultCode(), finished.getResultIntent());
        main.resume();
        idle();
        return main.get();
    }

    private static Fragment shownTab(PianoSettingsActivity activity) {
        // Assumes the tab host is the settings' first fragment and that the shown tab sits in its
        // child container R.id.ch.
        Fragment tabs = activity.getSupportFragmentManager().getFragments().get(0);
        return tabs.getChildFragmentManager().findFragmentById(R.id.ch);
    }

    /** The rail button of a tab: the close button's sibling bar holds one button per tab, in order. */
    private static View railButton(PianoSettingsActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.ci)).getChildAt(index);
    }

    @Test
    public void eachRailTabOpensAndTheLastIsShownWhenTheSettingsOpenAgain() throws Exception {
        startApp();
        PianoSettingsActivity first = click(R.id.settingsPromptTarget);
        // On a fresh install, with no tab remembered, the settings open on the instrument tab.
        assertTrue(shownTab(first) instanceof InstrumentSettingsContainerFragment);

        // Listed in rail order: button i must open tabs[i].
        Class<?>[] tabs = {InstrumentSettingsContainerFragment.class, PianoTypeFragment.class,
                LabelSettingsFragment.class, MidiSettingsFragment.class, RecordingsFragment.class,
                GeneralSettingsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            railButton(first, i).performClick();
            idle();
            assertEquals(tabs[i], shownTab(first).getClass());
            // isShown also requires every ancestor to be visible and attached, so it catches a tab
            // that was added but left hidden.
            assertTrue(shownTab(first).getView().isShown());
        }
        // Clicking R.id.l finishes the settings, which returnToMain asserts.
        first.findViewById(R.id.l).performClick();
        returnToMain();

        // The last tab clicked, General, is remembered and shown when the settings open again.
        assertTrue(shownTab(click(R.id.settingsPromptTarget)) instanceof GeneralSettingsFragment);
    }

    @Test
    public void transposeIndicatorOpensTheKeysTab() throws Exception {
        PianoFragmentActivity activity = startApp();
        preferences().setTranspose(3);
        // The pause and resume let the main screen read the new transpose so that its indicator
        // can be clicked.
        main.pause().resume();
        // a remembered tab does not win over the indicator's
        SettingsTabsFragment.saveSelectedTab(activity, SettingsTabsFragment.SettingsTab.General);

        // The indicator opens the Keys tab even though General was saved as the last tab.
        assertTrue(shownTab(click(R.id.transpose_indicator)) instanceof LabelSettingsFragment);
    }

    @Test
    public void tappedInstrumentIsStoredAndShownInTheHeader() throws Exception {
        startApp();
        PianoSettingsActivity activity = click(R.id.settingsPromptTarget);
        ExpandableListView list = activity.findViewById(R.id.instrument_list);
        // Child rows exist in the flat list only while their group is expanded, so the group is
        // expanded and the looper idled before the position is looked up.
        list.expandGroup(1);
        idle();
        // performItemClick takes a flat position that counts every visible group and child row, so
        // the packed (group 1, child 2) position is converted to it.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
        InstrumentItem item = (InstrumentItem) list.getExpandableListAdapter().getChild(1, 2);

        list.performItemClick(null, flat, 0);

        assertEquals(item.id, preferences().getPrimaryInstrument());
        assertEquals(item.name, ((TextView) activity.findViewById(R.id.instrument_title)).getText().toString());
    }

    @Test
    public void keyboardTabShowsEachTypesPreviewStoresTheTappedTypeClosesAndTheMainScreenShowsIt() throws Exception {
        startApp();
        // Saving the tab before the click makes the settings open on the Keyboard tab.
        SettingsTabsFragment.saveSelectedTab(main.get(), SettingsTabsFragment.SettingsTab.Keyboard);
        PianoSettingsActivity activity = click(R.id.settingsPromptTarget);
        // The Keyboard tab is drawn with Compose, so its rows are reached by walking the
        // ComposeView for image views and not through an adapter.
        View compose = shownTab(activity).getView();
        assertTrue(compose instanceof ComposeView);

        // each row's preview, drawn for its mode by Glide's background load
        List<ImageView> rows = new ArrayList<>();
        imageViews(compose, rows);
        List<Bitmap> previews = new ArrayList<>();
        for (ImageView row : rows) previews.add(preview(row));
        // The first two previews must differ, which shows that each row draws its own keyboard
        // type.
        assertFalse(previews.get(0).sameAs(previews.get(1)));

        // the fourth row: two keyboards
        long now = SystemClock.uptimeMillis();
        // Compose reacts only to touches dispatched through its view, so a tap is sent as a down
        // and, 50 ms later, an up at x 200 and the middle of the fourth row.
        compose.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200f, rowY(compose, rows.get(3)), 0));
        compose.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200f, rowY(compose, rows.get(3)), 0));
        idle();

        assertEquals("dual", preferences().getPianoTypeId());
        // After the settings return, the main screen has replaced its piano with the dual one.
        assertTrue(returnToMain().getPianoFragment() instanceof DualPianoFragment);
    }

    /**
     * Depth-first and pre-order: each view is added before its children, so the rows come out in
     * view-tree order.
     */
    private static void imageViews(View view, List<ImageView> found) {
        if (view instanceof ImageView) found.add((ImageView) view);
        // The condition is false at once for a view that is not a ViewGroup, so leaves add
        // themselves and stop there.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            imageViews(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The bitmap Glide sets on the view once its load has run off the main thread and posted back. */
    private static Bitmap preview(ImageView view) throws InterruptedException {
        // Tries at most 100 rounds of 50 ms real sleep plus 20 ms of looper time, about 7 s; if no
        // bitmap arrives by then, the cast below fails the test.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Middle of a row of the piano type list: the middle of its preview, in the list's coordinates. */
    private static float rowY(View compose, View preview) {
        int[] list = new int[2];
        int[] row = new int[2];
        compose.getLocationInWindow(list);
        preview.getLocationInWindow(row);
        // Example: list at window y 100, row at 400 and height 80 gives 400 - 100 + 40 = 340.
        return row[1] - list[1] + preview.getHeight() / 2f;
    }

    @Test
    public void keysTabLabelSwitchIsStoredAndReachesTheKeyboard() throws Exception {
        startApp();
        SettingsTabsFragment.saveSelectedTab(main.get(), SettingsTabsFragment.SettingsTab.Keys);
        PianoSettingsActivity activity = click(R.id.settingsPromptTarget);
        // Stored before the click so the test checks a toggle, whatever the starting value is.
        boolean before = preferences().isShowLabels();

        activity.findViewById(R.id.switch_e).performClick();

        assertEquals(!before, preferences().isShowLabels());
        // The keyboard uses the labelled key type when either white-key or black-key labels are
        // on; the static field is updated directly, with no trip back to the main screen.
        boolean labels = preferences().isShowLabels() || preferences().isShowBlackKeyLabels();
        assertEquals(labels ? TouchPiano.KeyType.HighResWithNoteLabels : TouchPiano.KeyType.HighRes,
                obnotix.android.shared.minipiano.PianoSettings.touchPianoType);
    }

    @Test
    public void fullScaleSwitchIsStoredAndItsPromptRestartsTheAppFromItsLauncher() throws Exception {
        startApp();
        SettingsTabsFragment.saveSelectedTab(main.get(), SettingsTabsFragment.SettingsTab.Keys);
        PianoSettingsActivity activity = click(R.id.settingsPromptTarget);
        boolean before = preferences().isFullScale();

        // switch_f flips the full scale preference.
        activity.findViewById(R.id.switch_f).performClick();
        assertEquals(!before, preferences().isFullScale());
        // The static compact flag takes the opposite of full scale: if it started false, full
        // scale becomes true and compact stays false.
        assertEquals(before, obnotix.android.shared.visualpiano.PianoSettings.useCompactScale);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button of the prompt starts ProcessPhoenix's activity, and the first intent
        // it will relaunch is the splash screen.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoenixActivity.class.getName(), restart.getComponent().getClassName());
        Intent relaunch = restart.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(SplashScreenActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void transposeAndPitchPickedOnTheKeysTabShowOnTheMainScreen() throws Exception {
        startApp();
        SettingsTabsFragment.saveSelectedTab(main.get(), SettingsTabsFragment.SettingsTab.Keys);
        PianoSettingsActivity activity = click(R.id.settingsPromptTarget);
        Fragment keys = shownTab(activity);
        // The Keys tab holds the transpose picker in frame_a and the tuning picker in frame_b.
        TransposeSettingsFragment transpose = (TransposeSettingsFragment) keys.getChildFragmentManager().findFragmentById(R.id.frame_a);
        TuningFragment tuning = (TuningFragment) keys.getChildFragmentManager().findFragmentById(R.id.frame_b);

        // Both rows are turned on before picking, and the idle lets their pickers show.
        transpose.switchRow.performClick();
        tuning.toggleRow.performClick();
        idle();
        // indexOfValue turns a value into its adapter position: transpose 2 and pitch 442.
        pick(transpose.recyclerView, transpose.adapter.indexOfValue(2));
        pick(tuning.recyclerView, tuning.adapter.indexOfValue(442));
        assertEquals(2, preferences().getTranspose());
        assertEquals(442, preferences().getConcertPitch());

        activity.findViewById(R.id.l).performClick();
        PianoFragmentActivity back = returnToMain();
        // The transpose indicator shows an up arrow followed by the number of semitones.
        assertEquals("\u21912", ((TextView) back.findViewById(R.id.transpose_indicator)).getText().toString());
        assertEquals("442", ((TextView) back.findViewById(R.id.tuning_indicator)).getText().toString());
    }

    /** Taps the picker's row at the position and lets the picker scroll to it and settle. */
    private static void pick(androidx.recyclerview.widget.RecyclerView picker, int position) {
        // Scrolls first so the row is laid out; findViewByPosition returns null for a row that is
        // not attached, which assertNotNull reports.
        picker.scrollToPosition(position);
        idle();
        View row = picker.getLayoutManager().findViewByPosition(position);
        assertNotNull(row);
        row.performClick();
        // Moves the looper on in twenty steps of 100 ms, so each posted frame of the scroll runs
        // in turn until it settles and reports.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void storedPitchOutsideThePickerFallsBackToStandardPitch() throws Exception {
        startApp();
        // 500 lies outside the tuning picker, whose indexOfValue(500) is -1 in the adapter test
        // below.
        preferences().setConcertPitch(500);
        main.pause().resume();
        // Clicking the tuning indicator opens the Keys tab.
        PianoSettingsActivity activity = click(R.id.tuning_indicator);

        Fragment keys = shownTab(activity);
        TuningFragment tuning = (TuningFragment) keys.getChildFragmentManager().findFragmentById(R.id.frame_b);
        // The summary falls back to 440 and does not show the stored 500.
        assertTrue(tuning.summaryView.getText().toString().endsWith(
                activity.getString(R.string.tuning_frequency, 440)));
    }

    @Test
    public void pickersCoverTheirRangesAndSpellTransposedNotesWithFlats() {
        // The adapter is built directly, without Koin, with a click listener that does nothing.
        NoteAdapter notes = new NoteAdapter(RuntimeEnvironment.getApplication(), item -> { });
        // 49 items run from -24 at index 0 to 24 at index 48, so index = value + 24; the value 25
        // has no index and gives -1.
        assertEquals(49, notes.getItemCount());
        assertEquals(-24, notes.getNote(0).getValue());
        assertEquals(24, notes.getNote(48).getValue());
        assertEquals(24, notes.indexOfValue(0));
        assertEquals(-1, notes.indexOfValue(25));
        // Index 25 is one semitone up, and its label is spelled with a flat.
        String oneUp = notes.getNote(25).getLabel().toString();
        assertTrue(oneUp, oneUp.contains("♭") && !oneUp.contains("♯"));

        TuningAdapter pitches = new TuningAdapter(RuntimeEnvironment.getApplication(), item -> { });
        // 41 items run from 420 at index 0 to 460 at index 40; 500 is not among them.
        assertEquals(41, pitches.getItemCount());
        assertEquals(420, pitches.getItem(0).getValue());
        assertEquals(460, pitches.getItem(40).getValue());
        assertEquals(-1, pitches.indexOfValue(500));
    }

    @Test
    public void pickerReportsTheItemNearestItsCentreWhenScrollingStops() {
        // A bare activity, so the picker is tested without the app's screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView picker = new RecyclerView(activity);
        picker.setAdapter(new TuningAdapter(activity, item -> { }));
        PickerLayoutManager layoutManager = new PickerLayoutManager();
        picker.setLayoutManager(layoutManager);
        List<Integer> selected = new ArrayList<>();
        layoutManager.setSelectionListener(selected::add);
        activity.setContentView(picker);
        // Exactly 480 by 100 pixels, which puts the picker's centre at x 240.
        picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 480, 100);

        // The sixth row stops a quarter of its width left of the centre.
        int w = picker.getChildAt(0).getWidth();
        // Example with w = 80: 400 + 40 - 240 + 20 = 220, so the centre of row 5, first at 440,
        // moves to 220, which is 20 pixels left of 240.
        picker.scrollBy(5 * w + w / 2 - 240 + w / 4, 0);
        // scrollBy never changes the scroll state, so the stop is reported to the layout manager
        // by calling it directly.
        layoutManager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);

        // Exactly one report, for index 5, because a quarter of a row's width is still nearer row
        // 5 than row 6.
        assertEquals(List.of(5), selected);
    }

    @Test
    public void generalTabFullscreenSwitchIsStoredAndTheMainScreenFollowsIt() throws Exception {
        startApp();
        SettingsTabsFragment.saveSelectedTab(main.get(), SettingsTabsFragment.SettingsTab.General);
        PianoSettingsActivity activity = click(R.id.settingsPromptTarget);
        // Fullscreen starts enabled.
        assertTrue(GeneralSettingsFragment.isFullscreenEnabled(activity));

        // general_switch_five turns fullscreen off, and R.id.l closes the settings.
        activity.findViewById(R.id.general_switch_five).performClick();
        activity.findViewById(R.id.l).performClick();

        assertEquals(false, GeneralSettingsFragment.isFullscreenEnabled(activity));
        // Back on the main screen, no system UI visibility flags are set.
        assertEquals(0, returnToMain().getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void keepScreenOnSwitchSetsAndClearsTheMainWindowFlag() throws Exception {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The main window starts with the keep-screen-on flag; masking with the flag tests that
        // one bit only.
        assertEquals(keepOn, startApp().getWindow().getAttributes().flags & keepOn);
        SettingsTabsFragment.saveSelectedTab(main.get(), SettingsTabsFragment.SettingsTab.General);
        PianoSettingsActivity activity = click(R.id.settingsPromptTarget);

        // general_switch_one turns the flag off before the settings close.
        activity.findViewById(R.id.general_switch_one).performClick();
        activity.findViewById(R.id.l).performClick();

        assertEquals(0, returnToMain().getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void chosenInstrumentsAreToastedByName() throws Exception {
        startApp();
        ExpandableListView list = click(R.id.settingsPromptTarget).findViewById(R.id.instrument_list);
        // Child 0 of group 4 and child 0 of group 6 are expected to carry these names, and each
        // tap must show its name as the latest toast.
        String[] names = {"Acoustic Guitar (nylon)", "Violin"};
        int[] groups = {4, 6};
        for (int i = 0; i < 2; i++) {
            list.expandGroup(groups[i]);
            idle();
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groups[i], 0)), 0);
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void settingsTurnedWithTheDeviceShowOneTabHost() throws Exception {
        startApp();
        // A copy of the settings' configuration that differs only in orientation.
        Configuration turned = new Configuration(click(R.id.settingsPromptTarget).getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // The change recreates the settings, and the test checks that the restored tab host is not
        // joined by a second one.
        settings.configurationChange(turned);
        idle();

        assertEquals(1, settings.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void keysTabRestoredWithItsScreenHoldsEachPickerOnce() throws Exception {
        startApp();
        // A plain host activity, so the Keys tab is tested without the settings screen.
        ActivityController<androidx.appcompat.app.AppCompatActivity> host =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LabelSettingsFragment()).commitNow();

        host.recreate();
        idle();
        Fragment keys = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // After the restore, the tab holds exactly two child fragments: one transpose picker and
        // one tuning picker.
        assertEquals(2, keys.getChildFragmentManager().getFragments().size());
    }
}
