package obnotix.android.shared.minipiano;

/**
 * Base of the app's screens.
 */
public abstract class MiniPianoActivity extends DolbyActivity {
}
