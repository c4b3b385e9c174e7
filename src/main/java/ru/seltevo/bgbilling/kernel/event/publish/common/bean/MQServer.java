/*
 * Holds the connection settings for one MQ server and converts the url, user name and password to
 * and from JSON. The id and title inherited from IdTitle are not part of that JSON.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.bean;

import org.json.JSONObject;

import ru.seltevo.common.model.IdTitle;

public class MQServer  extends IdTitle {

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_PASSWORD = "userPassword";

    /* URL Server connections */
    private String url = null;
    /*  User Name for server connections */
    private String userName = null;
    /* User Password for server connections */
    private String userPassword = null;

    public MQServer() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /* Load from JSON format to Bean */
    public void setData(String data) {
        // A missing key yields an empty string from optString rather than null, so a loaded field
        // does not keep its null default.
        JSONObject jsonObject = new JSONObject(data);
        setUrl(jsonObject.optString(KEY_URL));
        setUserName(jsonObject.optString(KEY_USER_NAME));
        setUserPassword(jsonObject.optString(KEY_USER_PASSWORD));
    }

    /* Save from Bean to JSON format */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // Writes only the three connection keys. org.json drops a key whose value is null, so
        // unset fields are left out.
        jsonObject.put(KEY_URL, getUrl());
        jsonObject.put(KEY_USER_NAME, getUserName());
        jsonObject.put(KEY_USER_PASSWORD, getUserPassword());
        return jsonObject;
    }
}
