/*
 * Checks TempoLabels' tempo names at their boundaries and the bpm values TapTempoListener reports
 * from real tap intervals. The tap test uses real sleeps, so it asserts ranges rather than exact
 * numbers.
 */
package obnotix.android.shared.minipiano.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TempoLabelsTest {

    @Test
    public void tempoNamesChangeAtTheirThresholds() {
        TempoLabels labels = new TempoLabels(ApplicationProvider.getApplicationContext());

        assertEquals("Larghissimo", labels.getLabel(10));
        assertEquals("Andante", labels.getLabel(107));
        // 107 and 108 pin the Andante-to-Moderato edge at exactly 108, and 199 and 200 do the same
        // for Prestissimo.
        assertEquals("Moderato", labels.getLabel(108));
        assertEquals("Presto", labels.getLabel(199));
        assertEquals("Prestissimo", labels.getLabel(200));
        // A negative tempo yields an empty label rather than an exception.
        assertEquals("", labels.getLabel(-1));
    }

    @Test
    public void tapTempoAveragesWithThePreviousTapAndIgnoresSlowTaps() throws Exception {
        List<Integer> reported = new ArrayList<>();
        TapTempoListener listener = new TapTempoListener(reported::add);

        listener.onClick(null);
        Thread.sleep(300);   // ~200 bpm, reported as it is
        listener.onClick(null);
        Thread.sleep(600);   // ~100 bpm, reported as the mean with 200
        listener.onClick(null);
        Thread.sleep(1600);  // ~37 bpm, too slow to report
        listener.onClick(null);

        // The first click only starts timing, and the 1.6 s gap is too slow to count, so only two
        // values arrive. 60000/300 = 200 and 60000/600 = 100 average to 150. Sleeps only overrun,
        // which lowers the values, hence the bounds 180–200 and 140–150.
        assertEquals(2, reported.size());
        assertTrue("first " + reported.get(0), reported.get(0) > 180 && reported.get(0) <= 200);
        assertTrue("second " + reported.get(1), reported.get(1) > 140 && reported.get(1) <= 150);
    }
}
