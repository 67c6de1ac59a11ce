/*
 * Static get/set pairs persist app settings through SharedPreferences. Every method reopens the
 * preferences file by name from the Context it is given, so the class holds no state of its own
 * and a later call with any Context of the same app reads what an earlier call wrote. A getter
 * never fails on a missing key; it returns a fixed fallback instead. The clear methods write that
 * same fallback back rather than removing the key.
 */
package com.renriza.seedonkandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in the private "renriza_default_sp_key" file except the server, which has its
 * own file. Most setters use commit(), which writes to disk synchronously and blocks the calling
 * thread. The onboarding flags use apply() instead.
 */
public class SharedPrefsHelper implements SharedPrefConstants {

    /**
     * The boolean result of commit() is discarded, so a failed disk write is not reported to the
     * caller.
     */
    public static void setCurrentUserName(Context context, String userName) {
        SharedPreferences currentUserName = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = currentUserName.edit();
        editor.putString("currentUserName", userName);
        editor.commit();
    }

    /**
     * FAILED_DEFAULT_STR is returned when no name was ever stored, so a caller can tell an unset
     * name only by comparing the result with that constant.
     */
    public static String getCurrentUserName(Context context) {
        SharedPreferences currentUserName = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return currentUserName.getString("currentUserName", FAILED_DEFAULT_STR);
    }

    /**
     * The text is overwritten whole on every call; nothing is appended.
     */
    public static void setNotepadLogEditText(Context context, String notePadTypedText) {
        SharedPreferences notepadLogEditText = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notepadLogEditText.edit();
        editor.putString("notepad_log_edit_key", notePadTypedText);
        editor.commit();
    }

    /**
     * Returns FAILED_DEFAULT_STR both before the first save and after clearNotepadLogSavedText, so
     * those two states look the same to the caller.
     */
    public static String getNotepadLogEditText(Context context) {
        SharedPreferences notepadLogEditText = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return notepadLogEditText.getString("notepad_log_edit_key", FAILED_DEFAULT_STR);
    }

    /**
     * The key stays present and holds the fallback value, which makes a later
     * getNotepadLogEditText return exactly what it returns for a fresh install.
     */
    public static void clearNotepadLogSavedText(Context context) {
        SharedPreferences notepadLogEditText = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notepadLogEditText.edit();
        editor.putString("notepad_log_edit_key", FAILED_DEFAULT_STR);
        editor.commit();
    }

    /**
     * Uses its own key, so the reminder text and the log text never overwrite each other.
     */
    public static void setNotepadReminderEditText(Context context, String notePadTypedText) {
        SharedPreferences notepadReminderEditText = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notepadReminderEditText.edit();
        editor.putString("notepad_reminder_edit_key", notePadTypedText);
        editor.commit();
    }

    public static String getNotepadReminderEditText(Context context) {
        SharedPreferences notepadReminderEditText = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return notepadReminderEditText.getString("notepad_reminder_edit_key", FAILED_DEFAULT_STR);
    }

    /**
     * As with the log text, clearing stores FAILED_DEFAULT_STR instead of calling remove().
     */
    public static void clearNotepadReminderSavedText(Context context) {
        SharedPreferences notepadReminderEditText = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notepadReminderEditText.edit();
        editor.putString("notepad_reminder_edit_key", FAILED_DEFAULT_STR);
        editor.commit();
    }

    /**
     * Defaults to false, so reminders count as disabled until
     * setReminderNotificationStatus(context, true) has been committed.
     */
    public static boolean isReminderNotificationEnabled(Context context) {
        SharedPreferences reminderNotifOption = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return reminderNotifOption.getBoolean("reminder_enable_status", false);
    }

    /**
     * The isShown argument is stored as the enable flag that isReminderNotificationEnabled reads.
     */
    public static void setReminderNotificationStatus(Context context, boolean isShown) {
        SharedPreferences reminderNotifOption = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = reminderNotifOption.edit();
        editor.putBoolean("reminder_enable_status", isShown);
        editor.commit();
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so
     * getOnboardInfoShownStatus called right afterwards in the same process already sees the new
     * value.
     */
    public static void setOnboardInfoShownStatus(Context context, boolean isSlideShown) {
        SharedPreferences sharedPref = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("saved_onboard_info_shown_status", isSlideShown);
        editor.apply();
    }

    /**
     * False on a fresh install, so the info is reported as not yet shown.
     */
    public static boolean getOnboardInfoShownStatus(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("saved_onboard_info_shown_status", false);
    }

    /**
     * Also uses apply(), with the same in-memory-first behaviour as setOnboardInfoShownStatus.
     */
    public static void setOnboardOverlayHelpShownStatus(Context context, boolean isSlideShown) {
        SharedPreferences sharedPref = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("saved_onboard_overlay_help_shown_status", isSlideShown);
        editor.apply();
    }

    public static boolean getOnboardOverlayHelpShownStatus(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("saved_onboard_overlay_help_shown_status", false);
    }

    /**
     * The mode is stored as free text with no check against allowed values.
     */
    public static void setAudioAlertMode(Context context, String mode) {
        SharedPreferences audioAlertMode = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = audioAlertMode.edit();
        editor.putString("audioalert", mode);
        editor.commit();
    }

    /**
     * Falls back to "Off" when no mode was stored.
     */
    public static String getAudioAlertMode(Context context) {
        SharedPreferences audioAlertMode = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return audioAlertMode.getString("audioalert", "Off");
    }

    /**
     * The key string is the same as the notepad log key, but it lives in the separate
     * "server.renriza.com" file, so the server and the log text do not collide.
     */
    public static void setRenrizaServer(Context context, String server) {
        SharedPreferences renrizaServer = context.getSharedPreferences("server.renriza.com", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = renrizaServer.edit();
        editor.putString("notepad_log_edit_key", server);
        editor.commit();
    }

    public static String getRenrizaServer(Context context) {
        SharedPreferences renrizaServer = context.getSharedPreferences("server.renriza.com", Context.MODE_PRIVATE);
        // Empty when no server has been stored, so LoginFragment stores the default on first launch.
        return renrizaServer.getString("notepad_log_edit_key", "");
    }

    /**
     * Stored as free text, like the other mode setters.
     */
    public static void setNightVisionMode(Context context, String mode) {
        SharedPreferences nightVisionMode = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = nightVisionMode.edit();
        editor.putString("nightvision", mode);
        editor.commit();
    }

    /**
     * Falls back to "Auto" when unset.
     */
    public static String getNightVisionMode(Context context) {
        SharedPreferences nightVisionMode = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return nightVisionMode.getString("nightvision", "Auto");
    }

    /**
     * The string is stored as given and is not checked as a time zone ID.
     */
    public static void setTimeZone(Context context, String mode) {
        SharedPreferences timeZoneMode = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = timeZoneMode.edit();
        editor.putString("timezone", mode);
        editor.commit();
    }

    /**
     * Falls back to the literal "Pacific Standard Time" when unset.
     */
    public static String getTimezone(Context context) {
        SharedPreferences timeZoneMode = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return timeZoneMode.getString("timezone", "Pacific Standard Time");
    }

    public static void setRotationMode(Context context, String mode) {
        SharedPreferences rotationMode = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = rotationMode.edit();
        editor.putString("rotation", mode);
        editor.commit();
    }

    /**
     * Falls back to "Regular" when unset.
     */
    public static String getRotationMode(Context context) {
        SharedPreferences rotationMode = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return rotationMode.getString("rotation", "Regular");
    }

    /**
     * The version is held as a float, so 1.10f and 1.1f are the same stored value, and 1.0f is
     * returned when nothing was saved.
     */
    public static float getFirmwareVersion(Context context) {
        SharedPreferences firmwareVersion = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return firmwareVersion.getFloat("firmware_version", 1.0f);
    }

    public static void setFirmwareVersion(Context context, float firmwareVersion) {
        SharedPreferences firmwareVersionPref = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firmwareVersionPref.edit();
        editor.putFloat("firmware_version", firmwareVersion);
        editor.commit();
    }

    /**
     * Defaults to true, so every launch counts as a first use until setFirstUseFlag(context,
     * false) has been committed.
     */
    public static boolean isFirstUse(Context context) {
        SharedPreferences firstUse = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return firstUse.getBoolean("is_first_use", true);
    }

    public static void setFirstUseFlag(Context context, boolean flagStatus) {
        SharedPreferences isfirstUse = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = isfirstUse.edit();
        editor.putBoolean("is_first_use", flagStatus);
        editor.commit();
    }

    /**
     * Stored under the key "capture".
     */
    public static void setSnapShotMode(Context context, boolean mode) {
        SharedPreferences snapshotMode = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = snapshotMode.edit();
        editor.putBoolean("capture", mode);
        editor.commit();
    }

    /**
     * Defaults to true when nothing was stored.
     */
    public static boolean getSnapShotMode(Context context) {
        SharedPreferences snapshot = context.getSharedPreferences("renriza_default_sp_key", Context.MODE_PRIVATE);
        return snapshot.getBoolean("capture", true);
    }
}
