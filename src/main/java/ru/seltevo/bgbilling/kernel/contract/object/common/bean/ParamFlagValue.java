/*
 * Boolean value of an object parameter, false until set, added to the object and parameter ids
 * from ParamValue. builder() binds the inner Builder to a fresh instance; setValue must come
 * before the inherited setters in a chain, since those return the base builder type.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

public class ParamFlagValue
    extends ParamValue
{
    private boolean value;

    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }

    public static Builder builder() {
        ParamFlagValue flagValue = new ParamFlagValue();
        return flagValue.new Builder(flagValue);
    }

    public class Builder
        extends ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamValue.Builder<ParamFlagValue> {

        protected Builder(ParamFlagValue paramFlagValue) {
            super(paramFlagValue);
        }

        public Builder setValue(boolean value) {
            paramValue.value = value;
            return this;
        }
    }
}
