/*
 * Carries a class name together with its bytes as a Base64 string. Both getters carry
 * @XmlAttribute, so JAXB writes the two values as attributes of the element rather than as child
 * elements.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

public class DynamicSourceData
{
    private String className;
    private String base64Bytes;

    @XmlAttribute
    public String getClassName()
    {
        return className;
    }

    @XmlAttribute
    public String getBase64Bytes()
    {
        return base64Bytes;
    }

    public void setClassName( String className )
    {
        this.className = className;
    }

    public void setBase64Bytes( String base64Bytes )
    {
        this.base64Bytes = base64Bytes;
    }
}
