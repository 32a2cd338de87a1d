package obnotix.android.shared;

public abstract class KeyedTask implements Runnable {

    protected Object key;

    /**
     * Requires a Comparable key but stores it as Object.
     */
    public KeyedTask(Comparable key) {
        super();
        this.key = key;
    }
}
