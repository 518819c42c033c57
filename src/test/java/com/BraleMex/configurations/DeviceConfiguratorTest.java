/*
 * Checks how device configuration picks a preset from API level, manufacturer and model, and how
 * applying a preset changes the settings. titleFor queries findDevice directly and compares only
 * the title of the chosen entry. configure writes the preset into Settings2, and the test screen
 * reaches the same lookup from typed fields. Each test gets a new Settings2 and configurator on
 * the application context.
 */
package com.BraleMex.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.widget.EditText;

import com.BraleMex.logic.Settings2;
import com.CRFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.NoSuchAlgorithmException;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfiguratorTest {
    private Settings2 settings;
    private DeviceConfigurator configurator;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        settings = new Settings2(context);
        configurator = new DeviceConfigurator(settings, context);
    }

    private String titleFor(int api, String manufacturer, String model) {
        // Only the title is compared, so two presets with the same title would not be told apart
        // here.
        return configurator.findDevice(api, manufacturer, model).getTitle();
    }

    @Test
    public void configureAppliesTheChosenDeviceOnce() {
        // Robolectric runs API 35 on an unlisted device: the list's Android 10 default applies
        configurator.configure(false);
        // The preset expected for this run: WAV files, source 7 for both directions, a pause of 1
        // and a 16000 Hz sample rate.
        assertEquals("wav", settings.getFileType());
        assertEquals(7, settings.getAudioSourceInc());
        assertEquals(7, settings.getAudioSourceOut());
        assertEquals(1, settings.getValPauseBeforeRecordInc());
        assertEquals(16000, settings.getSampleRate());
        // The first call sets the configured flag; the next call leaves a later user change alone.
        assertTrue(settings.isAutoConfigurationQ());

        settings.setFileType("amr");
        // A second call keeps the user's AMR choice rather than writing the preset again.
        configurator.configure(false);
        assertEquals("amr", settings.getFileType());
    }

    @Test
    public void testScreenShowsTheTitleOfTheDeviceFoundForTypedValues() {
        ConfigurationsTestActivity activity = Robolectric.setupActivity(ConfigurationsTestActivity.class);
        // A blank API level marks its field instead of ending the screen.
        activity.findViewById(R.id.configure2).performClick();
        // The field's error is the API hint text, and the screen stays open for another try.
        assertEquals(activity.getString(R.string.device_api_hint), ((EditText) activity.findViewById(R.id.api)).getError().toString());
        ((EditText) activity.findViewById(R.id.api)).setText("24");
        ((EditText) activity.findViewById(R.id.manufacturer)).setText("samsung");
        ((EditText) activity.findViewById(R.id.model)).setText("SM-G930F");
        activity.findViewById(R.id.configure2).performClick();
        // With all three fields filled, the title of the entry found comes back as a toast.
        assertEquals("Samsung Galaxy S7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListedModelOutsideItsApiBandGetsTheDefaultItMergesWith() {
        // S7 lists API 24 and 26 only: at 21 it is the preferred entry, and the merge keeps the default
        assertEquals("Samsung Android 4-5", titleFor(21, "samsung", "SM-G930F"));
    }

    @Test
    public void unlistedDevicesGetTheDefaultOfTheirApiBandAndManufacturer() {
        // Each row is an API level, a manufacturer and the expected title. The model is always
        // "unknown", so no listed model matches and only the API band and the manufacturer decide.
        // For example, level 30 gets the Android 10 and later default, while levels 21 and 24 for
        // the same manufacturer fall into different bands.
        Object[][] cases = {
                {30, "samsung", "Android 10 and later"},
                {27, "HUAWEI", "Android 6-8 (a)"},
                {21, "Nokia", "Android 4-5"},
                {24, "Nokia", "Android 6-8 (a)"},
                {21, "samsung", "Samsung Android 4-5"},
                {24, "samsung", "Android 6-8 (b)"},
                {21, "Sony", "Sony Android 4-5"},
                {24, "Sony", "Android 6-8 (a)"},
                {21, "HTC", "HTC Android 5"},
                {21, "HUAWEI", "Huawei Android 4-5"},
                {25, "HUAWEI", "Huawei Android 6-7"},
                {26, "HUAWEI", "Huawei Android 8"},
                {24, "OnePlus", "Android 6-8 (a)"},
                {25, "OnePlus", "OnePlus Android 7.1-8"},
                {21, "asus", "Asus Android 5"},
                {23, "asus", "Asus Android 6"},
                {21, "LENOVO", "Lenovo Android 5"},
                {21, "LGE", "LG Android 4-6"},
                {23, "LGE", "LG Android 6"},
                {23, "Micromax", "Micromax Canvas Android 4-6"},
                {24, "motorola", "Motorola Android 5-6"},
                {24, "WIKO", "Wiko Android 5-6"},
                {21, "Wileyfox", "Wileyfox Android 5"},
                {21, "ZOPO", "Zopo Android 4"},
                {21, "ZTE", "ZTE Android 5"},
        };
        for (Object[] c : cases) {
            // The message names the API level and manufacturer, so a failing row identifies
            // itself.
            assertEquals(c[0] + " " + c[1], c[2], titleFor((Integer) c[0], (String) c[1], "unknown"));
        }
        try {
            titleFor(-1, "HUAWEI", "unknown");
            // fail throws an AssertionError, which is an Error and not an Exception, so the catch
            // below does not swallow a missing exception.
            fail("a Huawei level outside 0 to 26 has no selector");
        } catch (Exception e) {
            // An out-of-range level is reported as a NoSuchAlgorithmException.
            assertTrue(e instanceof NoSuchAlgorithmException);
        }
    }
}
