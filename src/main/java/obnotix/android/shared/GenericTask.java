/*
 * Abstract Runnable base that holds one value, set at construction, for subclasses' run methods to
 * use.
 */
package obnotix.android.shared;

public abstract class GenericTask<T> implements Runnable {

	protected T value;

	public GenericTask(T value) {
		super();
		this.value = value;
	}
}
