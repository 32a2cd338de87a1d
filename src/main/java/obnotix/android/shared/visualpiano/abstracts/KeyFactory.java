/*
 * Abstract factory that makes one PianoKey per note and holds a bitmap cache that subclasses can
 * hand to the keys they create.
 */
package obnotix.android.shared.visualpiano.abstracts;

import obnotix.music.theory.Note;

public abstract class KeyFactory
{
    protected BitmapCacheBase bitmapProvider;

    public KeyFactory(BitmapCacheBase bitmapProvider)
    {
        this.bitmapProvider = bitmapProvider;
    }

    public abstract PianoKey createKey(Note note);
}
