package app.device.select.legacy;

import app.device.select.base.BaseDeviceSelector;

import io.evsavia.configuration2.model.Device;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

/**
 * Selector used for API level 29 (Android 10) and later.
 */
public class AndroidApi10Selector extends BaseDeviceSelector<Device> {

    public AndroidApi10Selector(List<Device> data, int apiLevel, String manufacturer, String model) {
        super(data, apiLevel, manufacturer, model);
    }

    /**
     * Returns true if any entry of the API list is 29 or above.
     */
    @Override
    public boolean isLegacyApi(String apiBand) {
        // Same rule as LegacyApiSelector with 29 as the threshold. Parts are compared with 29 by
        // compareApi, so non-numeric parts raise no parse error.
        Pattern pattern = Pattern.compile(BaseDeviceSelector.Splitter.INSTANCE.getSeparator());
        List<String> parts = StringsKt.split(apiBand, pattern, 0);
        for (String part : parts) {
            if (compareApi(part, 29) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns deviceDef; deviceOtherApi is never the result.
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
        // Returns the first entry, in data order, matching "android_10_after". It throws
        // NoSuchElementException when the data has none, empty data included.
        Iterator<Device> iterator = this.getDevices().iterator();

        Device candidate;
        do {
            if (!iterator.hasNext()) {
                throw (new NoSuchElementException("Collection contains no element matching the predicate."));
            }

            candidate = iterator.next();
        } while(!this.manufacturerMatches(candidate.getManufacturer(), "android_10_after"));

        return candidate;
    }

    @Override
    public Device findPreferred() {
        // Preferred and default are the same entry here, so a missing "android_10_after" entry
        // makes this throw too.
        return this.findDefault();
    }
}
