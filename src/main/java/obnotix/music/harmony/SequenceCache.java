/*
 * Maps a text key built from a range's ends and accidentals to a note list. It has no locking of
 * its own, and NoteRangeBuilder calls it only from a synchronized method.
 */
package obnotix.music.harmony;

import java.util.ArrayList;
import java.util.HashMap;

import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;

public final class SequenceCache {

    private HashMap<String, ArrayList<Note>> cache;

    public SequenceCache() {
        this.cache = new HashMap<>();
    }

    public final ArrayList lookup(Note low, Note high, ArrayList<Accidental> accidentals) {
        String cacheKey = SequenceCache.cacheKey(low, high, accidentals);
        // Returns null when this exact key was never stored.
        return this.cache.get(cacheKey);
    }

    public final void store(ArrayList sequence, Note low, Note high, ArrayList<Accidental> accidentals) {
        String cacheKey = SequenceCache.cacheKey(low, high, accidentals);
        this.cache.put(cacheKey, sequence);
    }

    /**
     * The key is low and high's toString joined by - and closed by ;, followed by each
     * accidental's symbol in list order. So [SHARP, FLAT] and [FLAT, SHARP] give different keys.
     */
    private static String cacheKey(Note low, Note high, ArrayList<Accidental> accidentals) {
        String key = "";
        key += low.toString() + "-" + high.toString() + ";";
        for (Accidental sign : accidentals) {
            key += sign.toString();
        }
        return key;
    }
}
