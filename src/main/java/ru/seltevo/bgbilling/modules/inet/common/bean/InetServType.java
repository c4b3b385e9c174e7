package ru.seltevo.bgbilling.modules.inet.common.bean;

import ru.seltevo.common.model.Id;

/**
 * A service type of the Internet access module: its configuration (key=value lines) and whether
 * its services need a login.
 */
public class InetServType extends Id
{
    /**
     * Raw text as stored; nothing here parses the key=value lines, so each caller splits them
     * itself.
     */
    private String config;
    private boolean needLogin;

    public String getConfig()
    {
        return config;
    }

    public void setConfig(String config)
    {
        this.config = config;
    }

    public boolean isNeedLogin()
    {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin)
    {
        this.needLogin = needLogin;
    }
}
