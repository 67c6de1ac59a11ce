/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.renriza.seedonkandroid.listener;

public interface RestApiResponseListener {

}
