package app.device.select;

import android.content.Context;

import com.github.salomonbrys.kotson.GsonBuilderKt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.evsavia.configuration2.model.Device;

import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import kotlin.text.Charsets;

/**
 * Decodes a {@link String} to a list of {@link Device}s
 * instance using {@link Gson}.
 */
public final class DeviceJsonLoader {
    /**
     * Shared stateless instance; parseDevices also obtains its Gson through it.
     */
    public static final DeviceJsonLoader INSTANCE = new DeviceJsonLoader();

    private DeviceJsonLoader() {}

    /**
     * Helper function to read a JSON file from the asset folder
     * content.
     *
     * This calls reads the file completly and closes the stream afterwards.
     *
     * @param context Context instance
     * @param filename Name of the asset file
     * @return Contets of the specified asset file
     */
    private String readAssetText(Context context, String filename) {
        // Any failure while opening or reading the asset, IOException included, is rethrown
        // unchecked, so callers need no throws clause but still see it.
        try {
            InputStream inputStream = context.getAssets().open(filename);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // Bytes are always decoded as UTF-8, whatever the platform default charset is.
            return new String(buffer, Charsets.UTF_8);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Load devices into a list of {@link Device} objects.
     * This function assumes that the data is in JSON format
     * and represents an array of device data.
     *
     * @param context Context instance
     * @param filename Filename representing the {@link String}
     *                 with devices JSON.
     * @return A list of devices parsed from the JSON file.
     */
    public final List<Device> loadDevices(Context context, String filename) {
        // Asset read errors propagate unchecked from here; content that is not valid JSON fails
        // inside Gson.
        return this.parseDevices(readAssetText(context, filename));
    }

    /**
     * Parse JSON string to a list of {@link Device} objects
     *
     * @param jsonText {@link String} with the JSON content
     * @return List of parsed {@link Device} elements.
     */
    public final List<Device> parseDevices(String jsonText) {
        // A new Gson is built on every call; nothing is cached between calls.
        Gson gson = INSTANCE.createGson();
        Type type = (new DeviceListType()).getType();
        Type rawType;
        if (type instanceof ParameterizedType && GsonBuilderKt.isWildcard((ParameterizedType)type)) {
            rawType = ((ParameterizedType)type).getRawType();
        } else {
            rawType = GsonBuilderKt.removeTypeWildcards(type);
        }

        // The result is cast to List<Device> without any check on its elements.
        return gson.fromJson(jsonText, rawType);
    }

    /**
     * Gets Gson instance for JSON decoding.
     *
     * @return a new {@link Gson} instance
     */
    public final Gson createGson() {
        // Default builder settings: no custom adapters, naming policy or null handling.
        return new GsonBuilder().create();
    }

    /**
     * Rethrows the given throwable without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the original throwable leaves unchanged, checked or not. The
        // return type only lets callers write throw sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }
}
