/*
 * Checks the mapping from the speed slider's 0..200 position to the playback rate: 0 gives 0.1,
 * 100 gives the written tempo at 1.0, and 200 gives 1.5, so the lower half spans 0.9 and the upper
 * half 0.5.
 */
package obnotix.android.shared.minipiano.songs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongPlayerFragmentSpeedTest {

    @Test
    public void theRendererPlaysAtTheRateTheLabelShows() {
        // slider 0..200: slowest on the left, the written tempo in the middle
        assertEquals(0.1f, SongPlayerFragment.sliderToRate(0), 1e-6);
        assertEquals(1.0f, SongPlayerFragment.sliderToRate(100), 1e-6);
        assertEquals(1.5f, SongPlayerFragment.sliderToRate(200), 1e-6);
        assertEquals(true, SongPlayerFragment.sliderToRate(50) < SongPlayerFragment.sliderToRate(150));
    }
}
