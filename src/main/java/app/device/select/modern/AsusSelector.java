/*
 * Keeps the API policy of ApiLevelSelector and changes only the default. findDefault returns the
 * first configuration in the whole list whose comma-separated manufacturer entries include the
 * literal name, ignoring case, and throws NoSuchElementException when none does.
 */
package app.device.select.modern;

import io.evsavia.configuration2.model.Device;

import java.util.List;
import java.util.NoSuchElementException;

public class AsusSelector extends ApiLevelSelector {
    public AsusSelector(List<Device> data, int api, String manufacturer, String model) {
        super(data, api, manufacturer, model);
    }

    @Override
    public Device findDefault() {
        for (Device device : getDevices()) {
            if (manufacturerMatches(device.getManufacturer(), "asus_android_5")) {
                return device;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
