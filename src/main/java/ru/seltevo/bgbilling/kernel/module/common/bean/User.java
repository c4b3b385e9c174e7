/*
 * Holds a user account: login, name, contact data, a password digest, status, contract binding,
 * role and menu ids, and a text configuration. Passwords are stored as digests from
 * Utils.getDigest, and the plain-text check digests its input the same way before comparing. The
 * configuration text is parsed into Preferences lazily and kept behind a SoftReference, which
 * isShowActionsPermitErrors reads from.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Calendar;

import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/**
 * Модуль пользователя.
 * Хранит в себе дополнительные поля, для пользоваталей
 * со стороны Базового модуля.
 * Хранит в себе основную информацию: логин и пароль.
 * и ссылку на роль, определяет доступ в спарвочниках
 */
public class User
        extends IdTitle
{
    private static final String CO_USER_ACTIONS_PERMIT_SHOW_ERRORS = "user.actions.permit.show_errors";

    /**
     * getStatusString tests only STATUS_ENABLE by value; any status other than 0 is reported as
     * blocked.
     */
    public static final int STATUS_ENABLE = 0;
    public static final int STATUS_DISABLE = 1;

    public static final int USER_SERVER = 0;
    public static final int USER_CONTRACT = -1;

    private String login;
    private String name;
    private String email;
    private String description;
    private String password;
    private boolean needChangePassword;
    private boolean disableSavePassword;
    private Calendar date;
    private int status = STATUS_ENABLE;
    private int contractPid;
    private int contractCid;
    /**
     * Defaults to -1, unlike roleId and the contract ids, which default to 0.
     */
    private int menuId = -1;
    private String config;
    private String contractTitle;
    private Reference<Preferences> configSetup;
    private int roleId;

    @XmlAttribute
    public int getRoleId()
    {
        return roleId;
    }

    public void setRoleId(int roleId)
    {
        this.roleId = roleId;
    }

    @XmlAttribute
    public String getLogin()
    {
        return login;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    @XmlAttribute
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @XmlAttribute
    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    @XmlAttribute
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @XmlAttribute
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Stores the digest of the text rather than the text itself, so getPassword returns the digest
     * afterwards.
     */
    public void setPasswordPlainText(String passwordPlainText)
    {
        setPassword(Utils.getDigest(passwordPlainText, "utf-8"));
    }

    /**
     * Returns false for null input. Otherwise it digests the input as setPasswordPlainText does
     * and compares ignoring case, so a stored digest matches whether its letters are upper or
     * lower case.
     */
    public boolean equalsPasswordPlainText(String passwordPlainText)
    {
        if (passwordPlainText == null)
            return false;
        return getPassword().equalsIgnoreCase(Utils.getDigest(passwordPlainText, "utf-8"));
    }

    @XmlAttribute
    public boolean isNeedChangePassword()
    {
        return needChangePassword;
    }

    public void setNeedChangePassword(boolean needChangePassword)
    {
        this.needChangePassword = needChangePassword;
    }

    @XmlAttribute
    public boolean isDisableSavePassword()
    {
        return disableSavePassword;
    }

    public void setDisableSavePassword(boolean disableSavePassword)
    {
        this.disableSavePassword = disableSavePassword;
    }

    @XmlAttribute
    public Calendar getDate()
    {
        return date;
    }

    public void setDate(Calendar date)
    {
        this.date = date;
    }

    @XmlAttribute
    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    @XmlAttribute
    public int getContractPid()
    {
        return contractPid;
    }

    public void setContractPid(int contractPid)
    {
        this.contractPid = contractPid;
    }

    @XmlAttribute
    public int getContractCid()
    {
        return contractCid;
    }

    public void setContractCid(int contractCid)
    {
        this.contractCid = contractCid;
    }

    @XmlElement
    public String getConfig()
    {
        return config;
    }

    public void setConfig(String config)
    {
        this.config = config;
    }

    @XmlAttribute
    public String getStatusString()
    {
        String result = "";
        // For example, status 0 gives "работает" (working), while 1 or any other value falls to
        // the default "заблокирован" (blocked).
        switch (status)
        {
            case STATUS_ENABLE:
                result = "работает";
                break;
            default:
                result = "заблокирован";
                break;
        }
        return result;
    }

    @XmlAttribute
    public String getContractTitle()
    {
        return contractTitle;
    }

    public void setContractTitle(String contractTitle)
    {
        this.contractTitle = contractTitle;
    }

    /**
     * Reuses the cached Preferences while the soft reference still holds it. On the first call, or
     * after the garbage collector has cleared it, it parses config again with "\n" as separator.
     * setConfig does not reset this cache, so a Preferences built earlier can outlive a config
     * change until it is collected.
     */
    public Preferences getConfigSetup()
    {
        Preferences result;
        if (configSetup == null || (result = configSetup.get()) == null)
        {
            configSetup = new SoftReference<>(result = new Preferences(config, "\n"));
        }
        return result;
    }

    public boolean isShowActionsPermitErrors()
    {
        // Reads the key with default 1, so a missing key means true and only a value of 0 or below
        // turns the errors off.
        return getConfigSetup().getInt(CO_USER_ACTIONS_PERMIT_SHOW_ERRORS, 1) > 0;
    }

    @XmlAttribute
    public int getMenuId()
    {
        return menuId;
    }

    public void setMenuId(int menuId)
    {
        this.menuId = menuId;
    }
}
