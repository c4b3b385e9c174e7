/*
 * Data holder for one option active on a contract: its period, the option, the mode and times of
 * activation and deactivation, the charge and sum, and the user who acted, with display titles for
 * the option and the user. The id comes from the Id base class. Values are set either through the
 * plain setters or through a fluent Builder that fills one instance field by field.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Опция, активированная на договоре (строка contract_tariff_option): период действия,
 * режим активации, время активации и деактивации, списание и кто активировал.
 */
public class ContractTariffOption
    extends Id
{
    private int contractId;
    private Date timeFrom;
    private Date timeTo;
    private int optionId;
    /**
     * Texts from the option and user records, carried alongside their ids.
     */
    private String optionComment;
    /**
     * Id of the activation mode used, like the mode ids chosen when activating.
     */
    private int activatedMode;
    private Date activatedTime;
    private Date deactivatedTime;
    private int chargeId;
    private BigDecimal sum;
    private int userId;
    private String userTitle;
    private String optionTitle;

    public int getContractId() {
        return contractId;
    }

    public void setContractId( int contractId ) {
        this.contractId = contractId;
    }

    public Date getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom( Date timeFrom ) {
        this.timeFrom = timeFrom;
    }

    public Date getTimeTo() {
        return timeTo;
    }

    public void setTimeTo( Date timeTo ) {
        this.timeTo = timeTo;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId( int optionId ) {
        this.optionId = optionId;
    }

    public String getOptionComment() {
        return optionComment;
    }

    public void setOptionComment( String optionComment ) {
        this.optionComment = optionComment;
    }

    public int getActivatedMode() {
        return activatedMode;
    }

    public void setActivatedMode( int activatedMode ) {
        this.activatedMode = activatedMode;
    }

    public Date getActivatedTime() {
        return activatedTime;
    }

    public void setActivatedTime( Date activatedTime ) {
        this.activatedTime = activatedTime;
    }

    public Date getDeactivatedTime() {
        return deactivatedTime;
    }

    public void setDeactivatedTime( Date deactivatedTime ) {
        this.deactivatedTime = deactivatedTime;
    }

    public int getChargeId() {
        return chargeId;
    }

    public void setChargeId( int chargeId ) {
        this.chargeId = chargeId;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum( BigDecimal sum ) {
        this.sum = sum;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId( int userId ) {
        this.userId = userId;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setUserTitle( String userTitle ) {
        this.userTitle = userTitle;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle( String optionTitle ) {
        this.optionTitle = optionTitle;
    }

    /**
     * Each call returns a new Builder with its own new option.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Writes straight into the fields of a single instance and returns it from build. Calling
     * build twice returns the same object, and setters called after build change that object.
     */
    public static class Builder {
        private ContractTariffOption option = new ContractTariffOption();

        /**
         * Private, so a Builder can be obtained only through builder().
         */
        private Builder() {
        }

        public Builder setId( int id ) {
            // Sets the id inherited from Id directly, since there is no id setter in this class.
            option.id = id;
            return this;
        }

        public Builder setContractId( int contractId ) {
            option.contractId = contractId;
            return this;
        }

        public Builder setTimeFrom( Date timeFrom ) {
            option.timeFrom = timeFrom;
            return this;
        }

        public Builder setTimeTo( Date timeTo ) {
            option.timeTo = timeTo;
            return this;
        }

        public Builder setOptionId( int optionId ) {
            option.optionId = optionId;
            return this;
        }

        public Builder setOptionComment( String optionComment ) {
            option.optionComment = optionComment;
            return this;
        }

        public Builder setActivatedMode( int activatedMode ) {
            option.activatedMode = activatedMode;
            return this;
        }

        public Builder setActivatedTime( Date activatedTime ) {
            option.activatedTime = activatedTime;
            return this;
        }

        public Builder setDeactivatedTime( Date deactivatedTime ) {
            option.deactivatedTime = deactivatedTime;
            return this;
        }

        public Builder setChargeId( int chargeId ) {
            option.chargeId = chargeId;
            return this;
        }

        public Builder setSum( BigDecimal sum ) {
            option.sum = sum;
            return this;
        }

        public Builder setUserId( int userId ) {
            option.userId = userId;
            return this;
        }

        public Builder setUserTitle( String userTitle ) {
            option.userTitle = userTitle;
            return this;
        }

        public Builder setOptionTitle( String optionTitle ) {
            option.optionTitle = optionTitle;
            return this;
        }

        public ContractTariffOption build() {
            // Returns the instance being filled, not a copy; unset fields keep Java defaults (0 or
            // null).
            return option;
        }
    }
}
