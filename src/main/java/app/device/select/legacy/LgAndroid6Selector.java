/*
 * Legacy selector whose default entry is looked up by its own manufacturer key; the factory builds
 * it at level 23.
 */
package app.device.select.legacy;

import io.evsavia.configuration2.model.Device;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Selector specialized for LG devices.
 *
 * @see LegacyApiSelector
 */
public class LgAndroid6Selector extends LegacyApiSelector {
    public LgAndroid6Selector(List<Device> data, int apiLevel, String manufacturer, String model) {
        super(data, apiLevel, manufacturer, model);
    }

    @Override
    public Device findDefault() {
        // List order decides: the earliest entry whose manufacturer matches is returned.
        Iterator<Device> iterator = this.getDevices().iterator();

        Device candidate;
        do {
            if (!iterator.hasNext()) {
                // Raised for an empty list or when no entry matches, instead of returning null.
                throw (new NoSuchElementException("Collection contains no element matching the predicate."));
            }

            candidate = iterator.next();
        } while(!this.manufacturerMatches(candidate.getManufacturer(), "LG_Android_6"));

        return candidate;
    }
}
