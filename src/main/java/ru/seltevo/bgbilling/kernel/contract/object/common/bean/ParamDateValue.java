/*
 * Date value of an object parameter, kept as a Calendar on top of the object and parameter ids in
 * ParamValue. The Calendar is stored as passed, not copied. Call the builder's setValue before
 * setObjectId or setParamId, which return the base builder type.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import java.util.Calendar;

public class ParamDateValue
    extends ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamValue
{
    private Calendar value;

    public Calendar getValue()
    {
        return value;
    }

    public void setValue(Calendar value)
    {
        this.value = value;
    }

    public static Builder builder() {
        ParamDateValue dateValue = new ParamDateValue();
        return dateValue.new Builder(dateValue);
    }

    public class Builder extends ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamValue.Builder<ParamDateValue> {

        protected Builder(ParamDateValue paramDateValue) {
            super(paramDateValue);
        }

        public Builder setValue(Calendar value) {
            paramValue.value = value;
            return this;
        }
    }
}
