/*
 * One call sets both slots together, so an implementation always receives the pair at once.
 */
package obnotix.android.shared.minipiano.fragments

/**
 * A keyboard that plays the two instruments (sampler slots 0 and 1) it is given.
 */
interface InstrumentKeyboard {
    fun setInstruments(primary: Int, secondary: Int)
}
