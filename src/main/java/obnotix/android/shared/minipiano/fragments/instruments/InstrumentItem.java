/*
 * A plain mutable holder with public fields and no constructor; id starts at 0 and both strings
 * start as null until assigned.
 */
package obnotix.android.shared.minipiano.fragments.instruments;

/**
 * One row of the instrument list: the instrument id (addon index or program number), its name and
 * the name of its group.
 */
public final class InstrumentItem {
    public int id;
    public String name;
    public String group;
}
