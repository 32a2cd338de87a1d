/*
 * Empty is one shared object, while each KeyTargetSingle is a new instance with identity equality,
 * so compare targets by type and index.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer

/**
 * Which sampler slot a touched key plays: Empty plays both slots (layered), KeyTargetSingle only
 * the slot at its index.
 */
sealed class KeyTarget {
    object Empty : KeyTarget()

    class KeyTargetSingle(val index: Int) : KeyTarget()
}
