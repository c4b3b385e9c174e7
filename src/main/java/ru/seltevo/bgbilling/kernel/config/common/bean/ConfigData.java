/*
 * Carries one stored configuration of a module: the id and title inherited from IdTitle, the
 * module id, the id and name of the user who edited it, the edit time, the configuration text and
 * an active flag. It can be filled through setters or through the nested Builder. It travels whole
 * through the get and update operations of ConfigService. toConfigDataDto reduces it to the
 * lighter ConfigDataDto that moduleConfigList returns.
 */
package ru.seltevo.bgbilling.kernel.config.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

public class ConfigData
    extends IdTitle
{
    private int moduleId = 0;
    private int userId = 0;
    private Date lastEdited = null;
    private String userName = null;
    /**
     * Starts as an empty string, not null, so a record built without setConfig still returns text.
     */
    private String config = "";
    private boolean active = false;

    public String getConfig()
    {
        return config;
    }

    @XmlAttribute
    public int getUserId()
    {
        return userId;
    }

    @XmlAttribute
    public String getUserName()
    {
        return userName;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    @XmlAttribute
    public boolean isActive()
    {
        return active;
    }

    @XmlAttribute
    public Date getLastEdited()
    {
        return lastEdited;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setConfig(String config)
    {
        this.config = config;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setLastEdited(Date lastEdited)
    {
        this.lastEdited = lastEdited;
    }

    /**
     * Copies only the id, title, active flag, edit time and user name. The module id, user id and
     * configuration text are left out of the result.
     */
    public ConfigDataDto toConfigDataDto()
    {
        ConfigDataDto configDataDto = new ConfigDataDto();
        configDataDto.setId(this.id);
        configDataDto.setTitle(title);
        configDataDto.setActive(active);
        configDataDto.setLastEdited(lastEdited);
        configDataDto.setUserName(userName);
        return configDataDto;
    }

    public static ConfigData.Builder builder()
    {
        return new ConfigData.Builder();
    }

    public static class Builder
    {
        private ConfigData configData;

        private Builder()
        {
            configData = new ConfigData();
        }

        public ConfigData.Builder setId(int id)
        {
            configData.id = id;
            return this;
        }

        public ConfigData.Builder setTitle(String title)
        {
            configData.title = title;
            return this;
        }

        public ConfigData.Builder setModuleId(int moduleId)
        {
            configData.moduleId = moduleId;
            return this;
        }

        public ConfigData.Builder setActive(boolean active)
        {
            configData.active = active;
            return this;
        }

        public ConfigData.Builder setConfig(String config)
        {
            configData.config = config;
            return this;
        }

        public ConfigData.Builder setUserId(int userId)
        {
            configData.userId = userId;
            return this;
        }

        public ConfigData.Builder setUserName(String userName)
        {
            configData.userName = userName;
            return this;
        }

        public ConfigData.Builder setLastEdited(Date lastEdited)
        {
            configData.lastEdited = lastEdited;
            return this;
        }

        /**
         * Returns the instance and clears the field in finally, so the builder is single-use: a
         * second build returns null, and a setter called afterwards throws NullPointerException.
         */
        public ConfigData build()
        {
            try
            {
                return configData;
            }
            finally
            {
                configData = null;
            }
        }
    }
}
