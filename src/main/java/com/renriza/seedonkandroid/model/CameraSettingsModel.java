package com.renriza.seedonkandroid.model;

/**
 * One row of the camera settings list: a headline, an optional description (the current value)
 * and the row type, "slider" or "text", which picks the row layout in CameraSettingsAdapter.
 */
public class CameraSettingsModel {

    private String mHeadLine;
    private String mDescription;
    private String mType;

    public String getHeadLine() {
        return mHeadLine;
    }

    public void setHeadLine(String headLine) {
        mHeadLine = headLine;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}
