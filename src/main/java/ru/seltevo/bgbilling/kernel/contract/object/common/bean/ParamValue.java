/*
 * Holds the object id and parameter id shared by the typed parameter values; each subclass adds
 * the value itself and a Builder extending the generic one here.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import java.io.Serializable;

public class ParamValue implements Serializable {

    /** Id объекта */
    private int objectId;

    /** Id параметра */
    private int paramId;

    public int getObjectId()
    {
        return objectId;
    }

    public void setObjectId(int value)
    {
        this.objectId = value;
    }

    public int getParamId() {
        return paramId;
    }

    public void setParamId(int paramId) {
        this.paramId = paramId;
    }

    /**
     * Inner, not static, so each builder needs an enclosing ParamValue; subclasses pass the value
     * being built as that enclosing instance. setObjectId and setParamId return Builder<T>, so in
     * ParamTextValue.builder().setValue(s).setObjectId(1).build() the typed setValue must come
     * first.
     */
    public class Builder<T extends ParamValue> {

        protected T paramValue;

        protected Builder(T paramValue) {
            this.paramValue = paramValue;
        }

        public Builder<T> setObjectId(int objectId) {
            paramValue.setObjectId(objectId);
            return this;
        }

        public Builder<T> setParamId(int paramId) {
            paramValue.setParamId(paramId);
            return this;
        }

        /**
         * Returns the value and clears the reference, so the builder serves one build; later calls
         * return null.
         */
        public T build() {
            try {
                return paramValue;
            } finally {
                paramValue = null;
            }
        }
    }
}
