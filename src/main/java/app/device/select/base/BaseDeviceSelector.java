/*
 * Picks one device configuration from a list for a target manufacturer and model, where a name
 * matches when one of its comma-separated entries equals the target, ignoring case. select() uses
 * findDefault when nothing matches. Otherwise selectByApi returns the first match with a legacy
 * API entry, and failing that, selectWithFallback merges findPreferred's result with
 * findDefault's. Subclasses supply this policy through the DeviceChooser hooks.
 */
package app.device.select.base;

import io.evsavia.configuration2.model.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public abstract class BaseDeviceSelector<Data extends Device> implements DeviceChooser<Data, Data> {
    private final List<Data> deviceConf;
    private final String manufacturer;
    private final String model;

    @SuppressWarnings("unchecked")
    public BaseDeviceSelector(List<? extends Data> configurations, int api, String manufacturerDevice, String modelDevice) {
        // The cast is unchecked and the caller's list is stored without copying, so later changes
        // to that list show in getDevices and in every match scan.
        this.deviceConf = (List<Data>) configurations;
        this.manufacturer = manufacturerDevice;
        this.model = modelDevice;
    }

    @Override
    public Data select() {
        if (hasMatch())
            return selectByApi();
        else
            return findDefault();
    }

    public Data selectByApi() {
        List<Data> preferOthers = new ArrayList<>();
        for (Data device : getMatchingDevices()) {
            if (isLegacyApi(device.getApi())) {
                preferOthers.add(device);
            }
        }
        if (!preferOthers.isEmpty()) {
            return preferOthers.get(0);
        }
        return selectWithFallback();
    }

    public Data selectWithFallback() {
        Data deviceOtherApi = findPreferred();
        // This runs even when a preferred device was found, so an exception from findDefault still
        // propagates.
        Data deviceDef = findDefault();
        if (deviceOtherApi != null) {
            return merge(deviceOtherApi, deviceDef);
        }
        return deviceDef;
    }

    // true if any separator-delimited entry of res equals filter, ignoring case
    public final boolean manufacturerMatches(String res, String filter) {
        String lowerRes = res.toLowerCase();
        String lowerFilter = filter.toLowerCase();
        // A limit of -1 keeps trailing empty entries. For res "X,Y" and filter "y" the entries are
        // "x" and "y", so this returns true. A null argument throws NullPointerException.
        for (String part : Pattern.compile(Splitter.INSTANCE.getSeparator()).split(lowerRes, -1)) {
            if (part.equals(lowerFilter)) {
                return true;
            }
        }
        return false;
    }

    // true if any separator-delimited entry of res equals filter, ignoring case
    public final boolean modelMatches(String res, String filter) {
        String lowerRes = res.toLowerCase();
        String lowerFilter = filter.toLowerCase();
        for (String part : Pattern.compile(Splitter.INSTANCE.getSeparator()).split(lowerRes, -1)) {
            if (part.equals(lowerFilter)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMatch() {
        for (Data device : deviceConf) {
            // This is the same predicate as getMatchingDevices, so select takes selectByApi
            // exactly when that list would be non-empty; change both together.
            if (manufacturerMatches(device.getManufacturer(), manufacturer)
                    && modelMatches(device.getModel(), model)) {
                return true;
            }
        }
        return false;
    }

    public final List<Data> getDevices() {
        return deviceConf;
    }

    public List<Data> getMatchingDevices() {
        List<Data> matching = new ArrayList<>();
        for (Data device : deviceConf) {
            if (manufacturerMatches(device.getManufacturer(), manufacturer)
                    && modelMatches(device.getModel(), model)) {
                matching.add(device);
            }
        }
        return matching;
    }

    /**
     * Compares one entry of an API list with a level as numbers, so "9" is below 23 and "100"
     * above it; an entry that is no number is compared as text and raises no parse error.
     */
    public static int compareApi(String part, int level) {
        Integer number = StringsKt.toIntOrNull(part);
        // toIntOrNull does not trim, so an entry " 21" is compared as text: a space sorts before
        // "2", the result is negative, and the entry counts as below the level.
        return number != null ? Integer.compare(number, level) : part.compareTo(String.valueOf(level));
    }

    public static final class Splitter {
        private static final String separator = ",";
        public static final Splitter INSTANCE = new Splitter();

        private Splitter() {}

        public final String getSeparator() {
            return separator;
        }
    }
}
