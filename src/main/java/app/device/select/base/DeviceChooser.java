/*
 * Hooks a selector supplies: the legacy-API test, the preferred and default lookups, and the merge
 * of the two.
 */
package app.device.select.base;

import app.device.select.DeviceSelector;

public interface DeviceChooser<Data, Result> extends DeviceSelector<Result> {
    boolean isLegacyApi(String api);

    Result findPreferred();

    Result findDefault();

    Result merge(Result deviceCandidate, Result deviceDefault);
}
