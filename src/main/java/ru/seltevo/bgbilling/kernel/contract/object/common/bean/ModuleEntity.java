/*
 * Carries four strings for a module entry: name, comment, data and period. The JAXB mapping sits
 * on the getters, and each setter returns this so an entry can be filled in one chained
 * expression, for example new ModuleEntity().setName(n).setData(d). Nothing is checked, so any
 * field may stay null.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * The name and comment are XML attributes, data and period elements.
 */
public class ModuleEntity
{
    private String name;
    private String data;
    private String comment;
    private String period;

    @XmlAttribute
    public String getName()
    {
        return name;
    }

    @XmlElement
    public String getPeriod()
    {
        return period;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    @XmlElement
    public String getData()
    {
        return data;
    }

    public ModuleEntity setName(String name)
    {
        this.name = name;
        return this;
    }

    public ModuleEntity setPeriod(String period)
    {
        this.period = period;
        return this;
    }

    public ModuleEntity setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public ModuleEntity setData(String data)
    {
        this.data = data;
        return this;
    }

}
