/*
 * Holds one contract's attributes as a JAXB-mapped bean in which every getter is marked
 * @XmlAttribute, so each property, including derived ones, is written as an XML attribute. The
 * face and the super/sub flags are not stored but computed from personType, superCid and
 * balanceSubMode. Instances are filled either through the public setters or through the nested
 * Builder, which writes fields straight into one Contract object.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.IdTitle;

public class Contract
    extends IdTitle
{
    /**
     * Values for balanceMode; the field defaults to 0, which equals CREDIT_BALANCE_MODE.
     */
    public static final byte CREDIT_BALANCE_MODE = 0;
    public static final byte DEBET_BALANCE_MODE = 1;
    /**
     * Values for superCid: -1 marks a super contract, 0 a contract with no parent, and any
     * positive value is the parent's id.
     */
    public static final int IS_SUPER = -1;
    public static final int IS_INDEPENDENT = 0;
    /**
     * Values for balanceSubMode, which the dependent/independent checks compare against only when
     * superCid is positive.
     */
    public static final int SUB_MODE_DEPENDENT = 0;
    public static final int SUB_MODE_INDEPENDENT = 1;

    private long groups = 0;
    private String password;
    private Date dateFrom;
    private Date dateTo;
    private byte balanceMode;
    /**
     * Starts at zero rather than null, so a fresh contract reports a zero limit.
     */
    private BigDecimal limit = BigDecimal.ZERO;
    private int paramGroupId;
    private byte personType;
    private boolean hidden;
    private int superCid;
    private String dependSubList = "";
    private byte status;
    private Date statusTimeChange;
    private String comment = "";
    private int commentPatternId;
    private byte balanceSubMode;
    private int domainId;

    /**
     * Produces a multi-line dump: title with the comment in brackets, then one labelled line per
     * field, with statusTimeChange formatted to the date only through TimeUtils.
     */
    @Override
    public String toString()
    {
        return
            title +
            "[ "+comment+" ]" +
                "\nStatus = "+status+
                "\nPeriod = "+dateFrom+" - "+dateTo+
                "\nLimit = "+limit+
                "\nBalanceMode = "+balanceMode+
                "\nSuperCid = "+superCid+
                "\nDependSubList = "+dependSubList+
                "\nBalanceSubMode = "+balanceSubMode+
                "\nGroups = "+groups+
                "\nParamGroupId = "+paramGroupId+
                "\nPersonType = "+personType+
                "\nHidden = "+hidden+
                "\nTitlePatternId = "+commentPatternId+
                "\nStatusTimeChange = "+ TimeUtils.format(statusTimeChange, "yyyy-MM-dd")+
                "\nPassword = "+password;
    }

    @XmlAttribute
    public long getGroups()
    {
        return groups;
    }

    public void setGroups(long groups)
    {
        this.groups = groups;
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

    @XmlAttribute
    public Date getDateFrom()
    {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom)
    {
        this.dateFrom = dateFrom;
    }

    @XmlAttribute
    public Date getDateTo()
    {
        return dateTo;
    }

    public void setDateTo(Date dateTo)
    {
        this.dateTo = dateTo;
    }

    @XmlAttribute
    public byte getBalanceMode()
    {
        return balanceMode;
    }

    public void setBalanceMode(byte balanceMode)
    {
        this.balanceMode = balanceMode;
    }

    /**
     * The XML attribute is named balanceLimit after this getter, although the field is called
     * limit.
     */
    @XmlAttribute
    public BigDecimal getBalanceLimit()
    {
        return limit;
    }

    public void setBalanceLimit(BigDecimal limit)
    {
        this.limit = limit;
    }

    @XmlAttribute
    public int getParamGroupId()
    {
        return paramGroupId;
    }

    public void setParamGroupId(int paramGroupId)
    {
        this.paramGroupId = paramGroupId;
    }

    @XmlAttribute
    public byte getPersonType()
    {
        return personType;
    }

    public void setPersonType(byte personType)
    {
        this.personType = personType;
    }

    /**
     * Maps FIZIC to personType 0 and any other face, null included, to 1; returns this so calls
     * can be chained.
     */
    public Contract setFace(ContractFace contractFace)
    {
        this.personType = (byte)(ContractFace.FIZIC == contractFace ? 0 : 1);

        return this;
    }

    /**
     * Reverse of setFace: 0 gives FIZIC and any other personType gives URIC, so a stored 2 also
     * reads as URIC.
     */
    @XmlAttribute
    public ContractFace getFace()
    {
        return personType == 0 ? ContractFace.FIZIC : ContractFace.URIC;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    @XmlAttribute
    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    @XmlAttribute
    public int getSuperCid()
    {
        return superCid;
    }

    public void setSuperCid(int superCid)
    {
        this.superCid = superCid;
    }

    @XmlAttribute
    public String getDependSubList()
    {
        return dependSubList;
    }

    public void setDependSubList(String dependSubList)
    {
        this.dependSubList = dependSubList;
    }

    @XmlAttribute
    public byte getStatus()
    {
        return status;
    }

    public void setStatus(byte status)
    {
        this.status = status;
    }

    @XmlAttribute
    public Date getStatusTimeChange()
    {
        return statusTimeChange;
    }

    public void setStatusTimeChange(Date statusTimeChange)
    {
        this.statusTimeChange = statusTimeChange;
    }

    @XmlAttribute
    public int getCommentPatternId()
    {
        return commentPatternId;
    }

    public void setCommentPatternId(int commentPatternId)
    {
        this.commentPatternId = commentPatternId;
    }

    @XmlAttribute
    public byte getBalanceSubMode()
    {
        return balanceSubMode;
    }

    public void setBalanceSubMode(byte balanceSubMode)
    {
        this.balanceSubMode = balanceSubMode;
    }

    @XmlAttribute
    public boolean isSuper()
    {
        // True only for superCid == -1; the default 0 makes isSuper, isSub, isDependSub and
        // isIndependSub all false.
        return superCid == IS_SUPER;
    }

    @XmlAttribute
    public boolean isSub()
    {
        // Any positive superCid makes this a sub contract, e.g. superCid 57 with balanceSubMode 1
        // gives isSub and isIndependSub true and isDependSub false.
        return superCid > 0;
    }

    @XmlAttribute
    public boolean isDependSub()
    {
        // A balanceSubMode other than 0 or 1 leaves both this and isIndependSub false even for a
        // sub contract.
        return superCid > 0 && balanceSubMode == SUB_MODE_DEPENDENT;
    }

    @XmlAttribute
    public boolean isIndependSub()
    {
        return superCid > 0 && balanceSubMode == SUB_MODE_INDEPENDENT;
    }

    public boolean isActualDate(Date date)
    {
        // Whether the given date lies within dateFrom..dateTo is decided entirely by
        // TimeUtils.dateInRange.
        return TimeUtils.dateInRange(date, dateFrom, dateTo);
    }

    @XmlAttribute
    public int getDomainId()
    {
        return domainId;
    }

    public void setDomainId(int domainId)
    {
        this.domainId = domainId;
    }

    public static Builder builder()
    {
        // Each call starts a builder over a new, empty Contract.
        return new Builder();
    }
    public static Builder builder(Contract contract)
    {
        // The builder edits the passed instance itself rather than a copy, so every setter call
        // changes that contract at once.
        return new Builder(contract);
    }

    /**
     * Sets fields directly with no validation; build returns the same object without detaching it,
     * so setters called after build keep changing the contract already handed out.
     */
    public static class Builder
    {
        private Contract contract;

        private Builder()
        {
            this.contract = new Contract();
        }
        private Builder(Contract contract)
        {
            this.contract = contract;
        }

        public Builder setId(int value)
        {
            // Writes the id field inherited from IdTitle, as setTitle does with title.
            contract.id = value;
            return this;
        }

        public Builder setTitle(String title)
        {
            contract.title = title;
            return this;
        }

        public Builder setPassword(String password)
        {
            contract.password = password;
            return this;
        }

        public Builder setDateFrom(Date dateFrom)
        {
            contract.dateFrom = dateFrom;
            return this;
        }

        public Builder setDateTo(Date dateTo)
        {
            contract.dateTo = dateTo;
            return this;
        }

        public Builder setGroups(long groups)
        {
            contract.groups = groups;
            return this;
        }

        public Builder setStatus(byte status)
        {
            contract.status = status;
            return this;
        }

        public Builder setBalanceMode(byte balanceMode)
        {
            contract.balanceMode = balanceMode;
            return this;
        }

        public Builder setBalanceLimit(BigDecimal limit)
        {
            contract.limit = limit;
            return this;
        }

        public Builder setDependSubList(String dependSubList)
        {
            contract.dependSubList = dependSubList;
            return this;
        }

        public Builder setPersonType(byte personType)
        {
            contract.personType = personType;
            return this;
        }

        public Builder setParamGroupId(int paramGroupId)
        {
            contract.paramGroupId = paramGroupId;
            return this;
        }

        public Builder setComment(String comment)
        {
            contract.comment = comment;
            return this;
        }

        public Builder setSuperContractId(int superContractId)
        {
            // Stores into superCid, the field that isSuper, isSub and the dependent/independent
            // checks read.
            contract.superCid = superContractId;
            return this;
        }

        public Builder setStatusTimeChange(Date statusTimeChange)
        {
            contract.statusTimeChange = statusTimeChange;
            return this;
        }

        public Builder setCommentPatternId(int commentPatternId)
        {
            contract.commentPatternId = commentPatternId;
            return this;
        }

        /**
         * Only affects isDependSub and isIndependSub when superCid is positive.
         */
        public Builder setBalanceSubMode(byte balanceSubMode)
        {
            contract.balanceSubMode = balanceSubMode;
            return this;
        }

        public Builder setDomainId(int domainId)
        {
            contract.domainId = domainId;
            return this;
        }

        public Builder setHidden(boolean hidden)
        {
            contract.hidden = hidden;
            return this;
        }

        public Contract build()
        {
            return contract;
        }
    }
}
