/*
 * Plain holder linking a parameter id to two display strings, the parameter's title and the title
 * of its type. Fields start as zero and null, have no checks, and are set one by one with void
 * setters.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

public class ObjectTypeParameter
{
    private int parameterId;
    private String parameterTypeTitle;
    private String parameterTitle;

    public int getParameterId() {
        return parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    public String getParameterTypeTitle() {
        return parameterTypeTitle;
    }

    public void setParameterTypeTitle(String parameterTypeTitle) {
        this.parameterTypeTitle = parameterTypeTitle;
    }

    public String getParameterTitle() {
        return parameterTitle;
    }

    public void setParameterTitle(String parameterTitle) {
        this.parameterTitle = parameterTitle;
    }
}
