/*
 * Indexes a layout's keys and tracks which ones are pressed. The constructor sorts keys into white
 * and black lists in input order, maps them by MIDI number, and starts every key inactive.
 * setKeyActive moves a key between the active and inactive lists and updates its pressed flag
 * under the object's lock. The getters return the internal lists themselves, so callers see later
 * changes.
 */
package obnotix.android.shared.visualpiano;

import android.graphics.Rect;
import android.util.SparseArray;

import java.util.ArrayList;

import obnotix.android.shared.visualpiano.abstracts.PianoKey;

public class RegionManager
{
    private ArrayList<PianoKey> whiteKeys;
    private ArrayList<PianoKey> blackKeys;
    private ArrayList<PianoKey> activeKeys;
    private ArrayList<PianoKey> inactiveKeys;
    private ArrayList<PianoKey> keys;
    private SparseArray<PianoKey> keysByNote;

    public RegionManager(ArrayList<PianoKey> keys)
    {
        whiteKeys = new ArrayList<PianoKey>();
        blackKeys = new ArrayList<PianoKey>();
        activeKeys = new ArrayList<PianoKey>();
        inactiveKeys = new ArrayList<PianoKey>();
        keysByNote = new SparseArray<PianoKey>();
        // The caller's list is kept by reference as the master key order.
        this.keys = keys;

        for (PianoKey k : keys)
        {
            if (k.isBlack())
                blackKeys.add(k);
            else
                whiteKeys.add(k);
            // If two keys share a MIDI number, the later one replaces the earlier in this map.
            keysByNote.put(k.getNote().getMidiNumber(), k);
       }
        inactiveKeys.addAll(keys);
    }

    public final ArrayList<PianoKey> getKeys()
    {
        return keys;
    }

    public final ArrayList<PianoKey> getWhiteKeys()
    {
        return whiteKeys;
    }

    public final ArrayList<PianoKey> getBlackKeys()
    {
        return blackKeys;
    }

    /**
     * The key's own pressed flag decides which list it is taken from. Removal uses PianoKey's
     * equals, which it does not override, so the match is by identity.
     */
    public final synchronized void setKeyActive(PianoKey key, boolean active)
    {
        boolean keyIsPressed = key.isPressed();
        if (active == keyIsPressed)
            return;

        ArrayList<PianoKey> source = keyIsPressed ? activeKeys : inactiveKeys;
        ArrayList<PianoKey> destination = active ? activeKeys : inactiveKeys;

        try
        {
            source.remove(key);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        }
        destination.add(key);
        key.setPressed(active);
    }

    public final synchronized ArrayList<PianoKey> getActiveKeys()
    {
        // The lock covers only the return; iterating the returned list is not guarded.
        return activeKeys;
    }

    public final PianoKey getKeyByNote(int midiNumber)
    {
        // Returns null when no key has that MIDI number.
        return keysByNote.get(midiNumber);
    }

    @Override
    public String toString()
    {
        // Dumps every key's draw rect first, then every key's touch rect, in the master key order.
        StringBuilder result = new StringBuilder();
        result.append("=======DRAW REGIONS========\n");
        for (PianoKey k : keys)
        {
            result.append(k.getNote() + "\n");
            result.append(formatRegion(k, false) + "\n" + "\n");
        }
        result.append("=======TOUCH REGIONS========\n");
        for (PianoKey k : keys)
        {
            result.append(k.getNote() + "\n");
            result.append(formatRegion(k, true) + "\n" + "\n");
        }
        return result.toString();
    }

    private static String formatRegion(PianoKey key, boolean getTouchRegion)
    {
        Rect r = getTouchRegion ? key.getTouchRect() : key.getKeyRect();
        int y1 = r.top;
        int y2 = r.bottom;
        int x1 = r.left;
        int x2 = r.right;

        // For example, a rect from 63 to 122 across and 0 to 108 down gives "X=63-122" and
        // "Y=0-108" on two lines.
        String result = "X=" + x1 + "-" + x2 + "\n";
        result += "Y=" + y1 + "-" + y2;
        return result;
    }
}
