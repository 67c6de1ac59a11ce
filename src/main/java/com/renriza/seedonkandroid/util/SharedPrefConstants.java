package com.renriza.seedonkandroid.util;

/**
 * Constants shared by the SharedPreferences helpers.
 */
public interface SharedPrefConstants {

    /**
     * The value of a string preference that is unset or cleared (current user name, notepad
     * drafts). Readers treat null or "" as unset, so it is the empty string.
     */
    String FAILED_DEFAULT_STR = "";
}
