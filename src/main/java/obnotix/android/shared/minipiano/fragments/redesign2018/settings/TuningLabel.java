/*
 * Immutable pair of a display label and an integer value for a selectable tuning row; equals and
 * hashCode both cover label and value, so two instances match only when text and value both match.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import java.util.Objects;

public final class TuningLabel {

    private final CharSequence label;

    private final int value;

    public TuningLabel(CharSequence label, int value) {
        this.label = label;
        this.value = value;
    }

    public final CharSequence getLabel() {
        return this.label;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Returns the same number as getValue, not a list position; a position comes from
     * TuningAdapter.indexOfValue.
     */
    public final int getIndex() {
        return value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TuningLabel)) {
            return false;
        }
        TuningLabel that = (TuningLabel)other;
        if (!Objects.equals(this.label, that.label)) {
            return false;
        }
        return value == that.value;
    }

    @Override
    public final int hashCode() {
        return this.label.hashCode() * 31 + value;
    }

    @Override
    public final String toString() {
        return "TuningLabel(label=" + this.label + ", value=" + value + ")";
    }
}
