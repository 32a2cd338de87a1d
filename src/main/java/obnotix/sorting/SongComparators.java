/*
 * Holds comparators for sorting DocumentFile lists: byTitle compares names without regard to case,
 * and the private constructor stops instantiation.
 */
package obnotix.sorting;

import java.util.Comparator;

import obnotix.android.shared.saf.DocumentFile;

/**
 * Orders song and recording files for lists.
 */
public final class SongComparators {

    /** By file name, ignoring case. */
    public static final Comparator<DocumentFile> byTitle =
            (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());

    private SongComparators() {
    }
}
