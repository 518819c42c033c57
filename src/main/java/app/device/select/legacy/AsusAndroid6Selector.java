/*
 * Keeps every LegacyApiSelector rule and swaps only the default entry; the factory builds it only
 * for API level 23.
 */
package app.device.select.legacy;

import io.evsavia.configuration2.model.Device;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Selector specialized for Asus devices with API level of 23.
 *
 * Same as base except specific defaults.
 *
 * @see LegacyApiSelector
 */
public class AsusAndroid6Selector extends LegacyApiSelector {

    public AsusAndroid6Selector(
            List<Device> data,
            int apiLevel,
            String manufacturer,
            String model) {
        super(data, apiLevel, manufacturer, model);
    }

    @Override
    public Device findDefault() {
        Iterator<Device> iterator = this.getDevices().iterator();

        Device candidate;
        // hasNext is checked before each next, so an empty list throws this exception with its own
        // message.
        do {
            if (!iterator.hasNext()) {
                throw (new NoSuchElementException("Collection contains no element matching the predicate."));
            }

            // For entries [x, y, z] where only y matches, the loop stops at y and returns it.
            candidate = iterator.next();
        } while(!this.manufacturerMatches(candidate.getManufacturer(), "asus_android_6"));

        return candidate;
    }
}
