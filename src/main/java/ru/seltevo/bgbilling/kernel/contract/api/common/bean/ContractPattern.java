/*
 * Holds the settings of a contract pattern: plain scalar and list fields set through setters or
 * the nested single-use Builder, plus an XML Document from which the module list, service list,
 * contract label set and web menu id are derived on demand. The three derived collections are
 * cached in fields that start null and are filled from the document on first read. setData resets
 * them to null, so they follow the last document assigned. copy rebuilds an instance through the
 * Builder, passing every stored field, and its setData call leaves the copy's caches empty to be
 * rebuilt lazily. Getters marked @XmlAttribute are written as XML attributes by JAXB.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * The pattern of contract.
 */
public class ContractPattern extends Id
{
    private int fc;
    private int mode;
    private int status;
    private int daysToLive;
    private int patternId;
    private int domainId;
    private int paramsGroupId;

    private long groups;

    private BigDecimal closesumma;
    private String title; //title of pattern
    private String limitMode;
    private String namePattern; //name of contract
    private String objectString; //object name of contract
    private String patternMode;
    private String masterHandlerClass;
    private String masterTariffMode;

    /**
     * These three fields are lazily filled caches: null means the value has not been read from
     * data yet, and setData puts them back to null.
     */
    private Set<Integer> contractLabels = null;
    private List<String> moduleList = null;
    private List<String> serviceList = null;
    /**
     * These lists and sets start empty, but the setters and the Builder replace them with whatever
     * instance they are given, including null; the given instance is stored, not copied.
     */
    private List<Integer> scriptList = new ArrayList<Integer>();
    private List<String> tariffPlanList = new ArrayList<String>();
    private List<Integer> tariffGroupList = new ArrayList<Integer>();
    private Set<Integer> masterRequiredParameterIds = new HashSet<Integer>();
    private Set<Integer> masterOptionalParameterIds = new HashSet<Integer>();

    /**
     * Source document for the derived collections and the web menu id; it may be null, in which
     * case those read as empty collections or -1.
     */
    private Document data;

    /**
     * List of modules, in which use this pattern.
     */
    public List<String> getModuleList()
    {
        // The list is built once per document; an empty result is cached too, so a null or
        // unreadable document is not read again on later calls.
        if (moduleList == null)
        {
            // The set drops repeated mid values, so two module elements that both carry the same
            // mid give one entry; the list then follows the set's iteration order, not the order
            // in the document.
            Set<String> moduleSet = new HashSet<String>();
            // The list is assigned before any parsing, so a failure below still leaves a cached
            // list in place.
            this.moduleList = new ArrayList<>();

            if (this.data != null)
            {
                // An exception while selecting or reading elements is swallowed; values added to
                // the set before it are still copied into the list below.
                try
                {
                    // Every child element of /data/modules counts, whatever its tag name; only its
                    // mid attribute is kept.
                    for (Element moduleElement : XMLUtils.selectElements(this.data, "/data/modules/*"))
                        moduleSet.add(moduleElement.getAttribute("mid"));
                }
                catch (Exception e)
                {
                }

                for (String val : moduleSet)
                    moduleList.add(val);
            }
        }

        return this.moduleList;
    }

    @XmlAttribute
    public int getPatternId()
    {
        return this.patternId;
    }

    public void setPatternId(int patternId)
    {
        this.patternId = patternId;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setClosesumma(BigDecimal closesumma)
    {
        this.closesumma = closesumma;
    }

    public void setLimitMode(String limitMode)
    {
        this.limitMode = limitMode;
    }

    public void setTariffPlanList(List<String> value)
    {
        this.tariffPlanList = value;
    }

    public void setGroups(long groups)
    {
        this.groups = groups;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setParamsGroupId(int paramsGroupId)
    {
        this.paramsGroupId = paramsGroupId;
    }

    public void setFc(int fc)
    {
        this.fc = fc;
    }

    public void setDaysToLive(int daysToLive)
    {
        this.daysToLive = daysToLive;
    }

    public void setTariffGroupList(List<Integer> value)
    {
        this.tariffGroupList = value;
    }

    @XmlAttribute
    public String getTitle()
    {
        return this.title;
    }

    @XmlAttribute
    public BigDecimal getClosesumma()
    {
        return this.closesumma;
    }

    @XmlAttribute
    public String getLimitMode()
    {
        return this.limitMode;
    }

    public List<String> getTariffPlanList()
    {
        return this.tariffPlanList;
    }

    @XmlAttribute
    public long getGroups()
    {
        return this.groups;
    }

    @XmlAttribute
    public int getMode()
    {
        return this.mode;
    }

    @XmlAttribute
    public int getParamsGroupId()
    {
        return this.paramsGroupId;
    }

    @XmlAttribute
    public int getFc()
    {
        return this.fc;
    }

    @XmlAttribute
    public int getDaysToLive()
    {
        return this.daysToLive;
    }

    public List<Integer> getTariffGroupList()
    {
        return this.tariffGroupList;
    }

    /**
     * List of services to include in contract.
     */
    public List<String> getServiceList()
    {
        // This uses the same caching rule as getModuleList: the empty list is assigned first and
        // kept even when data is null or reading fails.
        if (this.serviceList == null)
        {
            this.serviceList = new ArrayList<>();

            if (this.data != null)
            {
                try
                {
                    // The // path matches addServices/item at any depth, and each sid is appended
                    // as it is, so repeated sid values stay repeated, unlike in getModuleList.
                    for (Element moduleElement : XMLUtils.selectElements(this.data, "//addServices/item"))
                    {
                        this.serviceList.add(moduleElement.getAttribute("sid"));
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        return this.serviceList;
    }

    @XmlAttribute
    public String getNamePattern()
    {
        return this.namePattern;
    }


    public void setNamePattern(String namePattern)
    {
        this.namePattern = namePattern;
    }

    /**
     * The Document is marshalled through XmlAdapters.DocumentAdapter rather than by JAXB directly.
     */
    @XmlJavaTypeAdapter(type = Document.class, value = XmlAdapters.DocumentAdapter.class)
    public Document getData()
    {
        return this.data;
    }


    /**
     * Replacing the document invalidates all three caches, so the next getModuleList,
     * getServiceList or getContractLabels call reads the new document; without these resets they
     * would keep returning values from the previous one.
     */
    public void setData(Document data)
    {
        this.data = data;
        this.moduleList = null;
        this.serviceList = null;
        this.contractLabels = null;
    }

    public List<Integer> getScriptList()
    {
        return this.scriptList;
    }


    public void setScriptList(List<Integer> scriptId)
    {
        this.scriptList = scriptId;
    }

    @XmlAttribute
    public int getStatus()
    {
        return this.status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setObjectString(String objectString)
    {
        this.objectString = objectString;
    }

    @XmlAttribute
    public String getObjectString()
    {
        return this.objectString;
    }

    public String getPatternMode()
    {
        return this.patternMode;
    }

    public void setPatternMode(String patternMode)
    {
        this.patternMode = patternMode;
    }

    public String getMasterHandlerClass()
    {
        return masterHandlerClass;
    }

    public void setMasterHandlerClass(String masterHandlerClass)
    {
        this.masterHandlerClass = masterHandlerClass;
    }

    public String getMasterTariffMode()
    {
        return masterTariffMode;
    }

    public void setMasterTariffMode(String masterTariffMode)
    {
        this.masterTariffMode = masterTariffMode;
    }

    /**
     * The value is derived, not stored: it is read from the root element's webMenuId attribute on
     * each call.
     */
    @XmlAttribute
    public int getWebMenuId()
    {
        // The result is -1 when there is no document, when Utils.parseInt falls back to the
        // default -1 passed to it, or when reading throws.
        int webMenuId = -1;

        if (this.data != null)
        {
            try
            {
                webMenuId = Utils.parseInt(this.data.getDocumentElement().getAttribute("webMenuId"), -1);
            }
            catch (Exception e)
            {
            }
        }

        return webMenuId;
    }

    @XmlAttribute
    public int getDomainId()
    {
        return this.domainId;
    }

    public void setDomainId(int domainId)
    {
        this.domainId = domainId;
    }

    /**
     * Unlike the other two derived collections, no exception is caught here, so a failure in
     * selecting elements or in Utils.parseInt reaches the caller. Because the field is already set
     * by then, a later call returns only the labels added before that failure.
     */
    public Set<Integer> getContractLabels()
    {
        if (this.contractLabels == null)
        {
            this.contractLabels = new HashSet<>();

            if (getData() != null)
            {
                // Only item elements under a data element's contractLabels child are read, and the
                // set removes duplicate ids.
                for (Element item : XMLUtils.selectElements(getData(), "//data/contractLabels/item"))
                {
                    int contractLabelId = Utils.parseInt(item.getAttribute("id"));
                    this.contractLabels.add(contractLabelId);
                }
            }
        }

        return this.contractLabels;
    }

    public Set<Integer> getMasterRequiredParameterIds()
    {
        return masterRequiredParameterIds;
    }

    public void setMasterRequiredParameterIds(Set<Integer> masterRequiredParameterIds)
    {
        this.masterRequiredParameterIds = masterRequiredParameterIds;
    }

    public Set<Integer> getMasterOptionalParameterIds()
    {
        return masterOptionalParameterIds;
    }

    public void setMasterOptionalParameterIds(Set<Integer> masterOptionalParameterIds)
    {
        this.masterOptionalParameterIds = masterOptionalParameterIds;
    }

    /**
     * The copy receives the same list, set, BigDecimal and Document references as this instance,
     * so a change to a collection through one object is seen by the other. The cached derived
     * collections are not passed; the copy rebuilds them from the shared document when they are
     * first read.
     */
    public ContractPattern copy()
    {
        return ContractPattern.builder().setId(id).setFc(fc).setMode(mode).setStatus(status).setDaysToLive(daysToLive).setPatternId(patternId)
                .setDomainId(domainId).setParamsGroupId(paramsGroupId).setGroups(groups).setClosesumma(closesumma).setTitle(title)
                .setLimitMode(limitMode).setNamePattern(namePattern).setObjectString(objectString).setPatternMode(patternMode)
                .setMasterHandlerClass(masterHandlerClass).setMasterTariffMode(masterTariffMode).setData(data).setTariffGroupList(tariffGroupList)
                .setTariffPlanList(tariffPlanList).setMasterRequiredParameterIds(masterRequiredParameterIds)
                .setMasterOptionalParameterIds(masterOptionalParameterIds).setScriptList(scriptList).build();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * This builder is single-use and writes straight into one ContractPattern. build hands that
     * instance out and drops the builder's reference, so any setter called afterwards throws
     * NullPointerException.
     */
    public static class Builder
    {
        private ContractPattern contractPattern;

        private Builder()
        {
            contractPattern = new ContractPattern();
        }

        public Builder setId(int id)
        {
            contractPattern.id = id;
            return this;
        }

        public Builder setClosesumma(BigDecimal closesumma)
        {
            contractPattern.closesumma = closesumma;
            return this;
        }

        public Builder setLimitMode(String limitMode)
        {
            contractPattern.limitMode = limitMode;
            return this;
        }

        public Builder setMode(int mode)
        {
            contractPattern.mode = mode;
            return this;
        }

        public Builder setFc(int fc)
        {
            contractPattern.fc = fc;
            return this;
        }

        public Builder setTitle(String title)
        {
            contractPattern.title = title;
            return this;
        }

        public Builder setTariffPlanList(List<String> value)
        {
            contractPattern.tariffPlanList = value;
            return this;
        }

        public Builder setParamsGroupId(int paramsGroupId)
        {
            contractPattern.paramsGroupId = paramsGroupId;
            return this;
        }

        public Builder setDaysToLive(int daysToLive)
        {
            contractPattern.daysToLive = daysToLive;
            return this;
        }

        public Builder setTariffGroupList(List<Integer> value)
        {
            contractPattern.tariffGroupList = value;
            return this;
        }

        public Builder setNamePattern(String namePattern)
        {
            contractPattern.namePattern = namePattern;
            return this;
        }

        /**
         * This goes through ContractPattern.setData rather than assigning the field, so the caches
         * are reset together with the document.
         */
        public Builder setData(Document data)
        {
            contractPattern.setData(data);
            return this;
        }

        public Builder setPatternId(int patternId)
        {
            contractPattern.patternId = patternId;
            return this;
        }

        public Builder setStatus(int status)
        {
            contractPattern.status = status;
            return this;
        }


        public Builder setObjectString(String objectString)
        {
            contractPattern.objectString = objectString;
            return this;
        }

        public Builder setDomainId(int domainId)
        {
            contractPattern.domainId = domainId;
            return this;
        }

        public Builder setGroups(long groups)
        {
            contractPattern.groups = groups;
            return this;
        }

        public Builder setPatternMode(String patternMode)
        {
            contractPattern.patternMode = patternMode;
            return this;
        }

        public Builder setScriptList(List<Integer> scriptIds)
        {
            contractPattern.scriptList = scriptIds;
            return this;
        }

        public Builder setMasterRequiredParameterIds(Set<Integer> masterRequiredParameterIds)
        {
            contractPattern.masterRequiredParameterIds = masterRequiredParameterIds;
            return this;
        }

        public Builder setMasterOptionalParameterIds(Set<Integer> masterOptionalParameterIds)
        {
            contractPattern.masterOptionalParameterIds = masterOptionalParameterIds;
            return this;
        }

        public Builder setMasterHandlerClass(String masterHandlerClass)
        {
            contractPattern.masterHandlerClass = masterHandlerClass;
            return this;
        }

        public Builder setMasterTariffMode(String masterTariffMode)
        {
            contractPattern.masterTariffMode = masterTariffMode;
            return this;
        }

        /**
         * The returned object is the same one the setters filled, not a copy.
         */
        public ContractPattern build()
        {
            ContractPattern pattern = contractPattern;
            contractPattern = null;
            return pattern;
        }
    }
}
