/*
 * Applies ApiLevelSelector's API policy with its own default. findDefault returns the earliest
 * configuration in the full list whose comma-separated manufacturer entries include the literal
 * name, ignoring case, and otherwise throws NoSuchElementException.
 */
package app.device.select.modern;

import io.evsavia.configuration2.model.Device;

import java.util.List;
import java.util.NoSuchElementException;

public class LgSelector extends ApiLevelSelector {
    public LgSelector(List<Device> data, int api, String manufacturer, String model) {
        super(data, api, manufacturer, model);
    }

    @Override
    public Device findDefault() {
        for (Device device : getDevices()) {
            if (manufacturerMatches(device.getManufacturer(), "LG_Android_4_5_6")) {
                return device;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
