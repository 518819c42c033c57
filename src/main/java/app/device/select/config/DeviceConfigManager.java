/*
 * Resolves the device entry for the running phone. The JSON asset is loaded, a selector is built
 * for the manufacturer, and the selected device is handed to the subclass through applyDevice.
 * configure reads the configured flag first and sets it only after applyDevice returns, so an
 * exception while loading or selecting leaves the flag unset and the next call tries again.
 */
package app.device.select.config;

import android.content.Context;
import android.os.Build;

import app.device.select.DeviceJsonLoader;
import app.device.select.DeviceSelectorFactory;

import io.evsavia.configuration2.model.Device;

import java.util.List;

/**
 * Picks the recording settings of this device from the device list in the assets, once.
 * Subclasses store the settings and the configured flag.
 */
public abstract class DeviceConfigManager {
    /** Asset holding the device list (a JSON array of {@link Device}). */
    public static final String DEVICES_ASSET = "devices.json";

    private final Context context;

    public DeviceConfigManager(Context context) {
        this.context = context;
    }

    public abstract void applyDevice(Device device);

    public abstract boolean isConfigured();

    public abstract void setConfigured(boolean configured);

    /**
     * Applies the device chosen for this phone and marks it configured; does nothing once
     * configured. useFileCopier (true below API 29) is consumed by nothing here.
     */
    public void configure(boolean useFileCopier) {
        if (isConfigured()) {
            return;
        }
        applyDevice(findDevice(Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL));
        setConfigured(true);
    }

    public Device findDevice(int api, String manufacturer, String model) {
        // findDevice keeps nothing itself, so each call asks the loader again. It also accepts an
        // api, manufacturer and model other than the running phone's.
        List<Device> devices = DeviceJsonLoader.INSTANCE.loadDevices(context, DEVICES_ASSET);
        return DeviceSelectorFactory.INSTANCE.createForManufacturer(devices, api, manufacturer, model).select();
    }
}
