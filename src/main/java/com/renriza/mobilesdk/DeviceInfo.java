/*
 * Holds one camera device's state and turns the device's key=value info string into typed
 * capability, settings, hardware, status and network objects. parseDeviceInfo reads each key with
 * MyStaticObject.getValueStr and writes the values into nested Gson JsonObject trees. Gson then
 * converts each tree into its model class, and the results are stored in the fields that the
 * getters return. Brand, model, firmware, direct-connect, night-light and lobby values are kept as
 * plain fields during the same parse. setIMUser links the IM account behind the device and seeds
 * its alias, display name, sharing and online status. The privacy and sharing methods send
 * pipe-delimited commands through ConnectionManager and then update that IMUser, so an IMUser must
 * be set before they are called.
 */
package com.renriza.mobilesdk;

import android.net.ParseException;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.im.ConnectionManager;
import com.renriza.util.MyStaticObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DeviceInfo implements Device, Cloneable {
	@Expose @SerializedName("id")
	private String deviceId;
	@Expose @SerializedName("alias")
	private String deviceAlias;
	@Expose @SerializedName("type")
	private String deviceType;
	@Expose @SerializedName("hw")
	private DeviceHardware hardware;
	@Expose @SerializedName("net")
	private DeviceNetwork network;
	@Expose @SerializedName("status")
	private DeviceStatus status;
	@Expose @SerializedName("cap")
	private DeviceCapabilities capabilities;
	@Expose @SerializedName("settings")
	private DeviceSettings settings = new DeviceSettings();
	private IMUser imUser;
	private boolean myDevice = false;
	private boolean friendDevice = false;
	private boolean deviceInfoParsed = false;
	/**
	 * Both start empty rather than null, so isBambino and isAPCam can be called before a parse.
	 * They are overwritten only when the CAM value splits into exactly two colon-separated parts.
	 */
	private String brandName = "", modelName = "";
	private boolean autoDonk = false;
	/**
	 * Set to true once a UIP value is read or a UPORT value parses as an integer. Nothing in this
	 * class sets it back to false.
	 */
	private boolean directConnect = false;
	/**
	 * Reset to UNKNOWN at the start of every parse and then set from the UP key.
	 */
	private FirmwareStatusType firmwareStatus;
	private String newFirmwareVersion;
	/**
	 * Holds the trimmed NLIGHTSTP time only while that time is still in the future; an expired or
	 * empty value becomes "".
	 */
	private String nightLightStop;		// This is the time when night light will be turned off.
	/**
	 * Follows the same rule as nightLightStop, using LBYSTP, and is only read when the LBY key is
	 * non-empty.
	 */
	private String lobbyStop;
	
	final Hashtable<String, String> properties = new Hashtable<String, String>();

	
	/**
	 * super.clone copies every field by reference, so hardware, network, status, capabilities,
	 * imUser and the properties table stay shared with the original. Only settings is swapped for
	 * the result of settings.clone(). If cloning is refused, the stack trace is printed and null
	 * is returned.
	 */
	@Override
	public DeviceInfo clone() {
		DeviceInfo deviceInfo = null;
		try {
			deviceInfo = (DeviceInfo)super.clone();
			if (deviceInfo != null && settings != null)
				deviceInfo.settings = settings.clone();
		}catch(CloneNotSupportedException e) {
			e.printStackTrace();
			deviceInfo = null;
		}
		
		return deviceInfo;
	}
	
	// Parse device info and build the device tree structure.
	void parseDeviceInfo(String sDevInfo, boolean bFromCache) {
		// Each key is read inside its own try block, so an exception for one key drops only that
		// key's properties and parsing goes on. deviceInfoParsed becomes true only if the whole
		// method reaches its end.
		firmwareStatus = FirmwareStatusType.FIRMWARE_STATUS_UNKNOWN;
		// Used only for comparisons: JsonObject.equals compares members, so equality with this
		// object means "has no members". Blocks that come out empty are left out of the final
		// tree.
		JsonObject emptyObj = new JsonObject();

		try{
			JsonObject capObj = new JsonObject();
			JsonObject camCapObj = new JsonObject();
			JsonObject spkCapObj = new JsonObject();
			JsonObject wifiExtendCapObj = new JsonObject();
			JsonObject motionServiceCapObj = new JsonObject();		// cap/cam/motionService
			JsonObject notificationCapObj = new JsonObject();		// cap/cam/motionService/notification

			JsonObject settingObj = new JsonObject();
			JsonObject camSettingObj = new JsonObject();
			JsonObject spkSettingObj = new JsonObject();
			JsonObject wifiExtendSettingObj = new JsonObject();
			JsonObject motionServiceSettingObj = new JsonObject();	// settings/cam/motionService
			JsonObject notificationSettingObj = new JsonObject();	// settings/cam/motionService/notification
			// The notification and wifiExtend setting blocks are attached up front, so they exist
			// in the settings tree even when no key fills them.
			motionServiceSettingObj.add("notification", notificationSettingObj);
			settingObj.add("wifiExtend", wifiExtendSettingObj);
			
			JsonObject hardwareObj = new JsonObject();
			JsonObject statusObj = new JsonObject();
			JsonObject netObj = new JsonObject();			// net/eth
			JsonObject ethObj = new JsonObject();
			// netObj only ever carries the eth block. All network keys below write into ethObj,
			// which ends up at net/eth.
			netObj.add("eth", ethObj);
			JsonObject sharingObj = new JsonObject();
			
			try {
				// The trimmed DEVICEID value. If reading it throws, deviceId keeps its value from
				// the previous parse.
				deviceId = MyStaticObject.getValueStr("DEVICEID=", sDevInfo, "+").trim();
			}catch (Exception e){}
			
			// status object
			if (imUser != null) {
				statusObj.addProperty("online", imUser.isOnline());
				statusObj.addProperty("upgradeInProgress", imUser.isFirmwareInUpgrade());
			}
			
			// sharing object
			if (imUser != null) {
				sharingObj.addProperty("shareLive", !imUser.isPrivateDevice());
				
				JsonArray sharedToObj = new JsonArray();
				for (RenrizaUser friend : FriendsManager.getInstance().getFriends()) {
					if (imUser.isInSharedTo(friend.getAlias()))
						sharedToObj.add(new JsonPrimitive(friend.getAlias()));
				}
				sharingObj.add("sharedWith", sharedToObj);
			}
			
			// Parse the device's model and brand name
			try {
				// The whole CAM string is stored as hardware platform. For example, "Brand:Model"
				// gives brandName "Brand" and modelName "Model", while a value with one or three
				// parts leaves both names unchanged.
				String sCAM = MyStaticObject.getValueStr("CAM=", sDevInfo, "+");
				StringTokenizer stk = new StringTokenizer(sCAM, ":");
				int iTokenCount = stk.countTokens();
				if (iTokenCount == 2){
					brandName = stk.nextToken().trim();
					modelName = stk.nextToken().trim();
				}
				hardwareObj.addProperty("platform", sCAM);
			}catch (Exception e){}
			
			try {
				String devModel = MyStaticObject.getValueStr("MODEL=", sDevInfo, "+");
				hardwareObj.addProperty("model", devModel);
			}catch (Exception e){}
			
			try {
				String partnerId = MyStaticObject.getValueStr("PARTNER=", sDevInfo, "+").trim();
				hardwareObj.addProperty("partnerId", partnerId);
			}catch (Exception e){}

			// <UP>filename and path</UP>
			try {
				// A non-blank UP value names the available firmware and marks the device out of
				// date. A blank value clears the version and marks it up to date. If the read
				// throws, the status stays UNKNOWN.
				String sUP = MyStaticObject.getValueStr("UP=", sDevInfo, "+");
				if (sUP!=null && sUP.trim().length()>0){
					newFirmwareVersion = sUP;
					firmwareStatus = FirmwareStatusType.FIRMWARE_STATUS_OUT_OF_DATE;
				}else{
					newFirmwareVersion = "";
					firmwareStatus = FirmwareStatusType.FIRMWARE_STATUS_UP_TO_DATE;
				}
			}catch (Exception e){}		// no new upgrade

			// Firmware version.
			try {
				String sCURVER = MyStaticObject.getValueStr("CURVER=", sDevInfo, "+").trim();
				hardwareObj.addProperty("firmwareVer", sCURVER);
			}catch (Exception e){}

			// Parse MAC address.
			try {
				String sMAC = MyStaticObject.getValueStr("MAC=", sDevInfo, "+").trim();
				ethObj.addProperty("mac", sMAC);
			}catch (Exception e){}

			// Parse LIP, LPORT (Local IP address, Local Port)
			try {
				String sLIP = MyStaticObject.getValueStr("LIP=", sDevInfo, "+").trim();
				ethObj.addProperty("lip", sLIP);
			}catch (Exception e){}

			try {
				String sLPORT = MyStaticObject.getValueStr("LPORT=", sDevInfo, "+").trim();
				// The port is stored as a number. A non-numeric LPORT throws in parseInt, so lport
				// is omitted.
				ethObj.addProperty("lport", Integer.parseInt(sLPORT));
			}catch (Exception e){}

			// Parse GIP (Global IP)
			try {
	    		String sGIP = MyStaticObject.getValueStr("GIP=", sDevInfo, "+").trim();
	    		ethObj.addProperty("gip", sGIP);
			}catch (Exception e){}
			
			// Parse UIP, UPORT (Global IP address, Global Port)
			try {
				String sUIP = MyStaticObject.getValueStr("UIP=", sDevInfo, "+").trim();
    			// directConnect is set before uip is added, so any successfully read UIP value,
    			// even an empty one, enables direct connect.
    			this.directConnect = true;
				ethObj.addProperty("uip", sUIP);
			}catch (Exception e){}

			try {
				String sUPORT = MyStaticObject.getValueStr("UPORT=", sDevInfo, "+").trim();
				int iUPORT = Integer.parseInt(sUPORT);
    			// Unlike UIP, this sets directConnect only after the port parses as an integer.
    			this.directConnect = true;
				ethObj.addProperty("uport", iUPORT);
			}catch (Exception e){}

			// Parse display name and URL decode it.
			try {
	    		String sDisplayName = MyStaticObject.getValueStr("display_name=", sDevInfo, "+").trim();
				// The display name arrives URL-encoded and is decoded as UTF-8. For example,
				// "Front%20Door" becomes "Front Door".
				settingObj.addProperty("displayName", URLDecoder.decode(sDisplayName, "UTF-8"));
			}catch (Exception e){}
			
			// Parse timeZone
			try {
				String sTZ = MyStaticObject.getValueStr("TZ=", sDevInfo, "+").trim();
				settingObj.addProperty("timeZone", sTZ);
			}catch (Exception e){}
			
			// Parse AUT
			try {
	    		// Any non-empty AUT value means the camera supports video auto adjust. Only "1"
	    		// turns the setting on, and any other non-empty value stores false. The
	    		// isVideoAutoAdjustSupported check near the end depends on this capability.
	    		String sAUT = MyStaticObject.getValueStr("AUT=", sDevInfo, "+");
				if ((sAUT != null)&&(!sAUT.equals(""))){
					camCapObj.addProperty("videoAutoAdjust", true);
		    		if (sAUT.equals("1"))
						camSettingObj.addProperty("videoAutoAdjust", true);
		    		else{
						camSettingObj.addProperty("videoAutoAdjust", false);
		    		}
				}else
					camCapObj.addProperty("videoAutoAdjust", false);
			}catch (Exception e){}
			
			// Parse the resolution string supported.
			// <SIZE>352x288:640x480:1280x720:0</SIZE>
			try {
	    		// The last colon-separated token is the index of the current resolution; the
	    		// earlier tokens are WxH entries. With "352x288:640x480:1280x720:0", three
	    		// Resolutions are built and index 0 selects "352x288" as the res setting.
	    		String sSIZE = MyStaticObject.getValueStr("SIZE=", sDevInfo, "+");
	    		StringTokenizer stk = new StringTokenizer(sSIZE, ":");
	    		int iCurRes = -1;
	    		int iResCount = stk.countTokens();
	    		int iTokenIdx = 0;
				JsonArray resArray = new JsonArray();
	    		while(stk.hasMoreTokens()){
	    			String sRes = stk.nextToken();
	    			if (iTokenIdx == iResCount - 1)
						iCurRes = Integer.parseInt(sRes);
	    			else{
		    			StringTokenizer newStk = new StringTokenizer(sRes,"x");
	    				int iTokenCount = newStk.countTokens();
	    				// A token that does not split into exactly two parts on "x" is skipped.
	    				// Skipped tokens shift the positions in resArray that the final index
	    				// refers to.
	    				if (iTokenCount == 2){
			    			try{
			    				Resolution resObj = new Resolution(sRes);
			    				resObj.setId(sRes);
			    				resArray.add(GsonFactory.getGson().toJsonTree(resObj));
			    			}catch (Exception e){}
	    				}
	    			}
	    			iTokenIdx++;
		    	}
	    		// The list and the current res are written only when a final index was parsed. An
	    		// index past the end of resArray throws, and that is caught and printed.
	    		if (iCurRes >= 0){
					camCapObj.add("resList", resArray);
					camSettingObj.addProperty("res", GsonFactory.getGson().fromJson(resArray.get(iCurRes), Resolution.class).getId());
	    		}
			}catch (Exception e){ e.printStackTrace();}

			// Parse the FPS information
			// <FPS>min_fps:max_fps:fps_setting</FPS>
			try {
	    		// Expects exactly "min:max:setting" as decimals. Any other token count adds
	    		// nothing, and a bad number drops all three values.
	    		String sFPS = MyStaticObject.getValueStr("FPS=", sDevInfo, "+");
	    		StringTokenizer stk = new StringTokenizer(sFPS, ":");
	    		if (stk.countTokens()==3){
	    			double fpsMin = Double.parseDouble(stk.nextToken().trim());
					double fpsMax = Double.parseDouble(stk.nextToken().trim());
	    			double fpsSetting = Double.parseDouble(stk.nextToken().trim());
					camCapObj.add("fpsMin", new JsonPrimitive(fpsMin));
					camCapObj.add("fpsMax", new JsonPrimitive(fpsMax));
					camSettingObj.addProperty("fps", fpsSetting);
	    		}
			}catch (Exception e){}
			
			// Parse the quality values
			// <QTY>min_quality_value:max_quality_value:quality</QTY>
			try {
	    		// Uses the same three-part layout as FPS, but as integers: the quality minimum,
	    		// maximum and current setting.
	    		String sQTY = MyStaticObject.getValueStr("QTY=", sDevInfo, "+");
	    		StringTokenizer stk = new StringTokenizer(sQTY, ":");
	    		if (stk.countTokens()==3){
					int qtyMinValue = Integer.parseInt(stk.nextToken().trim());
					int qtyMaxValue = Integer.parseInt(stk.nextToken().trim());
					int qtySetting = Integer.parseInt(stk.nextToken().trim());
					camCapObj.add("qualityMin", new JsonPrimitive(qtyMinValue));
					camCapObj.add("qualityMax", new JsonPrimitive(qtyMaxValue));
					camSettingObj.addProperty("quality", qtySetting);
	    		}
			}catch (Exception e){}

			try {
				// A colon-separated list of integer rotations. One non-numeric token throws before
				// the array is added, so the whole list is omitted.
				String sRTE = MyStaticObject.getValueStr("RTE=", sDevInfo, "+");
				JsonArray array = new JsonArray();
				StringTokenizer tokenizer = new StringTokenizer(sRTE, ":");
				while(tokenizer.hasMoreTokens()) {
					String sToken = tokenizer.nextToken().trim();
					int iToken = Integer.parseInt(sToken);
					array.add(new JsonPrimitive(iToken));
				}
				
				camCapObj.add("rotations", array);
			}catch (Exception e){}
			
			// Rotation
			try {
				String sROTATE = MyStaticObject.getValueStr("ROTATE=", sDevInfo, "+");
				int iROTATE = Integer.parseInt(sROTATE);
				camSettingObj.addProperty("rotation", iROTATE);
			}catch (Exception e){}
			
			// IR 
			try {
				// Only "1" marks IR as supported; any other value marks it unsupported.
				String sIRE = MyStaticObject.getValueStr("IRE=", sDevInfo, "+");
				if(sIRE.equals("1")) {
					camCapObj.addProperty("ir", true);
				} else {
					camCapObj.addProperty("ir", false);
				}
			}catch (Exception e){}
			
			try {
				// The IR setting is stored only when the number equals the value of some IRMode
				// constant. Unknown numbers are ignored.
				String sIR = MyStaticObject.getValueStr("LED_IR=", sDevInfo, "+");
				int iIR = Integer.parseInt(sIR);
				for(IRMode m : IRMode.values()) {
					if(m.getValue() == iIR) {
						camSettingObj.addProperty("ir", iIR);
						break;
					}
				}
			}catch (Exception e){}
			
			
			try {
				String sRTP = MyStaticObject.getValueStr("RTP=", sDevInfo, "+");
				// Only "1" marks RTP as supported.
				if(sRTP.equals("1")) {
					camCapObj.addProperty("rtp", true);
				} else {
					camCapObj.addProperty("rtp", false);
				}
			}catch (Exception e){}
			
			// AES for P2P session
			try {
				String AES = MyStaticObject.getValueStr("AES=", sDevInfo, "+").trim();
				// The trimmed AES value is stored unchanged as the p2pAes camera setting.
				camSettingObj.addProperty("p2pAes", AES);
			}catch (Exception e){}
			
			// Parse mic capability separately.
			try{
				// --- MIC ---
				String sMicCap = MyStaticObject.getValueStr("MIC_C=", sDevInfo, "+");
				// MIC_C carries a JSON object. A non-empty one becomes the mic capability, and its
				// setting then comes from MIC_S JSON, or from MICENABLED when MIC_S is missing or
				// empty.
				JsonObject micCapObj = null;
				if(sMicCap != null && sMicCap.length() > 0)
					micCapObj = new JsonParser().parse(sMicCap).getAsJsonObject();
				if(micCapObj != null && !emptyObj.equals(micCapObj) && !micCapObj.isJsonNull()) {
					capObj.add("mic", micCapObj);
					
					try {
						String sMicSet = MyStaticObject.getValueStr("MIC_S=", sDevInfo, "+");
						JsonObject micSetObj = null;
						if(sMicSet != null && sMicSet.length() > 0)
							micSetObj = new JsonParser().parse(sMicSet).getAsJsonObject();
						if(micSetObj != null && !emptyObj.equals(micSetObj) && !micSetObj.isJsonNull()) {
							settingObj.add("mic", micSetObj);
						} else {
							String sMicEnabled = MyStaticObject.getValueStr("MICENABLED=", sDevInfo, "+");
							JsonObject micEnabledObj = new JsonObject();
							// Only "1" counts as enabled. If MICENABLED cannot be read, the
							// exception is printed and no mic setting is added.
							micEnabledObj.addProperty("enabled", sMicEnabled.equals("1"));
							settingObj.add("mic", micEnabledObj);
						}
					}catch (Exception ex) { ex.printStackTrace(); }
				} else {
					// There's no mic support
					// Parse mic support as legacy.
					try {
						// This is the fallback when MIC_C gives no usable object. WITHMIC "1"
						// creates a mic capability with events set to false and takes enabled from
						// MICENABLED.
						boolean withMic = MyStaticObject.getValueStr("WITHMIC=", sDevInfo, "+").equals("1");
						
						if(withMic) {
							JsonObject micCapBlock = new JsonObject();
							micCapBlock.addProperty("events", false);
							capObj.add("mic", micCapBlock);
							
							String sMicEnabled = MyStaticObject.getValueStr("MICENABLED=", sDevInfo, "+");
							JsonObject micEnabledObj = new JsonObject();
							micEnabledObj.addProperty("enabled", sMicEnabled.equals("1"));
							settingObj.add("mic", micEnabledObj);
						}
					}catch (Exception ex) {}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Talkback
			try {
	    		String sATB = MyStaticObject.getValueStr("ATB=", sDevInfo, "+");
	    		int iATB = Integer.parseInt(sATB);
	    		// Talkback is supported only when ATB parses to exactly 1.
	    		spkCapObj.addProperty("talkback", iATB == 1);
	    	}catch (Exception e){}

			//<VOL>vol:min_vol:max_vol</VOL>
			try {
	    		String sVOL = MyStaticObject.getValueStr("VOL=", sDevInfo, "+");
	    		StringTokenizer stk = new StringTokenizer(sVOL, ":");
	    		// The order here is vol:min:max, with the current value first. FPS and QTY put the
	    		// setting last.
	    		if(stk.countTokens() == 3){ 
					int iVol = Integer.parseInt(stk.nextToken().trim());
					int iMinVol = Integer.parseInt(stk.nextToken().trim());
					int iMaxVol = Integer.parseInt(stk.nextToken().trim());
					spkCapObj.add("volMin", new JsonPrimitive(iMinVol));
					spkCapObj.add("volMax", new JsonPrimitive(iMaxVol));
		    		spkSettingObj.addProperty("vol", iVol);
	    		}
	    	}catch (Exception e){}


			//<WRX>1</WRX>
			try {
				String sWRX = MyStaticObject.getValueStr("WRX=", sDevInfo, "+");
				// WRX sets only the wifiExtend enabled setting: "1" is true and any other
				// non-empty value is false. The wifiExtend capability comes from APSSID instead.
				if ((sWRX != null)&&(!sWRX.equals(""))){
					//has WRX(WiFi extenders)
		    		if (sWRX.equals("1"))
		    			wifiExtendSettingObj.addProperty("enabled", true);
		    		else 
		    			wifiExtendSettingObj.addProperty("enabled", false);
				}
			}catch (Exception e){}
			
			
			// Wifi SSID
			try {
				String apSsid = MyStaticObject.getValueStr("APSSID=", sDevInfo, "+").trim();
				wifiExtendCapObj.addProperty("ssid", apSsid);
				
				// The same SSID also fills the wifiName of the eth block.
				ethObj.addProperty("wifiName", apSsid);			// wifi name is also kept in the ethernet connection block.
			}catch (Exception e){}
						
			// Wifi strength
			try {
				String wifiStrength = MyStaticObject.getValueStr("WIFI_STRENGTH=", sDevInfo, "+").trim();
				ethObj.addProperty("wifiStrength", Integer.parseInt(wifiStrength));
			}catch (Exception e){}
			
			try {
	    		String sMD_SENS = MyStaticObject.getValueStr("MD_SENS=", sDevInfo, "+");
				// A non-empty sensitivity marks motion detection as supported, with a fixed range
				// of 1 to 5. The range is written before parseInt runs, so a non-numeric value
				// still leaves the capability and range in place without a motionSens setting.
				if ((sMD_SENS != null)&&(!sMD_SENS.equals(""))){
					camCapObj.addProperty("motion", true);
					camCapObj.add("motionSensMin", new JsonPrimitive(1));
					camCapObj.add("motionSensMax", new JsonPrimitive(5));
					int iMD_SENS = Integer.parseInt(sMD_SENS.trim());
		    		camSettingObj.addProperty("motionSens", iMD_SENS);
				}
			}catch (Exception e){}
			
			try {
				String sExpire = MyStaticObject.getValueStr("CLOUD_EXPIRE=", sDevInfo, "+");
				// The expiry is read as yyyyMMddHHmmss in UTC and stored as an ISO 8601 string at
				// cap/cam/motionService/storageSvcEnd. A parse failure is printed and leaves the
				// key out.
				if(sExpire != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date d = sdf.parse(sExpire);
					String iso8601Date = ISO8601DateFormat.format(d);
					motionServiceCapObj.addProperty("storageSvcEnd", iso8601Date);
				}
			} catch (Exception e) { e.printStackTrace(); }
			
			try {
				String sMD_ENABLED = MyStaticObject.getValueStr("MD_ENABLED=", sDevInfo, "+");
				// Only "Y" enables motion. Any other value, or null, writes false to both the
				// motion service block and motionEnabled.
				if ((sMD_ENABLED != null)&&(sMD_ENABLED.equals("Y"))) {
					motionServiceSettingObj.addProperty("enabled", true);
					camSettingObj.addProperty("motionEnabled", true);
				} else {
					motionServiceSettingObj.addProperty("enabled", false);
					camSettingObj.addProperty("motionEnabled", false);
				}
			}catch (Exception e){}
			
			try {
				String sNOTIFY_EMAIL = MyStaticObject.getValueStr("NOTIFY_EMAIL=", sDevInfo, "+");
				// A non-empty value means email notification is supported, and "Y" turns it on. An
				// empty or null value marks it unsupported and writes no setting.
				if ((sNOTIFY_EMAIL != null)&&(!sNOTIFY_EMAIL.equals(""))){
					notificationCapObj.addProperty("email", true);
		    		if (sNOTIFY_EMAIL.equals("Y"))
						notificationSettingObj.addProperty("email", true);
		    		else{
						notificationSettingObj.addProperty("email", false);
		    		}
				} else{
					notificationCapObj.addProperty("email", false);
				}
					
			}catch (Exception e){}
			
			try {
				String sNOTIFY_PUSH = MyStaticObject.getValueStr("NOTIFY_PHONE=", sDevInfo, "+");
				// Follows the same rule as email, but reads NOTIFY_PHONE and stores it under push.
				if ((sNOTIFY_PUSH != null)&&(!sNOTIFY_PUSH.equals(""))){
					notificationCapObj.addProperty("push", true);
		    		if (sNOTIFY_PUSH.equals("Y"))
						notificationSettingObj.addProperty("push", true);
		    		else{
						notificationSettingObj.addProperty("push", false);
		    		}
				}else{
					notificationCapObj.addProperty("push", false);
				}
			}catch (Exception e){}
			
			// Get resolution list for motion zone masking.
			try {
	    		String sMSIZE = MyStaticObject.getValueStr("MSIZELIST=", sDevInfo, "+");
	    		// currently not being used.
			}catch (Exception e){}

			//MOTION_ZONE_MASK=0100000001000000000000000001100101100100010100101010000101010110111100011001100000000000000000011
			//MOTION_ZONE_MASK_W=11 MOTION_ZONE_MASK_H=7
			try {
	    		// Width and height are read separately, so one can be present without the other.
	    		// The mask string is stored trimmed as a setting, with no check of its length.
	    		String sMASK_WIDTH = MyStaticObject.getValueStr("MOTION_ZONE_MASK_W=", sDevInfo, "+");
	    		int iMaskWidth = Integer.parseInt(sMASK_WIDTH.trim());
				camCapObj.add("motionZoneMaskWidth", new JsonPrimitive(iMaskWidth));
			}catch (Exception e) {}
			try {
	    		String sMASK_HEIGHT = MyStaticObject.getValueStr("MOTION_ZONE_MASK_H=", sDevInfo, "+");
	    		int iMaskHeight = Integer.parseInt(sMASK_HEIGHT.trim());
				camCapObj.add("motionZoneMaskHeight", new JsonPrimitive(iMaskHeight));
			}catch (Exception e){}
			
			try {
	    		String sMASK = MyStaticObject.getValueStr("MOTION_ZONE_MASK=", sDevInfo, "+");
	    		camSettingObj.addProperty("motionZoneMask", sMASK.trim());
			}catch (Exception e){}

			// PTZ Type
			try {
	    		String sPTZType = MyStaticObject.getValueStr("PTZ=", sDevInfo, "+");
	    		// PTZ takes priority, and PTZTYPE is read only when PTZ comes back null. A
	    		// non-numeric value leaves ptzType out, and later steps then treat the type as 0.
	    		if (sPTZType == null)
	    			sPTZType = MyStaticObject.getValueStr("PTZTYPE=", sDevInfo, "+");
		    	int iPTZType = Integer.parseInt(sPTZType);
	    		camCapObj.addProperty("ptzType", iPTZType);
	    	}catch (Exception e){}

	    	// PTZRANGE
			try{
	    		// This builds a default single-camera viewModes block from the PTZ type and
	    		// PTZRANGE. It is replaced completely when a VMODES JSON value parses later.
	    		String sPTZRange = MyStaticObject.getValueStr("PTZRANGE=", sDevInfo, "+");
	    		
	    		// Temporarily create the ptz record here.
	    		JsonObject ptzObj = new JsonObject();

				JsonArray viewListArray = new JsonArray();
				viewListArray.add(new JsonPrimitive("singleCam"));
				ptzObj.add("viewportModeList", viewListArray);
				ptzObj.addProperty("cams", 1);

				JsonArray singleCam = new JsonArray();
				JsonArray camDefObjArray = new JsonArray();
				JsonArray camModesArray = new JsonArray();
				singleCam.add(camModesArray);
				
				boolean bRotateStepRel = false;
				String sPlatform = "";
				if (hardwareObj.has("platform")) {
					sPlatform = hardwareObj.get("platform").getAsString();
				}
				int iPTZType = 0;
				if (camCapObj.has("ptzType")) {
					iPTZType = camCapObj.get("ptzType").getAsInt();
				}
				// PTZ type 6, or type 5 on a Compro platform, rotates in relative steps.
				if (iPTZType == 6 
					|| (iPTZType == 5 && sPlatform != null && sPlatform.startsWith("Compro")))
					bRotateStepRel = true;
				
				String sCamMode = bRotateStepRel ? "rotatePtzStepRel" : "fixedView";
				camModesArray.add(new JsonPrimitive(sCamMode));
				JsonObject camDefObj = new JsonObject();
				camDefObjArray.add(camDefObj);
				camDefObj.addProperty("name", sCamMode);
				camDefObj.addProperty("type", sCamMode);
				ptzObj.add("camModeList", singleCam);
				ptzObj.add("camModeDefinitionList", camDefObjArray);
				camCapObj.add("viewModes", ptzObj);

				// PTZRANGE is split on "/"; the first part is a segment count N, followed by N+1
				// "zoom,panMax,tiltMax" parts. For example, "1/1.0,170,90/2.0,170,90" gives zMax
				// 1, pan -170..170, tilt -90..90 and zList [1.0, 2.0].
				if (sPTZRange != null){
					StringTokenizer stk = new StringTokenizer(sPTZRange, "/");
					if (stk != null && stk.countTokens() > 1){
						try{
				    		String seg = stk.nextToken().trim();

		    				int segCount = Integer.parseInt(seg);
							camDefObj.addProperty("zMin", 0);
							camDefObj.addProperty("zMax", segCount);
							JsonArray zListObj = new JsonArray();

				    		// Each pass overwrites the pan and tilt bounds, so the last part sets
				    		// them. If fewer than N+1 parts exist, nextToken throws: zList is then
				    		// omitted, but zMin, zMax and any bounds already set remain.
				    		for (int i=0; i<=segCount; i++){
				    			seg = stk.nextToken();
				    			StringTokenizer stk2 = new StringTokenizer(seg, ",");
				    			double dbZoom = Double.parseDouble(stk2.nextToken().trim());
				    			int panMax = Integer.parseInt(stk2.nextToken().trim());
				    			int tiltMax = Integer.parseInt(stk2.nextToken().trim());
								camDefObj.addProperty("pMin", -panMax);
								camDefObj.addProperty("pMax", panMax);
								camDefObj.addProperty("tMin", -tiltMax);
								camDefObj.addProperty("tMax", tiltMax);
								zListObj.add(new JsonPrimitive(dbZoom));
				    		}
							
							camDefObj.add("zList", zListObj);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			
			
			// View state
			try {
				// The default view state is singleCam, camera 1, with one camera state whose mode
				// is chosen by the same rule as above. It is replaced when a VSTATE JSON value
				// parses.
				JsonObject vsObj = new JsonObject();
				vsObj.addProperty("mode", "singleCam");
				vsObj.addProperty("cam", 1);
				JsonArray camStateObjArray = new JsonArray();
				JsonObject csObj = new JsonObject();
				
				boolean bRotateStepRel = false;
				String sPlatform = "";
				if (hardwareObj.has("platform")) {
					sPlatform = hardwareObj.get("platform").getAsString();
				}
				int iPTZType = 0;
				if (camCapObj.has("ptzType")) {
					iPTZType = camCapObj.get("ptzType").getAsInt();
				}
				if (iPTZType == 6 
					|| (iPTZType == 5 && sPlatform != null && sPlatform.startsWith("Compro")))
					bRotateStepRel = true;
				
				String sCamMode = bRotateStepRel ? "rotatePtzStepRel" : "fixedView";
				csObj.addProperty("mode", sCamMode);
				// Pan, tilt and zoom come from PTZSTATE only for fixedView. They are added only
				// when the value splits on commas into exactly three numbers.
				if (sCamMode != null && !sCamMode.equals("rotatePtzStepRel")) {
					String sPTZState = MyStaticObject.getValueStr("PTZSTATE=", sDevInfo, "+");
					if (sPTZState == null) {
						sPTZState = "";
					}
					StringTokenizer stk = new StringTokenizer(sPTZState, ",");
					if (stk.countTokens() == 3) {
			    		double p = Double.parseDouble(stk.nextToken());
			    		double t = Double.parseDouble(stk.nextToken());
			    		double z = Double.parseDouble(stk.nextToken());
			    		
						csObj.addProperty("p", p);
						csObj.addProperty("t", t);
						csObj.addProperty("z", z);
					}
				}
				
				camStateObjArray.add(csObj);
				vsObj.add("camStateList", camStateObjArray);
				camSettingObj.add("viewState", vsObj);
			}catch (Exception e){}
			
			// Night light.
			try {
	    		String camNLightAvail = MyStaticObject.getValueStr("NLIGHTAVAIL=", sDevInfo, "+");
	    		if (camNLightAvail!=null)
	    			camNLightAvail = camNLightAvail.trim();
	    		// The night-light stop time is considered only when NLIGHTAVAIL is "Y" and NLIGHT
	    		// is "Y", case-insensitive; a null NLIGHT counts as off. Otherwise nightLightStop
	    		// keeps its previous value.
	    		if ("Y".equalsIgnoreCase(camNLightAvail)){
	    			String nStatus = MyStaticObject.getValueStr("NLIGHT=", sDevInfo, "+");
	    			if (nStatus!=null)
	    				nStatus = nStatus.trim();
	    			else{
	    				nStatus = "N";			// night light is off.
	    			}

	    			if ("Y".equalsIgnoreCase(nStatus)){
		    			nightLightStop = MyStaticObject.getValueStr("NLIGHTSTP=", sDevInfo, "+");
		    			if (nightLightStop!=null)
		    				nightLightStop = nightLightStop.trim();
		    			
		    			if (nightLightStop==null || nightLightStop.equals(""))
		    				nightLightStop = "";
		    			else{
		    				// Now check if it has really finished. This is timezone free.
							SimpleDateFormat nightStopFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.ENGLISH);
							java.util.TimeZone gmtTZ = java.util.TimeZone.getTimeZone("GMT");
							nightStopFmt.setTimeZone(gmtTZ);
							try {
			    				// The stop time is read as a UTC ISO time and cleared when it is
			    				// at or before the current time. If parsing fails, the trimmed
			    				// string is kept as read.
			    				Date nStopDate = nightStopFmt.parse(nightLightStop);
			    				// Compare its time with utc
			    				if (nStopDate.getTime()<=new Date().getTime()){
			    					//has finished 
			    					nightLightStop = "";
			    				}
							} catch (ParseException e) {
								e.printStackTrace();
							}
		    			}
	    			}	// End of check for nStatus is "Y"
	    		}		// End of check for camNLightAvail is "Y"
	    	}catch (Exception e){}
			
			// LBY=<Y/N, has lobby>
			// LBYSTP=<lobby mode end time>
			try {
				String sLobby = MyStaticObject.getValueStr("LBY=", sDevInfo, "+");
				if (sLobby==null)
					sLobby = "";
				else
					sLobby = sLobby.trim();
				// An empty LBY means lobby is not supported, and lobbyStop is then left as it was.
				if (sLobby.equals("")){
					//no lobby support
				}else{
	    			lobbyStop = MyStaticObject.getValueStr("LBYSTP=", sDevInfo, "+");
	    			if (lobbyStop!=null)
	    				lobbyStop = lobbyStop.trim();
	    			if (lobbyStop==null || lobbyStop.equals("")){
	    				lobbyStop = "";
	    			}else{
		        		// Now check if it has really finished. This is timezone free.
						SimpleDateFormat lobbyStopFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.ENGLISH);
						java.util.TimeZone gmtTZ = java.util.TimeZone.getTimeZone("GMT");
						lobbyStopFmt.setTimeZone(gmtTZ);
						try {		// Parse Lobby stop
		    				Date stopDate = lobbyStopFmt.parse(lobbyStop);
		    				if (stopDate.getTime()<=new Date().getTime()){
		    					//has finished
		    					lobbyStop = "";
		    				}
						} catch (ParseException e) {
							e.printStackTrace();
						}
	    			}
				}
			}catch (Exception e){}
			
			// SPK_C
			try {
				String sSPK_C = MyStaticObject.getValueStr("SPK_C=", sDevInfo, "+");
				// A non-empty SPK_C object replaces the talkback and volume capability built
				// above, because that fallback is added at the end only when the cap tree has no
				// spk yet.
				JsonObject spkObj = new JsonParser().parse(sSPK_C).getAsJsonObject();
				if(spkObj == null || emptyObj.equals(spkObj) || spkObj.isJsonNull()) {
				} else {
					capObj.add("spk", spkObj);		// add speaker block.
				}
			} catch (Exception e) { }
			
			// SPK_S
			try {
				String sSPK_S = MyStaticObject.getValueStr("SPK_S=", sDevInfo, "+");
				JsonObject spkObj = new JsonParser().parse(sSPK_S).getAsJsonObject();
				if(spkObj == null || emptyObj.equals(spkObj) || spkObj.isJsonNull()) {
				} else {
					// The __fromJson marker tells the end of the method that the speaker settings
					// came from this camera JSON, so applyFromJson is called on them. It also
					// keeps the VOL-based speaker setting from being used.
					spkObj.add("__fromJson", new JsonPrimitive(true));
					settingObj.add("spk", spkObj);		// speaker setting
				}
			} catch (Exception e) { }
			
			// DOORBELL_C
			try {
				String sDB_C = MyStaticObject.getValueStr("DOORBELL_C=", sDevInfo, "+");
				JsonObject dbObj = new JsonParser().parse(sDB_C).getAsJsonObject();
				if(dbObj == null || emptyObj.equals(dbObj) || dbObj.isJsonNull()) {
					
				} else {
					capObj.add("doorbell", dbObj);		// add doorbell block
				}
			} catch (Exception e) { }
			
			// DOORBELL_S
			try {
				String sDB_S = MyStaticObject.getValueStr("DOORBELL_S=", sDevInfo, "+");
				JsonObject dbObj = new JsonParser().parse(sDB_S).getAsJsonObject();
				if(dbObj == null || emptyObj.equals(dbObj) || dbObj.isJsonNull()) {
					
				} else {
					settingObj.add("doorbell", dbObj);		// add doorbell block
				}
			} catch (Exception e) { }
			
			// LIGHT_C
			try {
				String sLIGHT_C = MyStaticObject.getValueStr("LIGHT0_C=", sDevInfo, "+");
				JsonObject lightObj = new JsonParser().parse(sLIGHT_C).getAsJsonObject();
				if(lightObj == null || emptyObj.equals(lightObj) || lightObj.isJsonNull()) {
					
				} else {
					JsonArray lightListObj = new JsonArray();
					// A single light object from LIGHT0_C is wrapped in a one-element list under
					// lightList.
					lightListObj.add(lightObj);
					capObj.add("lightList", lightListObj);		// add light block
				}
			} catch (Exception e) { }
			
			// LIGHT_S
			try {
				String sLIGHT_S = MyStaticObject.getValueStr("LIGHT0_S=", sDevInfo, "+");
				JsonObject lightObj = new JsonParser().parse(sLIGHT_S).getAsJsonObject();
				if(lightObj == null || emptyObj.equals(lightObj) || lightObj.isJsonNull()) {
					
				} else {
					JsonArray lightListObj = new JsonArray();
					lightListObj.add(lightObj);
					settingObj.add("lightList", lightListObj);		// add light block
				}
			} catch (Exception e) { }

			// GEO_LAT
			try {
				// Latitude and longitude are stored independently, and each is left out when
				// missing or not a number.
				double dLatitude = Double.parseDouble(MyStaticObject.getValueStr("GEO_LAT=", sDevInfo, "+").trim());
	    		hardwareObj.addProperty("latitude", dLatitude);
			}catch (Exception e){}
			
			// GEO_LON
			try {
				double dLongitude = Double.parseDouble(MyStaticObject.getValueStr("GEO_LON=", sDevInfo, "+").trim());
	    		hardwareObj.addProperty("longitude", dLongitude);
			}catch (Exception e){}
			
			// <VMODES></VMODES>
			try {
				String vModes = MyStaticObject.getValueStr("VMODES=", sDevInfo, "+");
				// A successful parse replaces the viewModes block built from the PTZ keys. A
				// failure is only logged, so the built block stays.
				camCapObj.add("viewModes", new JsonParser().parse(vModes).getAsJsonObject());
			}catch (Exception e){ LogUtils.println("  ------- parsing -------  " + e.toString()); }
			
			// <VSTATE></VSTATE>
			try {
				String vState = MyStaticObject.getValueStr("VSTATE=", sDevInfo, "+");
				// A successful parse replaces the built viewState in the same way.
				camSettingObj.add("viewState", new JsonParser().parse(vState).getAsJsonObject());
			}catch (Exception e){ LogUtils.println("  ------- parsing -------  " + e.toString()); }						
		
			// The capability tree is assembled from the inside out, so that each parent's empty
			// check sees its children: notification, then motionService, then cam. Sub-blocks that
			// are still empty are left out.
			if(!emptyObj.equals(notificationCapObj)) {
				motionServiceCapObj.add("notification", notificationCapObj);
			}
			if(!emptyObj.equals(motionServiceCapObj)) {
				camCapObj.add("motionService", motionServiceCapObj);
			}
			if(!emptyObj.equals(wifiExtendCapObj)) {
				capObj.add("wifiExtend", wifiExtendCapObj);
			}
			if(!emptyObj.equals(camCapObj)) {
				capObj.add("cam", camCapObj);					// add camera block
			}
			
			// The speaker capability and setting built from ATB and VOL are used only when no JSON
			// speaker block was added earlier.
			if(!capObj.has("spk") && !emptyObj.equals(spkCapObj)) {
				capObj.add("spk", spkCapObj);					// add speaker block
			}

			if(!settingObj.has("spk") && !emptyObj.equals(spkSettingObj)) {
				settingObj.add("spk", spkSettingObj);			// add speaker setting
			}
			
			// The camera setting block is always attached, even when empty. Attaching
			// motionService afterwards still reaches settingObj, because JsonObject keeps a
			// reference to camSettingObj.
			settingObj.add("cam", camSettingObj);			// add camera setting
			camSettingObj.add("motionService", motionServiceSettingObj);			// add motion service setting
			
			Gson gson = GsonFactory.getGson();
			DeviceCapabilities devCap = gson.fromJson(capObj, DeviceCapabilities.class);
			DeviceSettings devSetting = gson.fromJson(settingObj, DeviceSettings.class);
			
			// Make a xref in shared to 
			if(settings != null && settings.getSharing() != null && devSetting != null) {
				devSetting.setSharing(settings.getSharing());
			}
			
			settings = devSetting;
			hardware = gson.fromJson(hardwareObj, DeviceHardware.class);
			status = gson.fromJson(statusObj, DeviceStatus.class);
			network = gson.fromJson(netObj, DeviceNetwork.class);
			
			// capabilities is assigned only on the first parse. Later parses leave it unchanged,
			// and the auto-adjust changes below then act only on the local devCap.
			if(capabilities == null)
				capabilities = devCap;
			
			// Hard code camera video adjustable capabilities here.
			if(devCap != null) {
				CamCapabilities camCap = devCap.getCamCapabilities();
				// When auto adjust is supported, the fps, quality and resolution auto-adjust flags
				// all default to false. They are set to true only when modelName matches one of
				// the listed names exactly.
				if(camCap != null && camCap.isVideoAutoAdjustSupported()) {
					camCap.setFpsAutoAdjustable(false);
					camCap.setQualityAutoAdjustable(false);
					camCap.setResolutionAutoAdjustable(false);
					
					if(modelName != null) {
						if(modelName.equals("Imogen-II")) {
							camCap.setFpsAutoAdjustable(true);
							camCap.setQualityAutoAdjustable(true);
							camCap.setResolutionAutoAdjustable(true);
						}
						else if(modelName.equals("Imogen-IV")) {
							camCap.setFpsAutoAdjustable(true);
							camCap.setQualityAutoAdjustable(true);
							camCap.setResolutionAutoAdjustable(true);
						}
						else if(modelName.equals("Imogen-V")
								|| modelName.equals("Imogen-VII")
								|| modelName.equals("Imogen-VI")
								|| modelName.equals("Imogen-VIII")
								|| modelName.equals("Imogen-IX")
								|| modelName.equals("Imogen-XI")) {
							camCap.setFpsAutoAdjustable(true);
							camCap.setQualityAutoAdjustable(true);
							camCap.setResolutionAutoAdjustable(true);
						}
						else if(modelName.equals("Imogen-A5")) {
							camCap.setFpsAutoAdjustable(true);
							camCap.setQualityAutoAdjustable(true);
							camCap.setResolutionAutoAdjustable(true);
						}
					}
				}
			}
			
			if(settingObj.has("spk")) {
				JsonObject spkObj = settingObj.get("spk").getAsJsonObject();
				if(spkObj.has("__fromJson")) {		// Temporarily solution to use camera sent speaker settings
					// These are the speaker settings just parsed from SPK_S. applyFromJson runs
					// only when the __fromJson marker added above is present.
					settings.getSpeakerSettings().applyFromJson();
				}
			}
			
			// Logs the whole object as JSON through Gson, which writes the fields under their
			// serialized names.
			LogUtils.println("------ ****** -------\n" + gson.toJson(this, DeviceInfo.class));
			
			this.deviceInfoParsed = true;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public DeviceCapabilities getCapabilities() {
		return capabilities;
	}
	
	@Override
	public DeviceSettings getSettings(){
		return settings;
	}
	
	@Override
	public DeviceHardware getHardware() {
		return hardware;
	}
	
	@Override
	public DeviceStatus getStatus() {
		return status;
	}
	
	@Override
	public DeviceNetwork getNetwork() {
		return network;
	}
	
	/**
	 * Package-private. Unlike parsing, this overwrites capabilities whether or not it was set
	 * before.
	 */
	void setCapabilities(DeviceCapabilities cap) {
		this.capabilities = cap;
	}
	
	void setSettings(DeviceSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean isMyDevice(){
		return myDevice;
	}

	@Override
	public boolean isFriendDevice(){
		return friendDevice;
	}

	@Override
	public IMUser getIMUser() {
		return imUser;
	}
	
	/**
	 * Besides storing the user, this copies the IM user name into deviceAlias and sets the type to
	 * "cam". It sets the display name, creates sharing and status objects when missing, and copies
	 * the online and upgrade flags. It relies on settings being non-null, which holds unless
	 * setSettings(null) was called.
	 */
	public void setIMUser(IMUser user) {
		imUser = user;
		
		if(imUser != null) {
			this.deviceAlias = user.getUname();
			this.deviceType = "cam";
			this.settings.setDisplayName(user.getDispName());
			if(this.settings.getSharing() == null)
				this.settings.setSharing(new Sharing());
    		if(this.status == null)
    			this.status = new DeviceStatus();
			this.status.setOnline(user.isOnline());
			this.status.setUpgradeInProgress(user.isFirmwareInUpgrade());
		}
	}

	void setMyDevice(boolean myDevice){
		this.myDevice = myDevice;
	}

	void setFriendDevice(boolean aFriend){
		this.friendDevice = aFriend;
	}

	@Override
	public boolean isDeviceInfoParsed() {
		return deviceInfoParsed;
	}

	@Override
	public void setDeviceInfoParsed(){
		this.deviceInfoParsed = true;
	}

	/**
	 * Maps the numeric ptzType from the camera capabilities to the PTZType constant with the same
	 * value, or returns INVALID if none matches. Capabilities and its camera block must be
	 * non-null.
	 */
	@Override
	public PTZType getPTZType() {
		int iPTZType = this.capabilities.getCamCapabilities().getPtzType();
		for(PTZType pt : PTZType.values()) {
			if(pt.getValue() == iPTZType)
				return pt;
		}
		
		return PTZType.INVALID;
	}
	
	/**
	 * True only when both brandName and modelName equal the fixed strings exactly. Before a parse,
	 * both names are empty, so this is false.
	 */
	@Override
	public boolean isBambino() {
		return brandName.equals("Imogen") && modelName.equals("Bambino");
	}

	@Override
	public boolean isAutoDonk() {
		return autoDonk;
	}
	
	@Override
	public String getDeviceId() {
		return deviceId;
	}
	
	@Override
	public String getDeviceAlias() {
		return deviceAlias;
	}

	@Override
	public String getBrandName() {
		return brandName;
	}
	
	@Override
	public String getModelName() {
		return modelName;
	}
	
	@Override
	public boolean isAPCam() {
		// A case-insensitive prefix test on brandName. Lowercasing with Locale.ENGLISH keeps the
		// result independent of the device locale; for example, a Turkish locale would map "I" to
		// a dotless i.
		return brandName.toLowerCase(Locale.ENGLISH).startsWith("renriza");
	}

	@Override
	public String getNewFirmwareVersion() {
		return newFirmwareVersion;
	}
	
	@Override
	public FirmwareStatusType getFirmwareStatus() {
		return firmwareStatus;
	}
	
	@Override
	public boolean isNewFirmwareAvailable() {
		// True only for OUT_OF_DATE; an UNKNOWN status counts as no update available.
		return firmwareStatus == FirmwareStatusType.FIRMWARE_STATUS_OUT_OF_DATE;
	}
	
	public boolean supportsDirectConnect() {
		return directConnect;
	}
	
    @Override
    public boolean isDevicePrivate() {
    	return getIMUser().isPrivateDevice();
    }

    /**
     * Does nothing when the requested state already matches the IMUser. Otherwise it sends the set
     * or unset command with no target, then a relay command addressed to the device alias, and
     * then updates the IMUser type flag. If a send throws, the later local updates are skipped and
     * the exception is printed.
     */
    @Override
    public void setDevicePrivate(boolean isPrivate) {
        try {
        	if(isPrivate != getIMUser().isPrivateDevice()) {
        		if(isPrivate) {
					String sPrivate = 
							String.format("device-private-set|%s|%s|",
										AuthenticationManager.getInstance().getCurrentUser().getAlias(),
										deviceAlias);
					// Sent with a null target, as opposed to the relay command that follows, which
					// is addressed to the device alias.
					ConnectionManager.getInstance().sendCmd(sPrivate, null);
					
					// Also need to send relay to camera to enable private function
					String relaySet = String.format("relay-device-private-set|%s|%s|",
						AuthenticationManager.getInstance().getCurrentUser().getAlias(), deviceAlias);
					ConnectionManager.getInstance().sendCmd(relaySet, deviceAlias);
					getIMUser().addType(IMUser.DEVICE_PRIVATE);
				} else {
					String sPrivate = 
							String.format("device-private-unset|%s|%s|",
										AuthenticationManager.getInstance().getCurrentUser().getAlias(),
										deviceAlias);
					ConnectionManager.getInstance().sendCmd(sPrivate, null);
					
					// Also need to send relay to camera to unset private function
					String relaySet = String.format("relay-device-private-unset|%s|%s|",
						AuthenticationManager.getInstance().getCurrentUser().getAlias(), deviceAlias);
					ConnectionManager.getInstance().sendCmd(relaySet, deviceAlias);

					getIMUser().removeType(IMUser.DEVICE_PRIVATE);
				}
				
				// The sharing hidden flag mirrors the new private state and is updated only after
				// both commands have been sent.
				getSettings().getSharing().setHidden(isPrivate);
        	}
        }catch (Exception e){
			e.printStackTrace();
		}
    }

    /**
     * Acts only when alias is not already in the IMUser's shared-to list. The set-share command
     * carries the current user's alias, the device alias and the display name twice. It is sent to
     * the friend's alias, and the friend is recorded locally after the send.
     */
    @Override
    public void share(String alias) {
        if(!getIMUser().isInSharedTo(alias)) {
        	try {
				String setShare = String.format("set-share|%s|%s|%s|%s|",
						AuthenticationManager.getInstance().getCurrentUser().getAlias(),
						deviceAlias,
						settings.getDisplayName(),
						settings.getDisplayName());
				ConnectionManager.getInstance().sendCmd(setShare, alias);
				getIMUser().addSharedTo(alias);
			}catch (Exception e){
				e.printStackTrace();
			}
        }
    }

    /**
     * The reverse of share: acts only when alias is currently shared, and removes it from the
     * IMUser only after the unset-share command is sent without an exception.
     */
    @Override
    public void unshare(String alias) {
        if(getIMUser().isInSharedTo(alias)) {
        	try {
				String unsetShare = String.format("unset-share|%s|%s|",
						AuthenticationManager.getInstance().getCurrentUser().getAlias(),
						deviceAlias);
				ConnectionManager.getInstance().sendCmd(unsetShare, alias);
				getIMUser().removeSharedTo(alias);
			}catch (Exception e){
				e.printStackTrace();
			}
        }
    }
}
