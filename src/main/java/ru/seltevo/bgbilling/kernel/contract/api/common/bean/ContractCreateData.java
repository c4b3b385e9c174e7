/*
 * Carries the input for creating one contract as a mutable bean, filled either through its setters
 * or through the nested Builder. Int fields stay 0 and object fields null until set. Getters hand
 * back the stored objects as they are, so a caller changing a returned map or list changes this
 * bean.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * What a contract is created from: the pattern, the title (or a custom title pattern and the values
 * for its macros), the start date, the password, the super-contract with the sub-contract's balance
 * mode, the parameters to copy from the super-contract, parameter values and tariffs.
 */
public class ContractCreateData
{
    private int patternId;

    private String title;

    private String customTitle;

    private String password;

    private Date dateFrom;

    private Map<String, Object> titleParams;

    private int contractSuperId;

    private int contractSubMode;

    private Collection<Integer> copyParameterIds;

    private List<EntityAttr> contractParameters;

    private List<ContractTariff> contractTariffs;

    public int getPatternId()
    {
        return patternId;
    }

    public void setPatternId( int patternId )
    {
        this.patternId = patternId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getCustomTitle()
    {
        return customTitle;
    }

    public void setCustomTitle( String customTitle )
    {
        this.customTitle = customTitle;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    public Date getDateFrom()
    {
        return dateFrom;
    }

    public void setDateFrom( Date dateFrom )
    {
        this.dateFrom = dateFrom;
    }

    public Map<String, Object> getTitleParams()
    {
        return titleParams;
    }

    public void setTitleParams( Map<String, Object> titleParams )
    {
        this.titleParams = titleParams;
    }

    public int getContractSuperId()
    {
        return contractSuperId;
    }

    public void setContractSuperId( int contractSuperId )
    {
        this.contractSuperId = contractSuperId;
    }

    public int getContractSubMode()
    {
        return contractSubMode;
    }

    public void setContractSubMode( int contractSubMode )
    {
        this.contractSubMode = contractSubMode;
    }

    public Collection<Integer> getCopyParameterIds()
    {
        return copyParameterIds;
    }

    public void setCopyParameterIds( Collection<Integer> copyParameterIds )
    {
        this.copyParameterIds = copyParameterIds;
    }

    public List<EntityAttr> getContractParameters()
    {
        return contractParameters;
    }

    public void setContractParameters( List<EntityAttr> contractParameters )
    {
        this.contractParameters = contractParameters;
    }

    public List<ContractTariff> getContractTariffs()
    {
        return contractTariffs;
    }

    public void setContractTariffs( List<ContractTariff> contractTariffs )
    {
        this.contractTariffs = contractTariffs;
    }

    /**
     * This is how other classes get a Builder, since the Builder constructor is private.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Fills one instance created with the builder; it has setters for the pattern, title,
     * password, start date and title parameters only, and the other fields keep their defaults
     * unless set later on the built object.
     */
    public static class Builder
    {
        /**
         * Created once per Builder, so every builder setter writes into this same object.
         */
        private final ContractCreateData data = new ContractCreateData();

        private Builder()
        {
        }

        /**
         * Each setter returns the builder so calls chain, e.g.
         * builder().setPatternId(3).setTitle("A").build().
         */
        public Builder setPatternId( int patternId )
        {
            data.patternId = patternId;
            return this;
        }

        public Builder setTitle( String title )
        {
            data.title = title;
            return this;
        }

        public Builder setPassword( String password )
        {
            data.password = password;
            return this;
        }

        public Builder setDateFrom( Date dateFrom )
        {
            data.dateFrom = dateFrom;
            return this;
        }

        public Builder setTitleParams( Map<String, Object> titleParams )
        {
            data.titleParams = titleParams;
            return this;
        }

        /**
         * Returns the same object on every call, not a copy: two calls give one instance, and a
         * builder setter used after build changes data already handed out.
         */
        public ContractCreateData build()
        {
            return data;
        }
    }
}
