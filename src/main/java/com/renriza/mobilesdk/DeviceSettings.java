/*
 * Groups a device's settings, parsed by Gson from the named JSON keys, into display name, time
 * zone and nested camera, audio, Wi-Fi extender, doorbell, light and sharing sections. clone
 * produces a deep copy of every nested section, so edits to the copy do not reach the original.
 * The display name and time zone setters ignore null and unchanged values. A real display name
 * change also marks the events screen for reload through MyStaticObject.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.util.MyStaticObject;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class DeviceSettings implements Cloneable {

    @SerializedName("displayName")
    @Expose
    private String displayName;
    @SerializedName("timeZone")
    @Expose
    private String timezone;
    @SerializedName("cam")
    @Expose
    private CamSettings camSettings;
    @SerializedName("mic")
    @Expose
    private MicSettings micSettings;
    @SerializedName("spk")
    @Expose
    private SpeakerSettings speakerSettings;
    @SerializedName("wifiExtend")
    @Expose
    private WifiExtenderSettings wifiExtenderSettings;
    @SerializedName("doorbell")
    @Expose
    private DoorbellSettings doorbellSettings;
    @SerializedName("lightList")
    @Expose
    private List<LightSettings> lightsSettings;
    @SerializedName("sharing")
    @Expose
    private Sharing sharing;

    /**
     * Starts from Object.clone and replaces each non-null nested section with its own clone; null
     * sections stay null. On CloneNotSupportedException, the trace is printed and null is
     * returned.
     */
    @Override
    protected DeviceSettings clone() {
        DeviceSettings newdeviceSettings = null;

        try {
            newdeviceSettings = (DeviceSettings)super.clone();
            if (newdeviceSettings != null) {
                if (camSettings != null) {
                    newdeviceSettings.camSettings = camSettings.clone();
                }
                if (micSettings != null) {
                    newdeviceSettings.micSettings = micSettings.clone();
                }
                if (speakerSettings != null) {
                    newdeviceSettings.speakerSettings = speakerSettings.clone();
                }
                if (wifiExtenderSettings != null) {
                    newdeviceSettings.wifiExtenderSettings = wifiExtenderSettings.clone();
                }
                if (doorbellSettings != null) {
                    newdeviceSettings.doorbellSettings = doorbellSettings.clone();
                }
                if (sharing != null) {
                    newdeviceSettings.sharing = sharing.clone();
                }

                if (lightsSettings != null) {
                    // Builds a new list and clones each light, so neither the list nor its
                    // elements are shared with the original.
                    newdeviceSettings.lightsSettings = new ArrayList<>();
                    for (LightSettings light : lightsSettings) {
                        newdeviceSettings.lightsSettings.add(light.clone());
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return newdeviceSettings;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        // Null never clears the name, and setting the same name again does not trigger the reload
        // flag.
        if (displayName != null && !displayName.equals(this.displayName)) {
            this.displayName = displayName;

            // Set only after the field has changed, so the reload flag reflects a real rename.
            MyStaticObject.setNeedToReloadEventsFragment(true);
        }
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        // As in setDisplayName, null is ignored, but no reload is flagged on change.
        if (timezone != null && !timezone.equals(this.timezone)) {
            this.timezone = timezone;
        }
    }

    public CamSettings getCamSettings() {
        return camSettings;
    }

    /**
     * Package-private, so only this package can replace the camera section; outside callers edit
     * it through the returned CamSettings.
     */
    void setCamSettings(CamSettings camSettings) {
        this.camSettings = camSettings;
    }

    public DoorbellSettings getDoorbellSettings() {
        return doorbellSettings;
    }

    /**
     * Returns the list held in the field, not a copy, so changes made through it change these
     * settings.
     */
    public List<LightSettings> getLightsSettings() {
        return lightsSettings;
    }

    public MicSettings getMicSettings() {
        return micSettings;
    }

    public SpeakerSettings getSpeakerSettings() {
        return speakerSettings;
    }

    public WifiExtenderSettings getWifiExtenderSettings() {
        return wifiExtenderSettings;
    }

    public Sharing getSharing() {
        return sharing;
    }

    void setSharing(Sharing sharing) {
        this.sharing = sharing;
    }
}
