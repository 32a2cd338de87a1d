/*
 * Wraps a platform MIDI device of type T with product, manufacturer and name texts and an int id,
 * all fixed at construction. Subclasses reach the platform object through getNativeDevice and may
 * override prepare. Equality needs the same subclass, id, name and platform object, while the hash
 * uses only class, id and name. Equal devices therefore always share a hash.
 */
package obnotix.android.shared.minipiano.device;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A MIDI input device as the app lists it: display texts, an id and the platform object it wraps.
 * Devices are equal by value, so a fresh wrapper of the same platform device matches the one in
 * use.
 */
public abstract class ConnectableDevice<T> {

  private final String product;
  private final String manufacturer;
  private final String name;
  private final int id;
  private final T nativeDevice;

  public ConnectableDevice(@NonNull String product, @NonNull String manufacturer, @NonNull String name, int id, @NonNull T nativeDevice) {
    this.product = product;
    this.manufacturer = manufacturer;
    this.name = name;
    this.id = id;
    this.nativeDevice = nativeDevice;
  }

  @NonNull
  public String getProduct() {
    return product;
  }

  @NonNull
  public String getManufacturer() {
    return manufacturer;
  }

  @NonNull
  public String getName() {
    return name;
  }

  public int getId() {
    return id;
  }

  @NonNull
  protected final T getNativeDevice() {
    return nativeDevice;
  }

  /** Called before each connect; nothing to get ready by default. */
  public void prepare() {
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass is compared rather than instanceof, so two different subclasses wrapping the same
    // device are never equal.
    if (o == null || o.getClass() != getClass()) return false;
    ConnectableDevice<?> other = (ConnectableDevice<?>) o;
    return id == other.id && name.equals(other.name) && nativeDevice.equals(other.nativeDevice);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass(), id, name);
  }

  @NonNull
  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + id + ", " + name + ")";
  }
}
