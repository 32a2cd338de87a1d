/*
 * Adapts a Kotlin function to a LiveData Observer; because of the raw types, any value, null
 * included, is passed on unchecked, and the function's result is dropped.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/**
 * LiveData observer that hands each value to a function.
 */
public final class FunctionObserver implements Observer {
    private final Function1 function;

    public FunctionObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final void onChanged(Object value) {
        function.invoke(value);
    }
}
