/*
 * Shared helper for changing camera controls on a Device. It edits the first light setting, the
 * speaker settings or the timezone in place, then sends the whole device through
 * DevicesManager.updateDevice. It also posts log-entry events through EventsManager. Because edits
 * land on the device's own settings objects before sending, status checks such as
 * isPlaybackEnabled reflect a change at once, whether or not the server accepts it. The instance
 * listens to both managers: update results are only logged, and a successful event post sets
 * CameraFilterData's reload-events flag.
 */
package com.renriza.seedonkandroid.model;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.Event;
import com.renriza.mobilesdk.EventsManager;
import com.renriza.mobilesdk.ISO8601DateFormat;
import com.renriza.mobilesdk.LightCapabilities;
import com.renriza.mobilesdk.LightSettings;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.Scheduler;
import com.renriza.mobilesdk.SpeakerSettings;

import java.util.Date;

public enum ControlsState implements DevicesManager.DeviceUpdateListener, EventsManager.OnEventsPostListener {
    SHARED_INSTANCE;

    private LightSettings mLightSettings;
    private SpeakerSettings mSpeakerSettings;
    private static final String TAG = ControlsState.class.getSimpleName();

    /**
     * Turn on the light
     *
     * @param device
     *            : Current device
     */
    public void turnLightOn(Device device) {
        // The light settings list must be non-empty, because only entry 0 is changed. This uses
        // PROGRAM with program ON rather than SwitchState.ON; isBrightnessEnabled counts both as
        // on.
        if (device != null) {
            mLightSettings = device.getSettings().getLightsSettings().get(0);
            mLightSettings.setSwitchState(LightCapabilities.SwitchState.PROGRAM);
            mLightSettings.setProgram(LightCapabilities.Program.ON);
            DevicesManager.getInstance().updateDevice(device, this);
            LogUtils.println(TAG, "turing Light on");
        }

    }

    /**
     * Turn off the light
     *
     * @param device
     *            : Current device
     */

    public void turnLightOff(Device device) {

        // Mirrors turnLightOn with program OFF, so the switch state stays PROGRAM and the light
        // reads as off.
        if (device != null) {
            mLightSettings = device.getSettings().getLightsSettings().get(0);
            mLightSettings.setSwitchState(LightCapabilities.SwitchState.PROGRAM);
            mLightSettings.setProgram(LightCapabilities.Program.OFF);
            DevicesManager.getInstance().updateDevice(device, this);
             LogUtils.println(TAG, "turning Light off");
        }
    }

    /**
     * To get the current brightness state
     *
     * @param device
     *            : Current device
     * @return : Bright state
     */
    public boolean isBrightnessEnabled(Device device) {

        // The device must be non-null. The light is on when the switch is ON, or when it is
        // PROGRAM with program ON; PROGRAM with OFF gives false. A null or empty list also gives
        // false.
        boolean isBrightnessOn = false;
        if (device.getSettings().getLightsSettings() != null) {
            if (device.getSettings().getLightsSettings().size() != 0) {

                mLightSettings = device.getSettings().getLightsSettings().get(0);
                isBrightnessOn = (mLightSettings.getSwitchState() == LightCapabilities.SwitchState.PROGRAM && mLightSettings.getProgram() == LightCapabilities.Program.ON)
                        || mLightSettings.getSwitchState() == LightCapabilities.SwitchState.ON;
            }
        }

        return isBrightnessOn;
    }

    /**
     * To start the light timer
     *
     * @param time
     *            : Duration of the timer
     * @param device
     *            : Current device
     */
    public void startLightTimer(Device device, String time) {
        if (device != null) {
            // Reuses the light's existing Scheduler and marks it as one single run starting "now".
            // The time string is passed through unchanged as the duration.
            mLightSettings = device.getSettings().getLightsSettings().get(0);
            Scheduler lightSchedular = mLightSettings.getSchedule();
            lightSchedular.setStartTime("now");
            lightSchedular.setStatus(Scheduler.Status.SINGLE_RUN);
            lightSchedular.setDuration(time);
            mLightSettings.setSchedule(lightSchedular);
            DevicesManager.getInstance().updateDevice(device, this);
            LogUtils.println(TAG, "time in 00:00:00 : " + time);
        }

    }

    /**
     * To play the white noise on device
     *
     * @param device
     *            : Current device
     */
    public void startPlayback(Device device) {

        if (device != null) {
            // Always picks the first track in the capability list, so that list must be non-empty.
            // The track and PLAY are set before the one update, so both go out together.
            String playbackTrack = device.getCapabilities().getSpeakerCapabilities().getPlaybackTrackList().get(0).getId();
            mSpeakerSettings = device.getSettings().getSpeakerSettings();
            mSpeakerSettings.setPlaybackTrack(playbackTrack);
            mSpeakerSettings.setPlaybackStatus(SpeakerSettings.PlaybackStatus.PLAY);
            DevicesManager.getInstance().updateDevice(device, this);
            LogUtils.println(TAG, "playBack Started");
        }

    }

    /**
     * To Stop the white noise on device
     *
     * @param device
     *            : Current device
     */
    public void stopPlayback(Device device) {

        if (device != null) {
            // Only the status changes; the chosen track and the sleep timer are left as they are.
            mSpeakerSettings = device.getSettings().getSpeakerSettings();
            mSpeakerSettings.setPlaybackStatus(SpeakerSettings.PlaybackStatus.STOP);
            DevicesManager.getInstance().updateDevice(device, this);
            LogUtils.println(TAG, "playBack Stopped");
        }

    }

    /**
     * Get current playback status
     *
     * @param device
     *            : Current Device
     * @return : playback status is on or off
     */
    public boolean isPlaybackEnabled(Device device) {

        // The device must be non-null. Only PLAY counts as on, and missing speaker settings give
        // false.
        boolean isPlayBackOn = false;
        if (device.getSettings().getSpeakerSettings() != null) {
            mSpeakerSettings = device.getSettings().getSpeakerSettings();
            if (mSpeakerSettings.getPlaybackStatus() == SpeakerSettings.PlaybackStatus.PLAY) {
                isPlayBackOn = true;
            }
        }

        return isPlayBackOn;
    }

    /**
     * To start the White noise timer
     *
     * @param time
     *            : Duration of the timer
     * @param device
     *            : Current Device
     */

    public void startWhitenoiseTimer(Device device, String time) {
        if (device != null) {
            // Follows the same pattern as the light timer, on the playback sleep timer. Playback
            // status is not touched, so the timer can be set whether or not audio is playing.
            mSpeakerSettings = device.getSettings().getSpeakerSettings();
            Scheduler whitenoiseScheduler = mSpeakerSettings.getPlaybackSleepTimer();
            whitenoiseScheduler.setStartTime("now");
            whitenoiseScheduler.setStatus(Scheduler.Status.SINGLE_RUN);
            whitenoiseScheduler.setDuration(time);
            mSpeakerSettings.setPlaybackSleepTimer(whitenoiseScheduler);
            DevicesManager.getInstance().updateDevice(device, this);
            LogUtils.println(TAG , "time in 00:00:00 : " + time);

        }
    }

    /**
     * time zone setter for camera
     *
     * @param device
     *            : Current device
     * @param zoneId
     *            : time zone Eg: "Asia/Kolkata"
     */
    public void setTimeZone(Device device, String zoneId) {

        if (device != null) {
            // The zone id is stored as given, with no check here, and sent with the rest of the
            // device.
            device.getSettings().setTimezone(zoneId);
            DevicesManager.getInstance().updateDevice(device, this);

        }
    }

    /**
     * To post a log entry event to the server
     *
     * @param category
     *            : Event category
     * @param code
     *            : Event code
     */

    public void postEventInfoToServer(String category, String code) {
        // Passes empty text, which the overload below treats as "no text".
        postEventInfoToServer(category, code, "");

    }

    /**
     * To post a log entry event to the server
     *
     * @param category
     *            : Event category
     * @param code
     *            : Event code
     * @param text
     *            : text to be log
     */

    public void postEventInfoToServer(String category, String code, String text) {

        // category, code and text must all be non-null. An empty category or code skips posting
        // with a log line. The start time is the current moment in ISO 8601.
        if (!category.isEmpty() && !code.isEmpty()) {
            Event event = new Event();
            event.setStartTime(ISO8601DateFormat.format(new Date()));

            event.setType(Event.Type.LOG_ENTRY);
            // values are created only when absent, so existing values on the event are kept.
            if (event.getValues() == null) {
                event.initValues();
            }

            event.getValues().setCategory(category);
            event.getValues().setCode(code);
            if (!text.isEmpty()) {
                event.getValues().setText(text);

            }
            EventsManager.init();
            final EventsManager eventsManager = EventsManager.getInstance();

            // The outcome returns to onEventPostSucceeded or onEventPostFailed below.
            eventsManager.postEventInfo(event, this);

        } else {
            LogUtils.println(TAG, " Cannot post log event, category and/or code is empty");
        }

    }

    @Override
    public void onDeviceUpdated(String deviceId) {
        LogUtils.println(TAG + " Device Successfully Updated, Device Id = " + deviceId);

    }

    @Override
    public void onDeviceUpdateFailed(int statusCode, ErrorResponse errorResponse) {
        LogUtils.println(TAG, "Device Update failed, Error response: " + errorResponse);
    }


    @Override
    public void onEventPostSucceeded() {
        // Sets the shared reload-events flag, which stays set until cleared through
        // CameraFilterData.
        CameraFilterData.SHARED_INSTANCE.setIsReloadEvents(true);
        LogUtils.println(TAG, " onEventPostSucceeded");
    }

    @Override
    public void onEventPostFailed() {
        LogUtils.println(TAG, " On Event post Failed");

    }
}
