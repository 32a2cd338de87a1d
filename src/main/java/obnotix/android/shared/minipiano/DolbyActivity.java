/*
 * On devices whose brand name contains "amazon", activities that extend this class share one
 * static count of how many are started. They use it to suspend the shared DolbyProcessor when the
 * last one stops and resume it when the first one starts. onCreate fetches the processor, and
 * onStart and onStop change the count and call updateSession. All shared state is read and written
 * under the same static lock. On other devices every lifecycle override returns right after
 * calling super.
 */
package obnotix.android.shared.minipiano;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import pelrofen.PelroFenManager;

public class DolbyActivity extends AppCompatActivity {

    /**
     * Computed once, when the class loads, from the lowercased Build.BRAND.
     */
    public final static boolean isAmazon = (android.os.Build.BRAND.toLowerCase().contains("amazon"));
    public static PelroFenManager.SamplerLogger errorCallback;

    private static DolbyProcessor processor;
    /**
     * Shared by every instance of every subclass. It goes up in onStart and down in onStop, so it
     * holds the number of started activities.
     */
    private static int activeCount = 0;
    private static boolean processingEnabled = true;
    private static Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isAmazon)
            return;

        synchronized (lock) {
            if(processingEnabled) {
                try {
                    // getInstance returns the same singleton on each call, so repeated onCreate
                    // calls assign the same object. If it throws, processor keeps its previous
                    // value.
                    processor = DolbyProcessor.getInstance(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    if(errorCallback != null)
                        errorCallback.logException(e);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!isAmazon)
            return;

        synchronized (lock) {
            // The count must change before updateSession runs, because that method reads
            // activeCount to detect the 0→1 transition.
            ++activeCount;
            updateSession(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(!isAmazon)
            return;

        synchronized (lock) {
            --activeCount;
            updateSession(false);
        }
    }

    // suspends the Dolby session when the last started activity stops and resumes it when the first one starts
    private static void updateSession(boolean starting) {
        // Java monitors are reentrant, so this nested lock is fine when onStart or onStop already
        // hold it.
        synchronized (lock) {
            if(!isAmazon || !processingEnabled)
                return;

            int count = activeCount;

            try {
                if (processor != null) {
                    // Example: A and B start (count 2). A stops, count is 1, and nothing happens.
                    // B stops, count is 0 with starting false, so the processor suspends.
                    if (count == 0 && !starting)
                        processor.suspend();
                    else if (count == 1 && starting)
                        processor.resume();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(errorCallback != null)
                    errorCallback.logException(e);
            }
        }
    }

}
