/*
 * Returns a T for a signed distance and a list of allowed accidentals; each implementation decides
 * how both are used.
 */
package obnotix.music.pitch;

import java.util.ArrayList;

import obnotix.music.theory.Accidental;

public interface Generator<T> {
    T select(int distance, ArrayList<Accidental> accidentals);
}
