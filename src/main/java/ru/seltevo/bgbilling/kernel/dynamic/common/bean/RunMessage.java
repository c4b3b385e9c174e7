/*
 * Holds one line of text from a manual run of a dynamic class, together with its kind. JAXB binds
 * the two fields directly, so the type needs no setters.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * A piece of output of a dynamic class run by hand.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RunMessage
{
    public enum RunMessageType
    {
        INFO, OUT, ERR
    }

    private String message;
    private RunMessageType messageType;

    /**
     * Kept for JAXB, which builds the object empty and then fills its fields.
     */
    public RunMessage()
    {
    }

    public RunMessage(String message, RunMessageType messageType)
    {
        this.message = message;
        this.messageType = messageType;
    }

    public String getMessage()
    {
        return message;
    }

    public RunMessageType getMessageType()
    {
        return messageType;
    }
}
