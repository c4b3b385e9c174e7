/*
 * Text value of an object parameter on top of the ids in ParamValue; the string may be null.
 * builder() creates the instance and binds the inner Builder to it, whose setValue writes the
 * field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

public class ParamTextValue
    extends ParamValue
{
    private String value;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public static Builder builder() {
        ParamTextValue textValue = new ParamTextValue();
        return textValue.new Builder(textValue);
    }

    public class Builder extends ParamValue.Builder<ParamTextValue> {

        protected Builder(ParamTextValue paramTextValue) {
            super(paramTextValue);
        }

        public Builder setValue(String value) {
            paramValue.value = value;
            return this;
        }
    }

}
