/*
 * Camera view model with a single private stream URL field.
 */
package com.renriza.seedonkandroid.model;

/**
 * Camera View Model
 */
public class CameraViewModel {

    private String mCameraStringStreamUrl;

    public CameraViewModel() {

    }

}
