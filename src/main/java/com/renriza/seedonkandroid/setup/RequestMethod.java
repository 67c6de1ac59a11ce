/*
 * HTTP verbs; the name() of each constant becomes the connection's request method.
 */
package com.renriza.seedonkandroid.setup;

public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
