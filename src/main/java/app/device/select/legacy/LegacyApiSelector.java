package app.device.select.legacy;

import app.device.select.base.BaseDeviceSelector;

import io.evsavia.configuration2.model.Device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

/**
 * Default selector: its default entry is the "android_6_7_8_a"
 * configuration and it prefers matching devices with an API entry below 23.
 *
 * @see BaseDeviceSelector
 */
public class LegacyApiSelector extends BaseDeviceSelector<Device> {
    /**
     * Returns true if any entry of the API list is 23 or above.
     */
    @Override
    public boolean isLegacyApi(String apiBand) {
        // Each part is compared with 23 by compareApi, so a non-numeric part never raises
        // NumberFormatException.
        Pattern pattern = Pattern.compile(BaseDeviceSelector.Splitter.INSTANCE.getSeparator());
        List<String> parts = StringsKt.split(apiBand, pattern, 0);
        for (String part : parts) {
            if (compareApi(part, 23) >= 0) {
                return true;
            }
        }
        // Reached when no part qualifies, and that includes an empty API list string.
        return false;
    }

    /**
     * Always returns deviceDef; deviceOtherApi is never the result in this selector.
     */
    @Override
    public Device merge(Device deviceOtherApi, Device deviceDef) {
        pickDevice(deviceOtherApi, deviceDef);
        return deviceDef;
    }

    public Device pickDevice(Device deviceOtherApi, Device deviceDef) {
        return deviceDef;
    }

    @Override
    public Device findDefault() {
        // Linear scan in data order for the first entry whose manufacturer matches the
        // "android_6_7_8_a" key; earlier entries win ties. Empty data, or data without that key,
        // throws NoSuchElementException.
        Iterator<Device> iterator = this.getDevices().iterator();

        Device candidate;
        do {
            if (!iterator.hasNext()) {
                throw (new NoSuchElementException("Collection contains no element matching the predicate."));
            }

            candidate = iterator.next();
        } while(!this.manufacturerMatches(candidate.getManufacturer(), "android_6_7_8_a"));

        return candidate;
    }

    @Override
    public Device findPreferred() {
        // Only devices that already matched are filtered, and their order is kept in lowerApiDevices.
        Iterable<Device> matchingDevices = this.getMatchingDevices();
        List<Device> lowerApiDevices = new ArrayList<>();
        Iterator<Device> iterator = matchingDevices.iterator();

        // Keeps the matching devices that list an API entry below 23.
        while(iterator.hasNext()) {
            Device device = iterator.next();
            Pattern pattern = Pattern.compile(BaseDeviceSelector.Splitter.INSTANCE.getSeparator());
            boolean hasLowerApi = false;
            for (String part : StringsKt.split(device.getApi(), pattern, 0)) {
                if (compareApi(part, 23) < 0) {
                    hasLowerApi = true;
                    break;
                }
            }
            if (hasLowerApi) {
                lowerApiDevices.add(device);
            }
        }

        return kotlin.collections.CollectionsKt.firstOrNull(lowerApiDevices);
    }

    /**
     * All arguments go to BaseDeviceSelector unchanged.
     */
    public LegacyApiSelector(
            List<Device> data,
            int apiLevel,
            String manufacturer,
            String model) {
        super(data, apiLevel, manufacturer, model);
    }
}
