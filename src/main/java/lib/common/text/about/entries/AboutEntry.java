/*
 * Immutable value of one About entry; order is the number parsed from the entry's heading, 0 when
 * it has none, and title and summary are marked non-null.
 */
package lib.common.text.about.entries;

import androidx.annotation.NonNull;

/**
 * One entry of the About page: a title with a summary, and its place in the list.
 */
public final class AboutEntry {
    private final int order;
    private final String title;
    private final String summary;

    public AboutEntry(int order, @NonNull String title, @NonNull String summary) {
        this.order = order;
        this.title = title;
        this.summary = summary;
    }

    public int getOrder() {
        return order;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getSummary() {
        return summary;
    }
}
