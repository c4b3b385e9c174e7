/*
 * Holds the settings for publishing one event class to an MQ server: the server id, destination,
 * delivery mode, priority and time to live. setData and toJson convert the same six keys to and
 * from JSON, and the title inherited from IdTitle is not among them.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.bean;

import org.json.JSONObject;

import ru.seltevo.common.model.IdTitle;

public class MQEvent extends IdTitle {

    public static final String KEY_TITLE = "title";
    public static final String KEY_EVENT = "event";
    public static final String KEY_MQ_SERVER = "mqServer";
    public static final String KEY_DESTINATION = "destination";
    public static final String KEY_DELIVERY_MODE = "deliveryMode";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_TIME_TO_LIVE = "timeToLive";

    /* Class event */
    private String event = null;
    /* IdTitle MQServer */
    private int mqServer = 0;
    /* Destination */
    private MQDestination mqDestination = null;
    /* Delivery Mode */
    private int deliveryMode = 2;
    /* Priority */
    private int priority = 4;
    /* Time to Live */
    private long timeToLive = 0;

    public MQEvent() {
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getMqServer() {
        return mqServer;
    }

    public void setMqServer(int mqServer) {
        this.mqServer = mqServer;
    }

    public MQDestination getDestination() {
        return mqDestination;
    }

    public void setDestination(MQDestination destination) {
        this.mqDestination = destination;
    }

    public int getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(int deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public static String getKeyTitle() {
        return KEY_TITLE;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    /* Load from JSON format to Bean */
    public void setData(String data) {
        // Missing keys fall back to org.json defaults, not the field defaults. For {"event":"X"}
        // the result is mqServer 0, deliveryMode 0, priority 0, timeToLive 0 and a destination
        // wrapping an empty string. Text that is not valid JSON makes the JSONObject constructor
        // throw.
        JSONObject jsonObject = new JSONObject(data);
        setEvent(jsonObject.optString(KEY_EVENT));
        setMqServer(jsonObject.optInt(KEY_MQ_SERVER));
        setDestination(new MQDestination(jsonObject.optString(KEY_DESTINATION)));
        setDeliveryMode(jsonObject.optInt(KEY_DELIVERY_MODE));
        setPriority(jsonObject.optInt(KEY_PRIORITY));
        setTimeToLive(jsonObject.optLong(KEY_TIME_TO_LIVE));
    }

    /* Save from Bean to JSON format */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_EVENT, getEvent());
        jsonObject.put(KEY_MQ_SERVER, getMqServer());
        // The destination is stored as its text. A null destination becomes the string "null",
        // which setData would read back as a destination named "null".
        jsonObject.put(KEY_DESTINATION, String.valueOf(getDestination()));
        jsonObject.put(KEY_DELIVERY_MODE, getDeliveryMode());
        jsonObject.put(KEY_PRIORITY, getPriority());
        jsonObject.put(KEY_TIME_TO_LIVE, getTimeToLive());
        return jsonObject;
    }
}
