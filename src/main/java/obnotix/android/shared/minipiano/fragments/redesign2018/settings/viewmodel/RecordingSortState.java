/*
 * An immutable pair of a recordings sort order and its direction, so any change means building a
 * new instance. isHighlighted and isAscending read the same field, so the highlight and the
 * direction always agree.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.viewmodel;

import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SortOrder;

/**
 * How the recordings lists are sorted: the order and its direction. The sort direction button is
 * shown highlighted while the order is ascending.
 */
public final class RecordingSortState {
    private final SortOrder sortOrder;
    private final boolean ascending;

    public RecordingSortState(SortOrder sortOrder, boolean ascending) {
        this.sortOrder = sortOrder;
        this.ascending = ascending;
    }

    public final SortOrder getSortOrder() {
        return sortOrder;
    }

    public final boolean isAscending() {
        return ascending;
    }

    public final boolean isHighlighted() {
        return ascending;
    }
}
