/*
 * Sorts about entries by ascending getOrder, then by title ignoring case.
 */
package obnotix.android.shared.minipiano.about;

import java.util.Comparator;

import lib.common.text.about.entries.AboutEntry;

/**
 * Orders about entries by their position number, then by title.
 */
public final class AboutItemComparator implements Comparator<AboutEntry> {
    @Override
    public int compare(AboutEntry a, AboutEntry b) {
        int byOrder = Integer.compare(a.getOrder(), b.getOrder());
        // For two entries with order 0 titled "b" and "A", the orders tie, so "A" sorts first.
        return byOrder != 0 ? byOrder : a.getTitle().compareToIgnoreCase(b.getTitle());
    }
}
