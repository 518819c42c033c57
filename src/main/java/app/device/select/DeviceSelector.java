/*
 * Single-method contract: select returns the chosen item of type T.
 */
package app.device.select;

public interface DeviceSelector<T> {
    T select();
}
