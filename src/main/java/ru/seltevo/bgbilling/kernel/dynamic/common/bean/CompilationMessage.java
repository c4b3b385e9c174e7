/*
 * Carries one compiler message with its source name and position. JAXB reads and writes the fields
 * directly, so the class needs no setters.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * A compiler error or warning: the message, the class and the place in its source.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CompilationMessage
{
    private String message;
    private String source;
    private long line;
    private long column;

    /**
     * JAXB uses this no-argument constructor to create instances before filling their fields.
     */
    public CompilationMessage()
    {
    }

    public CompilationMessage(String message, String source, long line, long column)
    {
        this.message = message;
        this.source = source;
        this.line = line;
        this.column = column;
    }

    public String getMessage()
    {
        return message;
    }

    public String getSource()
    {
        return source;
    }

    public long getLine()
    {
        return line;
    }

    public long getColumn()
    {
        return column;
    }
}
