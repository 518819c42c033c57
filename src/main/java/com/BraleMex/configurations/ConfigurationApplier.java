/*
 * Copies a Device's fields into Settings2 one at a time, skipping any field whose value marks it
 * as unset so that the existing setting stays.
 */
package com.BraleMex.configurations;

import com.BraleMex.logic.Settings2;

import io.evsavia.configuration2.model.Device;

import kotlin.jvm.internal.Intrinsics;

/**
 * Applies a configuration to the settings.
 */
public final class ConfigurationApplier {

    /**
     * Applies the configuration to the settings.
     */
    public static final void applyDevice(Settings2 settings, Device config) {
        Intrinsics.checkNotNullParameter(settings, "settings");
        Intrinsics.checkNotNullParameter(config, "config");

        String fileFormat = config.getFormatFile();
        // A null or empty string means no value, so the stored file type is kept.
        if (!(fileFormat == null || fileFormat.length() == 0)) {
            settings.setFileType(fileFormat);
        }

        int audioSourceInc = config.getAudioSourceInc();
        // Values of -1 or less count as unset; 0 is a real value, so an audio source of 0 is
        // applied while -1 leaves the setting alone.
        if (audioSourceInc > -1) {
            settings.setAudioSourceInc(audioSourceInc);
        }

        int pauseBeforeRecInc = config.getPauseBeforeRecInc();
        if (pauseBeforeRecInc > -1) {
            settings.setValPauseBeforeRecordInc(pauseBeforeRecInc);
        }

        int audioSourceOut = config.getAudioSourceOut();
        if (audioSourceOut > -1) {
            settings.setAudioSourceOut(audioSourceOut);
        }

        int pauseBeforeRecOut = config.getPauseBeforeRecOut();
        if (pauseBeforeRecOut > -1) {
            settings.setValPauseBeforeRecordOut(pauseBeforeRecOut);
        }

        // The two quality strings follow the same null-or-empty rule as the file format.
        String qualityAac = config.getQualityAac();
        if (!(qualityAac == null || qualityAac.length() == 0)) {
            settings.setQualityAAC(qualityAac);
        }

        String qualityWav = config.getQualityWav();
        if (!(qualityWav == null || qualityWav.length() == 0)) {
            settings.setQualityWAV(qualityWav);
        }
    }
}
