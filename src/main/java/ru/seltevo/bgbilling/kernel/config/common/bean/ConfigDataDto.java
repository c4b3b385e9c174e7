/*
 * Summarizes a module configuration for listing: the id and title from IdTitle, plus the edit
 * time, the editing user's name and the active flag, each exposed through an @XmlAttribute getter.
 * Instances come from ConfigData.toConfigDataDto or from the nested Builder, and moduleConfigList
 * returns them in lists.
 */
package ru.seltevo.bgbilling.kernel.config.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

public class ConfigDataDto
    extends IdTitle
{
    private Date lastEdited = null;
    private String userName = null;
    /**
     * Defaults to false, so a DTO built without setActive reads as inactive.
     */
    private boolean active = false;

    @XmlAttribute
    public Date getLastEdited()
    {
        return lastEdited;
    }

    @XmlAttribute
    public String getUserName()
    {
        return userName;
    }

    @XmlAttribute
    public boolean isActive()
    {
        return active;
    }

    public void setLastEdited(Date lastEdited)
    {
        this.lastEdited = lastEdited;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Each call returns a fresh Builder holding its own new instance.
     */
    public static ConfigDataDto.Builder builder()
    {
        return new ConfigDataDto.Builder();
    }

    public static class Builder
    {
        private ConfigDataDto configDataDto;

        private Builder()
        {
            configDataDto = new ConfigDataDto();
        }

        public ConfigDataDto.Builder setId(int id)
        {
            configDataDto.id = id;
            return this;
        }

        public ConfigDataDto.Builder setTitle(String title)
        {
            configDataDto.title = title;
            return this;
        }

        public ConfigDataDto.Builder setLastEdited(Date lastEdited)
        {
            configDataDto.lastEdited = lastEdited;
            return this;
        }

        public ConfigDataDto.Builder setUserName(String userName)
        {
            configDataDto.userName = userName;
            return this;
        }

        public ConfigDataDto.Builder setActive(boolean active)
        {
            configDataDto.active = active;
            return this;
        }

        /**
         * Hands over the instance and nulls the field in finally, so a second build yields null
         * and later setters throw NullPointerException.
         */
        public ConfigDataDto build()
        {
            try
            {
                return configDataDto;
            }
            finally
            {
                configDataDto = null;
            }
        }
    }
}
