package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Id and title with a string value, e.g. a parameter and its value.
 */
@XmlType( name = "idTitleValue" )
public class IdTitleValue
    extends IdTitle
{
    private String value;

    /**
     * JAXB needs this no-argument constructor to build the object when reading XML.
     */
    public IdTitleValue()
    {
    }

    public IdTitleValue( int id, String title, String value )
    {
        super( id, title );
        this.value = value;
    }

    /**
     * Bound as an XML attribute named after the property.
     */
    @XmlAttribute
    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
