/*
 * Five event kinds, declared as bare constants with no attached data.
 */
package com.renriza.seedonkandroid.model;

public enum EventType {

	ASLEEP, TEMPERATURE, AGITATED, VIDEO, AWAKE

}
