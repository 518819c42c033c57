package app.device.select;

import app.device.select.base.BaseDeviceSelector;

import app.device.select.legacy.AndroidApi10Selector;
import app.device.select.legacy.AsusAndroid6Selector;
import app.device.select.legacy.Android678bSelector;
import app.device.select.legacy.HuaweiAndroid67Selector;
import app.device.select.legacy.HuaweiAndroid8Selector;
import app.device.select.legacy.LegacyApiSelector;
import app.device.select.legacy.LgAndroid6Selector;
import app.device.select.legacy.MotorolaAndroid56Selector;
import app.device.select.legacy.OnePlusAndroid718Selector;
import app.device.select.legacy.WikoAndroid56Selector;

import app.device.select.modern.ApiLevelSelector;
import app.device.select.modern.AsusSelector;
import app.device.select.modern.HtcSelector;
import app.device.select.modern.HuaweiSelector;
import app.device.select.modern.LenovoSelector;
import app.device.select.modern.LgSelector;
import app.device.select.modern.MicromaxSelector;
import app.device.select.modern.SamsungSelector;
import app.device.select.modern.SonySelector;
import app.device.select.modern.WikoSelector;
import app.device.select.modern.WileyfoxSelector;
import app.device.select.modern.ZopoSelector;
import app.device.select.modern.ZteSelector;

import app.device.match.DeviceMatchUtils;

import io.evsavia.configuration2.model.Device;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import kotlin.ranges.IntRange;

/**
 * Selector factory creating a proper {@link DeviceSelector} for the given data
 * based on the API version on the device and manufacturer.
 */
public final class DeviceSelectorFactory {
    /**
     * Stateless singleton; every create method builds a new selector on each call and keeps no
     * reference to it.
     */
    public static final DeviceSelectorFactory INSTANCE = new DeviceSelectorFactory();
    /**
     * Closed on both ends: 0 and 22 are inside, while 23 and any negative level are outside. Most
     * create methods use it as their lower band.
     */
    private static final IntRange API_RANGE = new IntRange(0, 22);

    /**
     * Private so INSTANCE stays the only instance.
     */
    private DeviceSelectorFactory() {
    }

    /**
     * Creates the selector used when no manufacturer specific rule applies:
     * API level 29 and later get {@link AndroidApi10Selector}, levels 0 to 22
     * {@link ApiLevelSelector} and all others {@link LegacyApiSelector}.
     *
     * @param data data to select device from
     * @param apiLevel API build number
     * @param manufacturer Manufacturer name to query the data table by.
     * @param model Model/device name
     * @return A device selector for the given API and manufacturer specifications
     */
    public DeviceSelector<Device> createForModernApi(
            List<Device> data,
            int apiLevel,
            String manufacturer,
            String model) {
        // Tested first, so levels from 29 up never reach the range test. Example: 30 gives
        // AndroidApi10Selector, 22 gives ApiLevelSelector, and 23 to 28 or a negative level give
        // LegacyApiSelector.
        if (29 <= apiLevel) {
            return new AndroidApi10Selector(data, apiLevel, manufacturer, model);
        } else if (API_RANGE.contains(apiLevel)) {
            return new ApiLevelSelector(data, apiLevel, manufacturer, model);
        } else {
            return new LegacyApiSelector(data, apiLevel, manufacturer, model);
        }
    }

    /**
     * Creates a device selector for the on-device API level and
     * the manufacturer.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturer Manufacturer name
     * @param model Model/device name
     * @return selector created for the given API level and manufacturer
     */
    public DeviceSelector<Device> createForManufacturer(
            List<Device> data,
            int apiLevel,
            String manufacturer,
            String model
    ) {
        // When isCommonApiLevel accepts the level, the manufacturer is never inspected. Otherwise
        // the predicates run in the listed order and the first one that matches decides, so a name
        // accepted by two predicates takes the earlier branch. A name no predicate accepts falls
        // back to createForModernApi. The branch reached through isHuawei throws
        // NoSuchAlgorithmException for levels outside 0 to 26. Adding a manufacturer means
        // inserting a predicate before the final fallback.
        return DeviceMatchUtils.isCommonApiLevel(apiLevel) ? createForModernApi(data, apiLevel, manufacturer, model) :
                (DeviceMatchUtils.isSamsung(manufacturer) ? createForSamsung(data, apiLevel, manufacturer, model) :
                        (DeviceMatchUtils.isSony(manufacturer) ? createForSony(data, apiLevel, manufacturer, model) :
                                (DeviceMatchUtils.isHtc(manufacturer) ? createForHtc(data, apiLevel, manufacturer, model) :
                                        (DeviceMatchUtils.isHuawei(manufacturer) ? createForHuawei(data, apiLevel, manufacturer, model) :
                                                (DeviceMatchUtils.isOnePlus(manufacturer) ? createForOnePlus(data, apiLevel, manufacturer, model) :
                                                        (DeviceMatchUtils.isAsus(manufacturer) ? createForAsus(data, apiLevel, manufacturer, model) :
                                                                (DeviceMatchUtils.isLenovo(manufacturer) ? createForLenovo(data, apiLevel, manufacturer, model) :
                                                                        (DeviceMatchUtils.isLg(manufacturer) ? createForLg(data, apiLevel, manufacturer, model) :
                                                                                (DeviceMatchUtils.isMicromax(manufacturer) ? createForMicromax(data, apiLevel, manufacturer, model) :
                                                                                        (DeviceMatchUtils.isMotorola(manufacturer) ? createForMotorola(data, apiLevel, manufacturer, model) :
                                                                                                (DeviceMatchUtils.isWiko(manufacturer) ? createForWiko(data, apiLevel, manufacturer, model) :
                                                                                                        (DeviceMatchUtils.isWileyfox(manufacturer) ? createForWileyfox(data, apiLevel, manufacturer, model) :
                                                                                                                (DeviceMatchUtils.isZopo(manufacturer) ? createForZopo(data, apiLevel, manufacturer, model) :
                                                                                                                        (DeviceMatchUtils.isZte(manufacturer) ? createForZte(data, apiLevel, manufacturer, model) :
                                                                                                                                createForModernApi(data, apiLevel, manufacturer, model)))))))))))))));
    }

    /**
     * Levels 0 to 22 get {@link AsusSelector}, level 23 gets
     * {@link AsusAndroid6Selector}, all others {@link LegacyApiSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForAsus(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // The range test runs first, so the equality check only sees levels outside 0 to 22.
        // Example: 22 gives AsusSelector, 23 gives AsusAndroid6Selector, and 24 or -1 give
        // LegacyApiSelector.
        return DeviceSelectorFactory.API_RANGE.contains(apiLevel) ?
                        new AsusSelector(data, apiLevel, manufacturerDevice, model) :
                        apiLevel == 23 ?
                                new AsusAndroid6Selector(data, apiLevel, manufacturerDevice, model) :
                                new LegacyApiSelector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link HtcSelector}, all others {@link LegacyApiSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForHtc(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // Example: 21 gives HtcSelector. Level 23, every level from 29 up and negatives all get
        // LegacyApiSelector, never AndroidApi10Selector.
        return API_RANGE.contains(apiLevel) ? new HtcSelector(data, apiLevel, manufacturerDevice, model) : new LegacyApiSelector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link HuaweiSelector}, 23 to 25
     * {@link HuaweiAndroid67Selector} and 26 {@link HuaweiAndroid8Selector};
     * any other level throws {@link NoSuchAlgorithmException}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForHuawei(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // Declared as the base type so that each branch can assign a different subclass.
        BaseDeviceSelector<Device> selector;
        if (API_RANGE.contains(apiLevel)) {
            selector = new HuaweiSelector(data, apiLevel, manufacturerDevice, model);
        } else if (23 <= apiLevel && 25 >= apiLevel) {
            selector = new HuaweiAndroid67Selector(data, apiLevel, manufacturerDevice, model);
        } else {
            // Past 25 only exactly 26 is accepted. 27 and above, and negative levels, throw.
            // NoSuchAlgorithmException is checked and is raised through sneakyThrow. It is not a
            // RuntimeException, so a caller catching only RuntimeException will not intercept it.
            if (apiLevel != 26) {
                throw sneakyThrow(new NoSuchAlgorithmException());
            }

            selector = new HuaweiAndroid8Selector(data, apiLevel, manufacturerDevice, model);
        }

        return selector;
    }

    /**
     * Levels 0 to 22 get {@link LenovoSelector}, all others {@link LegacyApiSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForLenovo(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // Example: 0 to 22 gives LenovoSelector. 23 and above, including 29 and up, and negative
        // levels give LegacyApiSelector.
        return API_RANGE.contains(apiLevel) ? new LenovoSelector(data, apiLevel, manufacturerDevice, model) : new LegacyApiSelector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link LgSelector}, level 23 gets
     * {@link LgAndroid6Selector}, all others {@link LegacyApiSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForLg(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // Only exactly 23 gets LgAndroid6Selector. 24 and above and negative levels fall to
        // LegacyApiSelector.
        return API_RANGE.contains(apiLevel) ? new LgSelector(data, apiLevel, manufacturerDevice, model) : (apiLevel == 23 ? new LgAndroid6Selector(data, apiLevel, manufacturerDevice, model) : new LegacyApiSelector(data, apiLevel, manufacturerDevice, model));
    }

    /**
     * Levels 0 to 23 get {@link MicromaxSelector}, all others {@link LegacyApiSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForMicromax(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // The band here is written out instead of using API_RANGE and reaches 23 inclusive. 23
        // therefore gives MicromaxSelector, and only 24 and up or negatives give
        // LegacyApiSelector.
        return 0 <= apiLevel && 23 >= apiLevel ? new MicromaxSelector(data, apiLevel, manufacturerDevice, model) : new LegacyApiSelector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link ApiLevelSelector}, all others
     * {@link MotorolaAndroid56Selector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForMotorola(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // There is no LegacyApiSelector fallback here. Every level outside 0 to 22, negatives and
        // 29 and up included, gets MotorolaAndroid56Selector.
        return API_RANGE.contains(apiLevel) ? new ApiLevelSelector(data, apiLevel, manufacturerDevice, model) : new MotorolaAndroid56Selector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link ApiLevelSelector}, 23 and 24
     * {@link LegacyApiSelector}, all others {@link OnePlusAndroid718Selector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForOnePlus(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // Three bands: 0 to 22 gives ApiLevelSelector, 23 and 24 give LegacyApiSelector, and
        // everything else gives OnePlusAndroid718Selector. That includes 25 and above and negative
        // levels.
        return API_RANGE.contains(apiLevel) ? new ApiLevelSelector(data, apiLevel, manufacturerDevice, model) : (23 <= apiLevel && 24 >= apiLevel ? new LegacyApiSelector(data, apiLevel, manufacturerDevice, model) : new OnePlusAndroid718Selector(data, apiLevel, manufacturerDevice, model));
    }

    /**
     * Levels 0 to 22 get {@link SamsungSelector}, all others
     * {@link Android678bSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForSamsung(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // Every level outside 0 to 22, negatives included, gets Android678bSelector;
        // LegacyApiSelector is never returned.
        return API_RANGE.contains(apiLevel)
                ? new SamsungSelector(data, apiLevel, manufacturerDevice, model)
                : new Android678bSelector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link SonySelector}, all others {@link LegacyApiSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForSony(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // 0 to 22 gives SonySelector; every other level, including 29 and up, gives
        // LegacyApiSelector.
        return API_RANGE.contains(apiLevel) ? new SonySelector(data, apiLevel, manufacturerDevice, model) : new LegacyApiSelector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link WikoSelector}, all others
     * {@link WikoAndroid56Selector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForWiko(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // Outside 0 to 22 the result is always WikoAndroid56Selector, with no LegacyApiSelector
        // fallback.
        return API_RANGE.contains(apiLevel) ? new WikoSelector(data, apiLevel, manufacturerDevice, model) : new WikoAndroid56Selector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link WileyfoxSelector}, all others {@link LegacyApiSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForWileyfox(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // 0 to 22 gives WileyfoxSelector; every other level gives LegacyApiSelector.
        return API_RANGE.contains(apiLevel) ? new WileyfoxSelector(data, apiLevel, manufacturerDevice, model) : new LegacyApiSelector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link ZopoSelector}, all others {@link LegacyApiSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForZopo(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // 0 to 22 gives ZopoSelector; every other level gives LegacyApiSelector.
        return API_RANGE.contains(apiLevel) ? new ZopoSelector(data, apiLevel, manufacturerDevice, model) : new LegacyApiSelector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Levels 0 to 22 get {@link ZteSelector}, all others {@link LegacyApiSelector}.
     *
     * @param data List of devices to consider in find
     * @param apiLevel the on-device API level
     * @param manufacturerDevice Manufacturer plus possible device/version specification
     * @param model Model/device name
     * @return selector created for the given API version
     */
    public DeviceSelector<Device> createForZte(
            List<Device> data,
            int apiLevel,
            String manufacturerDevice,
            String model) {
        // 0 to 22 gives ZteSelector; every other level gives LegacyApiSelector.
        return API_RANGE.contains(apiLevel) ? new ZteSelector(data, apiLevel, manufacturerDevice, model) : new LegacyApiSelector(data, apiLevel, manufacturerDevice, model);
    }

    /**
     * Rethrows the given throwable without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so the checked exception passed in is thrown as is. The
        // RuntimeException return type exists only for throw sneakyThrow(...) call sites.
        throw (T) thrown;
    }
}
