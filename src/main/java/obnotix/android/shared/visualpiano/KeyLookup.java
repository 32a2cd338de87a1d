/*
 * Resolves a touch point to a key in three passes over the white and black key lists. The lists
 * are taken from the RegionManager when the lookup is built. The first match in list order wins.
 */
package obnotix.android.shared.visualpiano;

import java.util.ArrayList;

import obnotix.android.shared.visualpiano.abstracts.PianoKey;

/**
 * Finds the key at a point. Black keys lie over the white ones, so they are tested first. A point
 * in the upper part of a white key that no black key's touch area covers falls back to the white
 * key drawn there.
 */
public final class KeyLookup {

    private final ArrayList<PianoKey> whiteKeys;
    private final ArrayList<PianoKey> blackKeys;

    public KeyLookup(RegionManager keyManager) {
        this.whiteKeys = keyManager.getWhiteKeys();
        this.blackKeys = keyManager.getBlackKeys();
    }

    /**
     * Returns null when no key is at the point.
     */
    public PianoKey getKeyAt(int x, int y) {
        // Black keys go first so that, where a black touch area overlaps a white key, the black
        // key wins.
        for (PianoKey key : blackKeys) {
            if (key.containsPoint(x, y)) {
                return key;
            }
        }
        for (PianoKey key : whiteKeys) {
            if (key.containsPoint(x, y)) {
                return key;
            }
        }
        // The last pass tests each white key's full drawn rectangle instead of its touch area,
        // catching points that no touch area covered.
        for (PianoKey key : whiteKeys) {
            if (key.getKeyRect().contains(x, y)) {
                return key;
            }
        }
        return null;
    }
}
