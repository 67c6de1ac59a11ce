/*
 * Holds process-wide URL templates and a session id in static fields, starting from built-in
 * defaults. parseServerProperties overwrites any of them whose key is in a Properties object, and
 * each getter or setter reads or replaces one of them. Callers fill the {{name}} placeholders in a
 * template with replaceArgWithValue, one name per call, and can cut off the query string with
 * truncateUrl. All state is static and shared, so parseServerProperties must run before the
 * getters are read if the loaded values are to apply.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

import java.util.Properties;

public class ServerManager {
    /**
     * Starts empty, unlike the other URLs, and has no setter, so it stays "" unless the properties
     * contain restAPIBaseUrlString.
     */
    private static String restAPIBaseUrl = "";
    
    /**
     * Each {{name}} token is a placeholder that replaceArgWithValue swaps for a value; for
     * example, this template needs token, devId and eventId filled before use.
     */
    private static String  eventServerUrl = "https://www.camservice.example/cxs/mobile/clips/auth?token={{token}}&devid={{devId}}&eventid={{eventId}}";
    private static String  firmwareUpdateServerUrl = "https://www.camservice.example/cxs/rest/firmware/html?token={{token}}&lang={{lang}}&devId={{devId}}&curVersion={{currFirmwareVersion}}&systemModel={{systemModel}}&sid={{sid}}&partnerId={{partnerId}}";
    private static String  legalEulaUrl = "http://cam.partner-one.example/eula_{{lang}}.html";
    private static String  legalTosUrl = "http://cam.partner-one.example/terms.html";
    /**
     * Has no placeholders, so it can be used as returned.
     */
    private static String  premiumServiceInfoRequestUrl = "http://www.google.com/";
    private static String  premiumServiceProductListUrl = "https://store.partner-one.example/cxs/rest/premium/products?sid={{sid}}&partnerId={{partnerId}}&devId={{devId}}&platform={{platform}}&platformAppId={{platformAppId}}&discountCode={{discountCode}}";
    private static String  premiumServiceRegistrationUrl = "https://www.camservice.example/payment/order_sub_inapp.php?token={{token}}&login={{username}}&devid={{devId}}&invoice={{transId}}&payment_status=Completed&payment_type={{planType}}";
    /**
     * {{username}} appears twice here, and one replaceArgWithValue call fills both because
     * String.replace replaces every occurrence.
     */
    private static String  userRegistrationUrl = "https://www.camservice.example/cxs/iregister.do?from=register&action=submit&token=&state=clean&cn={{username}}&login={{username}}&passwd={{password}}&email={{email}}";
    private static String  forgotPasswordUrl = "http://cam.partner-one.example/resetpasswd.html?lang={{lang}}";
    private static String  passwordResetUrl = "http://cam.partner-one.example/logintoresetpasswd.html?lang={{lang}}";
    private static String  inviteFriendUrl = "http://cam.partner-one.example?lang={{lang}}";
    private static String  helpUrl = "http://www.partner-two.example/help/smarthomecam";
    private static String  premiumMarketingUrl = "http://cam.partner-one.example/premium_marketing_{{lang}}.html";
    private static String  pushNotificationRegistrationUrl = "https://www.camservice.example/apn/php/apns.php?task=register&appname={{appName}}&appversion={{appVersion}}&deviceuid={{deviceUuid}}&devicetoken={{deviceToken}}&devicename={{deviceName}}&devicemodel={{deviceModel}}&deviceversion={{deviceSystemVersion}}&pushbadge={{pushBadge}}&pushalert={{pushAlert}}&pushsound={{pushSound}}&os={{os}}&seedonk_user={{username}}";
    
    /**
     * Has no setter, so parseServerProperties is the only code that changes it.
     */
    private static String  sessionId = "";

    /**
     * Only keys that are present overwrite a field; an absent key keeps the current value, whether
     * default or set earlier. A second call therefore layers its keys over the first. containsKey
     * and get are Hashtable lookups, so values held only in a chained defaults Properties are not
     * seen. A non-String value stored under a key throws ClassCastException, and a null prop
     * throws NullPointerException after the first log line.
     */
    public static void parseServerProperties(Properties prop)
    {
        LogUtils.println("========== begin parsing server properties...");
        if(prop.containsKey("restAPIBaseUrlString"))
        {
            restAPIBaseUrl = (String) prop.get("restAPIBaseUrlString");
        }
         if(prop.containsKey("eventServerURLString"))
         {
        	 eventServerUrl = (String) prop.get("eventServerURLString");
         }
         if(prop.containsKey("firmwareUpdateServerURLString"))
         {
        	 firmwareUpdateServerUrl = (String) prop.get("firmwareUpdateServerURLString");
         }
         if(prop.containsKey("legalEULAURLString"))
         {
        	 legalEulaUrl = (String) prop.get("legalEULAURLString");
         }
         if(prop.containsKey("legalTOSURLString"))
         {
        	 legalTosUrl = (String) prop.get("legalTOSURLString");
         }
         if(prop.containsKey("premiumServiceInfoRequestURLString"))
         {
        	 premiumServiceInfoRequestUrl = (String) prop.get("premiumServiceInfoRequestURLString");
         }
         if(prop.containsKey("premiumServiceProductListURLString"))
         {
        	 premiumServiceProductListUrl = (String) prop.get("premiumServiceProductListURLString");
         }
         if(prop.containsKey("premiumServiceRegistrationURLString"))
         {
        	 premiumServiceRegistrationUrl = (String) prop.get("premiumServiceRegistrationURLString");
         }
         if(prop.containsKey("userRegistrationURLString"))
         {
        	 userRegistrationUrl = (String) prop.get("userRegistrationURLString");
         }
         if(prop.containsKey("forgotPasswordURLString"))
         {
        	 forgotPasswordUrl = (String) prop.get("forgotPasswordURLString");
         }
         if(prop.containsKey("passwordResetURLString"))
         {
        	 passwordResetUrl = (String) prop.get("passwordResetURLString");
         }
         if(prop.containsKey("inviteFriendURLString"))
         {
        	 inviteFriendUrl = (String) prop.get("inviteFriendURLString");
         }
         if(prop.containsKey("helpURLString"))
         {
        	 helpUrl = (String) prop.get("helpURLString");
         }
         
         if(prop.containsKey("premiumMarketingURLString"))
         {
        	 premiumMarketingUrl = (String) prop.get("premiumMarketingURLString");
         }
         
         // The sid key is not a URL; it goes into sessionId, which the closing log line prints.
         if(prop.containsKey("sid"))
         {
        	 sessionId = (String) prop.get("sid");
         }
         
         if(prop.containsKey("pushNotificationRegistrationURLString"))
         {
        	 pushNotificationRegistrationUrl = (String) prop.get("pushNotificationRegistrationURLString");
         }
         LogUtils.println("======== ending parseServerProperties();   sessionId="+sessionId);
    }
    
    public static String getRestAPIBaseUrl()
    {
    	return restAPIBaseUrl;
    }
	public static String getEventServerURLString() {
		return eventServerUrl;
	}
	/**
	 * Each setter replaces its template for the rest of the process, but a later
	 * parseServerProperties call overwrites it again if its key is present.
	 */
	public static void setEventServerURLString(String eventServerURLString) {
		ServerManager.eventServerUrl = eventServerURLString;
	}
	public static String getFirmwareUpdateServerURLString() {
		return firmwareUpdateServerUrl;
	}
	public static void setFirmwareUpdateServerURLString(
			String firmwareUpdateServerURLString) {
		ServerManager.firmwareUpdateServerUrl = firmwareUpdateServerURLString;
	}
	public static String getLegalEULAURLString() {
		return legalEulaUrl;
	}
	public static void setLegalEULAURLString(String legalEULAURLString) {
		ServerManager.legalEulaUrl = legalEULAURLString;
	}
	public static String getLegalTOSURLString() {
		return legalTosUrl;
	}
	public static void setLegalTOSURLString(String legalTOSURLString) {
		ServerManager.legalTosUrl = legalTOSURLString;
	}
	public static String getPremiumServiceInfoRequestURLString() {
		return premiumServiceInfoRequestUrl;
	}
	public static void setPremiumServiceInfoRequestURLString(
			String premiumServiceInfoRequestURLString) {
		ServerManager.premiumServiceInfoRequestUrl = premiumServiceInfoRequestURLString;
	}
	public static String getPremiumServiceProductListURLString() {
		return premiumServiceProductListUrl;
	}
	public static void setPremiumServiceProductListURLString(
			String premiumServiceProductListURLString) {
		ServerManager.premiumServiceProductListUrl = premiumServiceProductListURLString;
	}
	public static String getPremiumServiceRegistrationURLString() {
		return premiumServiceRegistrationUrl;
	}
	public static void setPremiumServiceRegistrationURLString(
			String premiumServiceRegistrationURLString) {
		ServerManager.premiumServiceRegistrationUrl = premiumServiceRegistrationURLString;
	}
	public static String getUserRegistrationURLString() {
		return userRegistrationUrl;
	}
	public static void setUserRegistrationURLString(String userRegistrationURLString) {
		ServerManager.userRegistrationUrl = userRegistrationURLString;
	}
	public static String getForgotPasswordURLString() {
		return forgotPasswordUrl;
	}
	public static void setForgotPasswordURLString(String forgotPasswordURLString) {
		ServerManager.forgotPasswordUrl = forgotPasswordURLString;
	}
	public static String getPasswordResetURLString() {
		return passwordResetUrl;
	}
	public static void setPasswordResetURLString(String passwordResetURLString) {
		ServerManager.passwordResetUrl = passwordResetURLString;
	}
	public static String getInviteFriendURLString() {
		return inviteFriendUrl;
	}
	public static void setInviteFriendURLString(String inviteFriendURLString) {
		ServerManager.inviteFriendUrl = inviteFriendURLString;
	}
	public static String getHelpURLString() {
		return helpUrl;
	}
	public static void setHelpURLString(String helpURLString) {
		ServerManager.helpUrl = helpURLString;
	}
	public static String getPremiumMarketingURLString() {
		return premiumMarketingUrl;
	}
	public static void setPremiumMarketingURLString(String premiumMarketingURLString) {
		ServerManager.premiumMarketingUrl = premiumMarketingURLString;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static String getPushNotificationRegistrationURLString() {
		return pushNotificationRegistrationUrl;
	}

	public static void setPushNotificationRegistrationURLString(
			String pushNotificationRegistrationURLString) {
		ServerManager.pushNotificationRegistrationUrl = pushNotificationRegistrationURLString;
	}

    /**
     * Does a literal, non-regex replacement of every "{{strArg}}" in strUrl. A null value becomes
     * "", so the placeholder is removed rather than turned into "null". The value is inserted as
     * is, with no URL encoding. For example, ("x?lang={{lang}}", "lang", "en") gives "x?lang=en".
     * An argument name with no matching placeholder leaves the string unchanged.
     */
    public static String replaceArgWithValue(String strUrl, String strArg, String strValue)
    {
        if(strValue == null)strValue = "";
        strUrl = strUrl.replace("{{"+strArg+"}}", strValue );

        return strUrl;
    }
    
    public static String truncateUrl(String strUrl)
    {
        int idxPos = strUrl.indexOf('?');
        if(idxPos != -1)
            strUrl = strUrl.substring(0, idxPos);
        return strUrl;
    }
}
