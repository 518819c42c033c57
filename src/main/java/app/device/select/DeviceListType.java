package app.device.select;

import com.google.gson.reflect.TypeToken;

import io.evsavia.configuration2.model.Device;

import java.util.List;

/**
 * Class providing the runtime type of a generic
 * {@link List} of {@link Device} objects.
 * Useful for parsing a JSON string to this type at runtime.
 */
public final class DeviceListType extends TypeToken<List<? extends Device>> {
    /**
     * Instances only serve to capture the List<? extends Device> type argument through getType();
     * the constructor is package-private.
     */
    DeviceListType() {}
}
