/*
 * Holds a personal tariff of a contract: its position, two calendar bounds, tree id, web title and
 * a free-text config. As an XML root element it can be marshalled on its own, with most fields as
 * attributes and the config as an element. The config text is turned into Preferences only when
 * getConfigPreferences asks for it.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Calendar;

import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.IdTitle;

@XmlRootElement
public class PersonalTariff
    extends IdTitle
{
    private int contractId;
    private int pos;
    private Calendar date1;
    private Calendar date2;
    private int treeId;
    private String titleWeb = null;
    /**
     * Starts as an empty string, and setConfig maps null to empty as well, so config is never null
     * and getConfigPreferences always has text to parse.
     */
    private String config = "";

    /**
     * Parsed form of config. Null means config has not been parsed since the last setConfig.
     */
    private Preferences configMap;
    private boolean useTitleInWeb;

    @XmlAttribute
    public Calendar getDate1()
    {
        return date1;
    }

    public void setDate1( Calendar date1 )
    {
        this.date1 = date1;
    }

    @XmlAttribute
    public Calendar getDate2()
    {
        return date2;
    }

    public void setDate2( Calendar date2 )
    {
        this.date2 = date2;
    }

    @XmlAttribute
    public int getTreeId()
    {
        return treeId;
    }

    public void setTreeId( int treeId )
    {
        this.treeId = treeId;
    }

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    @XmlAttribute
    public int getPos()
    {
        return pos;
    }

    public void setPos( int pos )
    {
        this.pos = pos;
    }

    @XmlAttribute
    public String getTitleWeb()
    {
        return titleWeb;
    }

    public void setTitleWeb( String titleWeb )
    {
        this.titleWeb = titleWeb;
    }

    @XmlAttribute
    public boolean isUseTitleInWeb()
    {
        return useTitleInWeb;
    }

    public void setUseTitleInWeb( boolean useTitleInWeb )
    {
        this.useTitleInWeb = useTitleInWeb;
    }

    @XmlElement
    public String getConfig()
    {
        return config;
    }

    public void setConfig( String config )
    {
        this.config = config == null ? "" : config;
        this.configMap = null;
    }

    /**
     * Parses config lazily the first time it is called and caches the result. setConfig clears
     * the cache, so a later change is seen on the next call.
     */
    public Preferences getConfigPreferences()
    {
        if(configMap == null)
        {
            // The separator argument is a newline, so the config text is handed over as
            // line-separated.
            configMap = new Preferences( config, "\n" );
        }
        return configMap;
    }
}
