/*
 * Abstract Runnable base that holds one Comparable key, set at construction, for subclasses to
 * use.
 */
package obnotix.android.shared;

public abstract class KeyedTask<T extends Comparable> implements Runnable {

    protected T key;

    public KeyedTask(T key) {
        super();
        this.key = key;
    }
}
