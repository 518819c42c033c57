/*
 * Shares the boundary-23 policy of ApiLevelSelector and changes only which configuration is the
 * default. That is the first in the whole list with the literal manufacturer entry, compared
 * case-insensitively; findDefault throws NoSuchElementException when none exists.
 */
package app.device.select.modern;

import io.evsavia.configuration2.model.Device;

import java.util.List;
import java.util.NoSuchElementException;

public class MicromaxSelector extends ApiLevelSelector {
    public MicromaxSelector(List<Device> data, int api, String manufacturer, String model) {
        super(data, api, manufacturer, model);
    }

    @Override
    public Device findDefault() {
        for (Device device : getDevices()) {
            if (manufacturerMatches(device.getManufacturer(), "Micromax_Canvas_Android_4_5_6")) {
                return device;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
