/*
 * Extends LegacyApiSelector, overriding only which entry serves as default; the factory uses it
 * for levels 23 to 25.
 */
package app.device.select.legacy;

import io.evsavia.configuration2.model.Device;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Selector specialized for Huawei devices.
 *
 * @see LegacyApiSelector
 */
public class HuaweiAndroid67Selector extends LegacyApiSelector {
    public HuaweiAndroid67Selector(List<Device> data, int apiLevel, String manufacturer, String model) {
        super(data, apiLevel, manufacturer, model);
    }

    @Override
    public Device findDefault() {
        Iterator<Device> iterator = this.getDevices().iterator();

        Device candidate;
        // The loop condition rejects each entry until manufacturerMatches accepts the key, so the
        // earliest match in list order wins.
        do {
            if (!iterator.hasNext()) {
                // No matching entry, including an empty list, ends in this exception.
                throw (new NoSuchElementException("Collection contains no element matching the predicate."));
            }

            candidate = iterator.next();
        } while(!this.manufacturerMatches(candidate.getManufacturer(), "huawei_Android_6_7"));

        return candidate;
    }
}
