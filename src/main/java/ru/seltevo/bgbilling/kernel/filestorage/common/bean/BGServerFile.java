package ru.seltevo.bgbilling.kernel.filestorage.common.bean;

import java.sql.Timestamp;

import org.json.JSONObject;

/**
 * A file kept by the server file storage: owner, title, size, upload time and user, comment and the uuid under which
 * its content is stored.
 */
public class BGServerFile
{
    private int id;
    private int ownerId;
    private String title;
    private long size;
    private Timestamp date;
    private int userId;
    private String comment;
    private String uuid;

    /**
     * Fills the file from its JSON description (the keys are the property names, date in milliseconds).
     */
    public static void fromJSON(JSONObject json, BGServerFile file)
    {
        // Fills an existing object rather than creating one; a missing numeric key gives 0 and a
        // missing text key gives null.
        file.setId(json.optInt("id"));
        file.setOwnerId(json.optInt("ownerId"));
        file.setTitle(json.optString("title", null));
        file.setSize(json.optLong("size"));
        // Date only when the key exists; a value that is not a number then gives a timestamp of 0
        // milliseconds.
        file.setDate(json.has("date") ? new Timestamp(json.optLong("date")) : null);
        file.setUserId(json.optInt("userId"));
        file.setComment(json.optString("comment", null));
        file.setUuid(json.optString("uuid", null));
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(int ownerId)
    {
        this.ownerId = ownerId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public Timestamp getDate()
    {
        return date;
    }

    public void setDate(Timestamp date)
    {
        this.date = date;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }
}
