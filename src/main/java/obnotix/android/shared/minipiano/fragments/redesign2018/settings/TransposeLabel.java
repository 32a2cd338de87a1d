/*
 * An immutable pair of a display label and a semitone offset. getValue and getSemitones return the
 * same field, and equality compares both parts.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import java.util.Objects;

public final class TransposeLabel {

    private final CharSequence label;
    private final int value;

    public TransposeLabel(CharSequence label, int value) {
        this.label = label;
        this.value = value;
    }

    public final CharSequence getLabel() {
        return this.label;
    }

    public final int getValue() {
        return this.value;
    }

    public final int getSemitones() {
        return this.value;
    }

    @Override
    public final boolean equals(Object other) {
        // Labels are compared with CharSequence equals, so a String and a StringBuilder holding
        // the same text count as different.
        if(this != other) {
        if(!(other instanceof TransposeLabel)) {
            return false;
        } else {
            TransposeLabel otherLabel = (TransposeLabel)other;
            if(!Objects.equals(this.label, otherLabel.label)) {
                return false;
            } else {
                return this.value == otherLabel.value;
            }
        }
    } else {
        return true;
    }
}

    @Override
    public final int hashCode() {
        // Needs a non-null label. For example, label "+2" with value 2 gives "+2".hashCode() * 31
        // + 2.
        return this.label.hashCode() * 31 + Integer.hashCode(this.value);
    }

    @Override
    public final String toString() {
        CharSequence label = this.label;
        int value = this.value;
        // For example, label "+2" with value 2 prints TransposeLabel(label=+2, value=2).
        return "TransposeLabel(label=" + label + ", value=" + value + ")";
    }
}
