package ru.seltevo.bgbilling.modules.voice.common.bean;

import ru.seltevo.common.model.Id;

/**
 * An account type of the telephony module: its configuration (key=value lines) and which of
 * number, line count and login its accounts need.
 */
public class VoiceAccountType extends Id
{
    /**
     * Raw text; callers parse the key=value lines.
     */
    private String config;
    /**
     * Each flag comes from its own column in VoiceAccountTypeDao; nothing here ties a flag to an
     * account's fields.
     */
    private boolean needPhone;
    private boolean needLines;
    private boolean needLogin;

    public String getConfig()
    {
        return config;
    }

    public void setConfig(String config)
    {
        this.config = config;
    }

    public boolean isNeedPhone()
    {
        return needPhone;
    }

    public void setNeedPhone(boolean needPhone)
    {
        this.needPhone = needPhone;
    }

    public boolean isNeedLines()
    {
        return needLines;
    }

    public void setNeedLines(boolean needLines)
    {
        this.needLines = needLines;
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
