/*
 * Local event that passes a text value, and optionally a parameter id, to handlers for checking. A
 * handler reports a problem by setting an error string, so a null error after dispatch means none
 * was set.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

@XmlRootElement
public class ValidateTextParamEvent
        extends LocalEvent
{
    private int parameterId = 0;
    private String value;
    private String error;

    protected ValidateTextParamEvent()
    {
    }

    public ValidateTextParamEvent(int contractId, String value)
    {
        // Delegates with parameterId 0, the same value the field defaults to.
        this(contractId, 0, value);
    }

    public ValidateTextParamEvent(int contractId, int parameterId, String value)
    {
        super(0, contractId, 0);
        this.parameterId = parameterId;
        this.value = value;
    }

    public int getParameterId()
    {
        return parameterId;
    }

    /**
     * Overrides the parent's accessors so the error lives in this class's own field.
     */
    @Override
    public String getError()
    {
        return error;
    }

    @Override
    public void setError(String error)
    {
        this.error = error;
    }

    public String getValue()
    {
        return value;
    }
}
