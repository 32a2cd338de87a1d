/*
 * Wraps the class to be used as the main activity in a value object whose equality, hash and text
 * all depend on that one class.
 */
package obnotix.android.shared.minipiano.di;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivitySetting {
    private final Class<?> mainActivityClass;

    /**
     * A null class is rejected here, so hashCode never has to handle null.
     */
    public MainActivitySetting(Class<?> mainActivityClass) {
        Intrinsics.checkNotNullParameter(mainActivityClass, "");
        this.mainActivityClass = mainActivityClass;
    }

    public final Class<?> getMainActivityClass() {
        return this.mainActivityClass;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MainActivitySetting)) {
            return false;
        }
        MainActivitySetting mainActivitySetting = (MainActivitySetting) other;
        // Class does not override equals, so this compares the two classes by identity.
        if (!Intrinsics.areEqual(this.mainActivityClass, mainActivitySetting.mainActivityClass)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.mainActivityClass.hashCode();
    }

    @Override
    public final String toString() {
        return "MainActivitySetting(mainActivityClass=" + this.mainActivityClass + ')';
    }
}
