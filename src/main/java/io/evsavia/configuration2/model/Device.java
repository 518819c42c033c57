/*
 * A plain data holder for one device profile, with getters and no setters. Its fields only get
 * values through reflection, and the initializers here are what any key missing from the data
 * leaves behind.
 */
package io.evsavia.configuration2.model;

/**
 * One entry of the bundled device list, read by Gson. Manufacturer, model and api are comma
 * separated lists; a number left out (-1) or an empty string leaves that setting unchanged.
 */
public class Device {
    private String title = "";
    private String manufacturer = "";
    private String model = "";
    private String api = "";
    private String formatFile = "";
    /**
     * The number settings use -1 as their "not set" value, and the strings use ""; callers must
     * check for these before applying a setting.
     */
    private int audioSourceInc = -1;
    private int audioSourceOut = -1;
    private int pauseBeforeRecInc = -1;
    private int pauseBeforeRecOut = -1;
    private String qualityAac = "";
    private String qualityWav = "";

    /**
     * Gson calls an explicit no-argument constructor, so the field initializers run and an absent
     * key stays "" or -1 rather than null or 0.
     */
    public Device() {
    }

    public String getTitle() {
        return title;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getApi() {
        return api;
    }

    public String getFormatFile() {
        return formatFile;
    }

    public int getAudioSourceInc() {
        return audioSourceInc;
    }

    public int getAudioSourceOut() {
        return audioSourceOut;
    }

    public int getPauseBeforeRecInc() {
        return pauseBeforeRecInc;
    }

    public int getPauseBeforeRecOut() {
        return pauseBeforeRecOut;
    }

    public String getQualityAac() {
        return qualityAac;
    }

    public String getQualityWav() {
        return qualityWav;
    }
}
