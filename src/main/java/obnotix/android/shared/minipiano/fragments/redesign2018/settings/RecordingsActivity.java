/*
 * Hosts RecordingsFragment directly in the content view, with no layout of its own.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The recordings screen on its own, opened from the main screen's recordings button.
 */
public class RecordingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new RecordingsFragment())
                    .commit();
        }
    }
}
