/*
 * Sends setup requests to a camera and routes each reply back to the listener that asked for it.
 * Every public request method creates a random key and stores the listener and its API type under
 * that key in the CallbackManager singleton. It then calls HttpRequestManager.callApi with the
 * same key, passing itself as the response handler. The key comes back in onResponseReceived,
 * which removes the entry, parses the body and calls the success or failure method on the
 * listener's own interface. The request methods that send a body first turn a model object into a
 * Gson JsonObject.
 */
package com.renriza.seedonkandroid.setup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renriza.seedonkandroid.listener.HttpResponseListener;
import com.renriza.seedonkandroid.listener.RestApiResponseListener;
import com.renriza.seedonkandroid.model.API;
import com.renriza.seedonkandroid.util.GsonUtils;

import java.util.UUID;

public class SetupManager implements HttpResponseListener{

    //get Wifi list from camera (HttpRequestManager)
    public void retrieveWifiList(onWifiListRetrievalListener listener){
        // A fresh UUID per request keeps concurrent requests of the same type apart. The callback
        // is stored before callApi, so the entry already exists whenever onResponseReceived runs
        // for this key.
        String key = generateKey();
        CallbackManager.getInstance().putCallback(key, new CallbackInfo(API.SETUP_VISIBLE_WIFI, listener));
        HttpRequestManager.callApi(key, API.SETUP_VISIBLE_WIFI, null, RequestMethod.GET, this);
    }

    //get Device Check info from camera (HttpRequestManager)
    public void retrieveDeviceCheck(onDeviceCheckRetrievalListener listener){
        String key = generateKey();
        CallbackManager.getInstance().putCallback(key, new CallbackInfo(API.SETUP_CHECK, listener));
        HttpRequestManager.callApi(key, API.SETUP_CHECK, null, RequestMethod.GET, this);
    }

    //get Device Info from camera (HttpRequestManager)
    public void retrieveDeviceInfo(onDeviceInfoRetrievalListener listener){
        String key = generateKey();
        CallbackManager.getInstance().putCallback(key, new CallbackInfo(API.SETUP_INFO, listener));
        HttpRequestManager.callApi(key, API.SETUP_INFO, null, RequestMethod.GET, this);
    }

    //put device alias name into camera (HttpRequestManager)
    public void postCameraName(Setup model, onCameraNamePostListener listener){
        String key = generateKey();
        CallbackManager.getInstance().putCallback(key, new CallbackInfo(API.SETUP_DEVICE_SETTINGS, listener));
        // The model is serialized with the shared Gson instance and then parsed back into a
        // JsonObject, because callApi takes a JsonObject body. Which fields appear depends on how
        // GsonUtils configures that Gson.
        String json = GsonUtils.getGson().toJson(model);
        JsonObject eventJsonObject = new JsonParser().parse(json).getAsJsonObject();
        HttpRequestManager.callApi(key, API.SETUP_DEVICE_SETTINGS, eventJsonObject, RequestMethod.PUT, this);
    }

    //put SSID name and password to camera (HttpRequestManager)
    public void postSSIDAndPassword(Setup model, onPostSSIDAndPasswordListener listener){
        String key = generateKey();
        CallbackManager.getInstance().putCallback(key, new CallbackInfo(API.SETUP_DEVICE_WIFI, listener));
        String json = GsonUtils.getGson().toJson(model);
        JsonObject eventJsonObject = new JsonParser().parse(json).getAsJsonObject();
        HttpRequestManager.callApi(key, API.SETUP_DEVICE_WIFI, eventJsonObject, RequestMethod.PUT, this);
    }

    //put SSID name and password to camera (HttpRequestManager)
    public void postSSIDAndPassword(WepSetup model, onPostSSIDAndPasswordListener listener){
        String key = generateKey();
        CallbackManager.getInstance().putCallback(key, new CallbackInfo(API.SETUP_DEVICE_WIFI, listener));
        String json = GsonUtils.getGson().toJson(model);
        JsonObject eventJsonObject = new JsonParser().parse(json).getAsJsonObject();
        HttpRequestManager.callApi(key, API.SETUP_DEVICE_WIFI, eventJsonObject, RequestMethod.PUT, this);
    }

    //post login request (HttpRequestManager)
    public void doLogin(Setup model, onDoLoginListener listener){
        String key = generateKey();
        CallbackManager.getInstance().putCallback(key, new CallbackInfo(API.SETUP_OWNER_DO_LOGIN, listener));
        String json = GsonUtils.getGson().toJson(model);
        JsonObject eventJsonObject = new JsonParser().parse(json).getAsJsonObject();
        HttpRequestManager.callApi(key, API.SETUP_OWNER_DO_LOGIN, eventJsonObject, RequestMethod.POST, this);
    }

    //post create account request (HttpRequestManager)
    public void createAccount(Setup model, onCreateAccountListener listener){
        String key = generateKey();
        CallbackManager.getInstance().putCallback(key, new CallbackInfo(API.SETUP_OWNER_DO_CREATE, listener));
        String json = GsonUtils.getGson().toJson(model);
        JsonObject eventJsonObject = new JsonParser().parse(json).getAsJsonObject();
        HttpRequestManager.callApi(key, API.SETUP_OWNER_DO_CREATE, eventJsonObject, RequestMethod.POST, this);
    }

    //override http Response listener and dispatch the camera response to the registered listener (HttpRequestManager)
    @Override
    public void onResponseReceived(String key, int responseCode, String contentAsString) {
        // Removing the entry consumes it, so a key is dispatched at most once. A second response
        // for the same key finds null and is dropped.
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(key);

        // If there is no body, the key is unknown, or the stored type or listener is null, the
        // response is dropped and no listener method is called, not even a failure method.
        if(null != contentAsString  && null != callbackInfo && null != callbackInfo.getCallbackType() && null != callbackInfo.getCallback()) {
            // The body is parsed as a CameraResponse for every type. This is the object passed to
            // the failure callbacks and to the success callbacks that carry a CameraResponse.
            CameraResponse cameraResponse = GsonUtils.getGson().fromJson(contentAsString, CameraResponse.class);
            // Each cast below depends on the pairing made at registration. For example, SETUP_INFO
            // is always stored with an onDeviceInfoRetrievalListener; pairing a type with a
            // different listener would throw ClassCastException here.
            switch(callbackInfo.getCallbackType()){
                case SETUP_DEVICE_SETTINGS:
                    // Only exactly 200 counts as success. A 201 or 204 goes to the failed
                    // callback.
                    if(responseCode == 200){
                        ((onCameraNamePostListener)callbackInfo.getCallback()).onCameraNamePostSucceeded(cameraResponse);
                    } else {
                        ((onCameraNamePostListener)callbackInfo.getCallback()).onCameraNamePostFailed(cameraResponse);
                    }
                    break;
                case SETUP_OWNER_DO_CREATE:
                    if(responseCode == 200){
                        ((onCreateAccountListener)callbackInfo.getCallback()).onCameraCreateAccountSucceeded(cameraResponse);
                    } else {
                        ((onCreateAccountListener)callbackInfo.getCallback()).onCameraCreateAccountFailed(cameraResponse);
                    }
                    break;
                case SETUP_OWNER_DO_LOGIN:
                    if(responseCode == 200){
                        ((onDoLoginListener)callbackInfo.getCallback()).onDoLoginSucceeded(cameraResponse);
                    } else {
                        ((onDoLoginListener)callbackInfo.getCallback()).onDoLoginFailed(cameraResponse);
                    }
                    break;
                case SETUP_DEVICE_WIFI:
                    if(responseCode == 200){
                        ((onPostSSIDAndPasswordListener)callbackInfo.getCallback()).onPostSSIDAndPasswordSucceeded(cameraResponse);
                    } else {
                        ((onPostSSIDAndPasswordListener)callbackInfo.getCallback()).onPostSSIDAndPasswordFailed(cameraResponse);
                    }
                    break;
                case SETUP_CHECK:
                    if(responseCode == 200){
                        ((onDeviceCheckRetrievalListener)callbackInfo.getCallback()).onDeviceCheckRetrievalSucceeded(cameraResponse);
                    } else {
                        ((onDeviceCheckRetrievalListener)callbackInfo.getCallback()).onDeviceCheckRetrievalFailed();
                    }
                    break;
                case SETUP_INFO:
                    if(responseCode == 200){
                        // On success the same body is parsed a second time, as SetupInfo rather
                        // than CameraResponse. The cameraResponse parsed above is then used only
                        // on failure.
                        SetupInfo setupinfo = GsonUtils.getGson().fromJson(contentAsString, SetupInfo.class);
                        ((onDeviceInfoRetrievalListener)callbackInfo.getCallback()).onDeviceInfoRetrievalSucceeded(setupinfo);
                    } else {
                        ((onDeviceInfoRetrievalListener)callbackInfo.getCallback()).onDeviceInfoRetrievalFailed(cameraResponse);
                    }
                    break;
                case SETUP_VISIBLE_WIFI:
                    if(responseCode == 200){
                        // The success body is read as a SetupVisibleWifi, with the current network
                        // and the visible list. A failure gets no payload.
                        SetupVisibleWifi setupvisiblewifi = GsonUtils.getGson().fromJson(contentAsString, SetupVisibleWifi.class);
                        ((onWifiListRetrievalListener)callbackInfo.getCallback()).onWifiListRetrievalSucceeded(setupvisiblewifi);
                    } else {
                        ((onWifiListRetrievalListener)callbackInfo.getCallback()).onWifiListRetrievalFailed();
                    }
                    break;
                // API types that no method in this class registers fall through and are ignored.
                default:
                    break;
            }
        }
    }

    // define RestApiResponseListener for all setup services (SetupManager)
    public static interface onWifiListRetrievalListener extends RestApiResponseListener {
        public void onWifiListRetrievalSucceeded(SetupVisibleWifi wifiList);
        public void onWifiListRetrievalFailed();
    }

    public static interface onDeviceCheckRetrievalListener extends RestApiResponseListener {
        public void onDeviceCheckRetrievalSucceeded(CameraResponse cameraResponse);
        public void onDeviceCheckRetrievalFailed();
    }

    public static interface onDeviceInfoRetrievalListener extends RestApiResponseListener {
        public void onDeviceInfoRetrievalSucceeded(SetupInfo setupInfo);
        public void onDeviceInfoRetrievalFailed(CameraResponse cameraResponse);
    }

    public static interface onCameraNamePostListener extends RestApiResponseListener{
        public void onCameraNamePostSucceeded(CameraResponse cameraResponse);
        public void onCameraNamePostFailed(CameraResponse cameraResponse);
    }

    public static interface onCreateAccountListener extends RestApiResponseListener{
        public void onCameraCreateAccountSucceeded(CameraResponse cameraResponse);
        public void onCameraCreateAccountFailed(CameraResponse cameraResponse);
    }

    public static interface onDoLoginListener extends RestApiResponseListener {
        public void onDoLoginSucceeded(CameraResponse cameraResponse);
        public void onDoLoginFailed(CameraResponse cameraResponse);
    }

    public static interface onPostSSIDAndPasswordListener extends RestApiResponseListener {
        public void onPostSSIDAndPasswordSucceeded(CameraResponse cameraResponse);
        public void onPostSSIDAndPasswordFailed(CameraResponse cameraResponse);
    }

    /**
     * Produces the random UUID string used as the CallbackManager key for one request.
     */
    private String generateKey(){
        return UUID.randomUUID().toString();
    }
}
