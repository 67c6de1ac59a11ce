/*
 * Log record with public fields; _id starts at -1 until a caller sets it.
 */
package com.renriza.seedonkandroid.model;

public class LogModel {

    public long _id = -1;

    public String user;
    public String logDescription;
    public String logTime;

}
