/*
 * Same legacy API rules as LegacyApiSelector; only the default entry differs, found by its own
 * manufacturer key.
 */
package app.device.select.legacy;

import io.evsavia.configuration2.model.Device;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Selector whose default entry is the "android_6_7_8_b" configuration.
 *
 * @see LegacyApiSelector
 */
public class Android678bSelector extends LegacyApiSelector {
    public Android678bSelector(
            List<Device> data,
            int apiLevel,
            String manufacturer,
            String model) {
        super(data, apiLevel, manufacturer, model);
    }

    @Override
    public Device findDefault() {
        // Scans in list order, so with several matching entries the first one is returned.
        Iterator<Device> iterator = this.getDevices().iterator();

        Device candidate;
        do {
            if (!iterator.hasNext()) {
                // Reached on an empty list or when no entry matches; the caller gets an exception,
                // never null.
                throw (new NoSuchElementException("Collection contains no element matching the predicate."));
            }

            candidate = iterator.next();
        } while(!this.manufacturerMatches(candidate.getManufacturer(), "android_6_7_8_b"));

        return candidate;
    }
}
