package com.renriza.mobilesdk;

public interface Device {

    /** PTZ motor/camera type */
    enum PTZType {
        /** This device does not support PTZ */
        INVALID(0),
        PTZ_1(1),
        PTZ_2(2),
        PTZ_3(3),
        PTZ_4(4),
        PTZ(5),
        PT_ONLY(6),
        MICRO_STEP(7),
        MICRO_STEP_ROI(8);

        private final int value;

        /**
         * These numeric codes are what getValue() exposes. PTZType has no reverse lookup here.
         */
        PTZType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Rotation of camera image */
    enum Rotation {
        /** No rotation */
        REGULAR(1),
        MIRROR(2),
        UPSIDE_DOWN_MIRROR(3),
        UPSIDE_DOWN(4);

        private final int value;

        Rotation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code not listed maps to REGULAR instead of failing, so an unknown value can't be
         * told apart from 1.
         */
        public static Rotation fromValue(int value) {
            for (Rotation r : Rotation.values()) {
                if (r.getValue() == value) {
                    return r;
                }
            }

            return REGULAR;
        }
    }

    /**
     * getValue() is the code passed to the decoder; CheckVideoDecoderPerformance opens it with
     * H264, that is 3.
     */
    enum Codec {
        /** Not yet determined codec */
        UNKNOWN(-1),
        MPEG4(1),
        MJPEG(2),
        /** h.264 codec */
        H264(3);

        private final int value;

        Codec(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum MicStatus {
        /** The mic is turned off */
        OFF(0),
        /** The mic is turned on */
        ON(1);

        private final int value;

        MicStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Infrared settings */
    enum IRMode {
        /** Invalid IR mode */
        NONE(-1),
        /** Off */
        OFF(0),
        /** On */
        ON(1),
        /** Automatic */
        AUTO(2);

        private final int value;

        IRMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown code maps to NONE, the same result CamSettings gives for an absent value.
         */
        public static IRMode fromValue(int code) {
            for (IRMode mode : IRMode.values()) {
                if (mode.getValue() == code) {
                    return mode;
                }
            }

            return NONE;
        }
    }

    /** Firmware update status of the device */
    enum FirmwareStatusType {
        /** Invalid status indicating the status is unknown */
        FIRMWARE_STATUS_UNKNOWN,
        /** The current firmware installed on the camera is up to date */
        FIRMWARE_STATUS_UP_TO_DATE,
        /** The current firmware installed on the camera is out of date */
        FIRMWARE_STATUS_OUT_OF_DATE
    }

    /**
     * Indicates if the Device object has initial device settings parsed (is loaded)
     * @return true if the settings are loaded
     */
    boolean isDeviceInfoParsed();

    /**
     * Triggers the flag to say the device is loaded after settings have been parsed
     */
    void setDeviceInfoParsed();

    boolean isDevicePrivate();
    void setDevicePrivate(boolean devicePrivate);

    String getDeviceId();
    String getDeviceAlias();

    boolean isAutoDonk();
    boolean isAPCam();
    boolean isBambino();

    /**
     * Returns true if this is a friend device.
     *
     * @return true if device is owned by a friend
     */
    boolean isFriendDevice();

    /**
     * Returns true if this is my device.
     *
     * @return true if device is owned by this user
     */
    boolean isMyDevice();

    FirmwareStatusType getFirmwareStatus();

    /** Returns the model name for the device */
    String getModelName();

    /** Returns the brand name for the device */
    String getBrandName();

    /** Returns the status object for the device */
    DeviceStatus getStatus();

    /** Returns the settings object for the device */
    DeviceSettings getSettings();

    /** Returns the network object for the device */
    DeviceNetwork getNetwork();

    /** Returns the hardware object for the device */
    DeviceHardware getHardware();

    /** Returns capabilities object for a device */
    DeviceCapabilities getCapabilities();

    /** Returns the IMUser object */
    IMUser getIMUser();

    /** Returns the firmware version of any new firmware available for the device */
    String getNewFirmwareVersion();

    /**
     * Returns true if a new firmware update is available.
     * @return true if firmware update is available.
     */
    boolean isNewFirmwareAvailable();

    /** Returns the PTZ type of the camera model */
    PTZType getPTZType();

    /**
     * Shares the device with the given user.
     */
    void share(String emailId);

    /**
     * Removes sharing of the device for the given user.
     */
    void unshare(String emailId);
}
