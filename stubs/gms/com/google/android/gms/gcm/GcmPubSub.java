/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here: a plain
 * replacement of the push service holding only the members the app calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Topic subscriptions of the app's registration tokens. The stand-in has no messaging server:
 * it keeps the subscriptions in memory for the life of the process, where getTopics shows them.
 */
public final class GcmPubSub {

    private static GcmPubSub sInstance;

    private final Map<String, Set<String>> mTopicsByToken = new LinkedHashMap<String, Set<String>>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmPubSub();
        }
        return sInstance;
    }

    /**
     * Subscribes the app instance with this registration token to a topic such as
     * "/topics/global". Subscribing twice to the same topic keeps one subscription.
     *
     * @throws IllegalArgumentException if the token is empty or the topic is not under /topics/
     */
    public synchronized void subscribe(String registrationToken, String topic, Bundle extras)
            throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid registration token: " + registrationToken);
        }
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        Set<String> topics = mTopicsByToken.get(registrationToken);
        if (topics == null) {
            topics = new LinkedHashSet<String>();
            mTopicsByToken.put(registrationToken, topics);
        }
        topics.add(topic);
    }

    /**
     * The topics this registration token is subscribed to, in subscription order (empty if none).
     */
    public synchronized Set<String> getTopics(String registrationToken) {
        Set<String> topics = mTopicsByToken.get(registrationToken);
        if (topics == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(new LinkedHashSet<String>(topics));
    }
}
