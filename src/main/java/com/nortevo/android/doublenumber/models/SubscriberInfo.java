/*
 * Holds the subscriber number and device uuid; App.registerElsewhere posts the same two JSON
 * fields by hand.
 */
package com.nortevo.android.doublenumber.models;

/**
 * The body of the register request.
 */
public class SubscriberInfo extends BaseModel {
    private String subscriber, uuid;

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
