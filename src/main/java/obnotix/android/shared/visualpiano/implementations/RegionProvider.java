/*
 * KeyBitmapRenderer keeps the provider passed to attachKeyboard; PaintedKey ignores it.
 */
package obnotix.android.shared.visualpiano.implementations;

import obnotix.android.shared.visualpiano.RegionManager;

/**
 * Gives a key the RegionManager of the keyboard it belongs to.
 */
public interface RegionProvider {
    RegionManager getRegionManager();
}
