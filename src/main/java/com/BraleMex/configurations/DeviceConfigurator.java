/*
 * Plugs Settings2 into the DeviceConfigManager base. applyDevice passes a found Device on to
 * ConfigurationApplier, and the configured flag is read and written in one of two settings, chosen
 * by API level.
 */
package com.BraleMex.configurations;

import android.content.Context;
import android.os.Build;

import app.device.select.config.DeviceConfigManager;

import com.BraleMex.logic.Settings2;

import io.evsavia.configuration2.model.Device;

import kotlin.jvm.internal.Intrinsics;

/**
 * Configurator for the device.
 */
public final class DeviceConfigurator extends DeviceConfigManager {
    private final Settings2 settings;

    public DeviceConfigurator(Settings2 settings, Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(settings, "settings");
        Intrinsics.checkNotNullParameter(context, "context");
        this.settings = settings;
    }

    @Override
    public void applyDevice(Device device) {
        Intrinsics.checkNotNullParameter(device, "config");
        ConfigurationApplier.applyDevice(settings, device);
    }

    @Override
    public boolean isConfigured() {
        // API 29 and above keeps its own flag, so a value stored by setConfigured under an older
        // level is not seen by isConfigured on 29 or later.
        return Build.VERSION.SDK_INT >= 29
                ? settings.isAutoConfigurationQ()
                : settings.isAutoConfiguration();
    }

    @Override
    public void setConfigured(boolean configured) {
        if (Build.VERSION.SDK_INT >= 29) {
            settings.setAutoConfigurationQ(configured);
        } else {
            settings.setAutoConfiguration(configured);
        }
    }
}
