/*
 * Sets the API policy for device selection with a boundary of 23. A configuration whose API list
 * has any entry below 23 is legacy, and findPreferred returns the first matching configuration
 * with any entry at or above 23. merge always hands back the default, so when selectByApi finds no
 * legacy match the result is the default configuration, even if a preferred one exists.
 * findDefault searches the whole list, not just the matches, for the first configuration whose
 * manufacturer entries include the fixed default name, and throws NoSuchElementException when none
 * does.
 */
package app.device.select.modern;

import io.evsavia.configuration2.model.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import app.device.select.base.BaseDeviceSelector;

public class ApiLevelSelector extends BaseDeviceSelector<Device> {
    private static final int policyBoundary = 23;

    public ApiLevelSelector(List<Device> data, int api, String manufacturer, String model) {
        super(data, api, manufacturer, model);
    }

    // API entries are compared against the boundary level by compareApi
    @Override
    public boolean isLegacyApi(String api) {
        for (String part : Pattern.compile(Splitter.INSTANCE.getSeparator()).split(api, -1)) {
            // Entries are compared as numbers: "21" and "9" are legacy, while "100" is not. One
            // low entry is enough.
            if (compareApi(part, policyBoundary) < 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Device merge(Device deviceOtherApi, Device deviceDef) {
        // preferDefault is consulted, but the default device is always returned
        preferDefault(deviceOtherApi, deviceDef);
        return deviceDef;
    }

    public Device preferDefault(Device deviceOtherApi, Device deviceDef) {
        return deviceDef;
    }

    @Override
    public Device findPreferred() {
        List<Device> preferOthers = new ArrayList<>();
        // Reached through selectByApi, this runs only when no matching device has an entry below
        // the boundary. Since every split yields at least one entry, each match then passes and
        // the first match is returned.
        for (Device device : getMatchingDevices()) {
            boolean atLeastBoundary = false;
            for (String part : Pattern.compile(Splitter.INSTANCE.getSeparator()).split(device.getApi(), -1)) {
                if (compareApi(part, policyBoundary) >= 0) {
                    atLeastBoundary = true;
                    break;
                }
            }
            if (atLeastBoundary) {
                preferOthers.add(device);
            }
        }
        if (!preferOthers.isEmpty()) {
            return preferOthers.get(0);
        }
        return null;
    }

    @Override
    public Device findDefault() {
        for (Device device : getDevices()) {
            if (manufacturerMatches(device.getManufacturer(), "android_4_5")) {
                return device;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
