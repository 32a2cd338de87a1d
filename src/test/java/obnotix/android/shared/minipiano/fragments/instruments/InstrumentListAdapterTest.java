/*
 * Builds InstrumentListAdapter on a bare activity with instrument 40 selected and checks its
 * groups, its rows and the preview phrase it writes. Add-on instruments sit in group 0, ahead of
 * sixteen program groups. playSelectedItem writes a MIDI file to the temp directory before playing
 * it, and stopAllPlayers ends that playback.
 */
package obnotix.android.shared.minipiano.fragments.instruments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.koin.core.context.DefaultContextExtKt.stopKoin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.leff_shadowed.midi.MidiFile;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.midi.InstrumentScanner;
import obnotix.android.shared.minipiano.R;

@RunWith(RobolectricTestRunner.class)
public class InstrumentListAdapterTest {

    @After
    public void tearDown() {
        stopKoin();
    }

    @Test
    public void listsAddonsThenSixteenProgramGroupsAndWritesThePreviewPhrase() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The second argument is the selected id; its row is the one whose checkbox shows checked.
        InstrumentListAdapter adapter = new InstrumentListAdapter(activity, 40);

        assertEquals(17, adapter.getGroupCount());
        assertEquals(activity.getString(R.string.addon_instruments), adapter.getGroup(0));
        InstrumentItem violin = adapter.findItemById(40);
        assertEquals("Violin", violin.name);
        // 128 programs split into sixteen groups of eight, so program 40 falls in program group 40
        // / 8 = 5, and the add-on group in front moves it to index 6.
        assertEquals(6, adapter.getGroupIndex(violin));
        FrameLayout parent = new FrameLayout(activity);
        // 40 mod 8 = 0, so Violin is child 0 of its group; child 1 is the next program and stays
        // unchecked.
        View row = adapter.getChildView(6, 0, false, null, parent);
        assertEquals("Violin", ((TextView) row.findViewById(R.id.instrument_name)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.instrument_selected)).isChecked());
        View other = adapter.getChildView(6, 1, false, null, parent);
        assertFalse(((CheckBox) other.findViewById(R.id.instrument_selected)).isChecked());

        // the phrase is written before it is handed to the player
        adapter.playSelectedItem();
        // InstrumentScanner reads back the written file, giving the program on its first channel
        // and the phrase's length.
        File phrase = new File(System.getProperty("java.io.tmpdir"), "instrument_test.mid");
        InstrumentScanner scan = new InstrumentScanner(new MidiFile(new FileInputStream(phrase)));
        assertEquals(40, scan.getChannels().get(0).getProgram());
        assertEquals(1.5f, scan.getDuration(), 0.01f);
        // Stops the preview so that no player outlives the test.
        adapter.stopAllPlayers();
    }
}
