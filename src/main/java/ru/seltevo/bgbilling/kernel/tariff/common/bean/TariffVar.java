/*
 * Describes a tariff variable: its IdTitle identity, four integer ids (upId, topId, tariffPlanId
 * and moduleId), a TariffVarType and two default-value strings. Each getter and setter declared
 * here carries a JPA @Column name, for example up_id, and the getters are also XML attributes.
 * toString and copyTariffVar both cover this same set of fields.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import javax.persistence.Column;

import ru.seltevo.common.model.IdTitle;

public class TariffVar
    extends IdTitle
{
    private int upId = 0;
    private int topId = 0;
    private int tariffPlanId = 0;
    /**
     * Null until setType is called; until then toString prints "tariffVarType = null".
     */
    private TariffVarType type = null;
    private int moduleId = 0;
    /**
     * defaultValue starts as an empty string, while parentDefaultValue starts null, so the two
     * differ when neither has been set.
     */
    private String defaultValue = "";
    private String parentDefaultValue = null;

    /**
     * Leaves every id at 0 and the type null; JAXB needs a no-argument constructor like this one
     * to unmarshal.
     */
    public TariffVar()
    {}

    public TariffVar( int id, String title )
    {
        super( id, title );
    }

    @XmlAttribute
    @Column( name = "up_id" )
    public int getUpId()
    {
        return upId;
    }

    @XmlAttribute
    @Column( name = "top_id" )
    public int getTopId()
    {
        return topId;
    }

    /**
     * Определяет, к какому тарифному плану относится данная переменная.
     */
    @XmlAttribute
    @Column( name = "tariff_id" )
    public int getTariffPlanId()
    {
        return tariffPlanId;
    }

    @XmlAttribute
    @Column( name = "type" )
    public TariffVarType getType()
    {
        return type;
    }

    @XmlAttribute
    @Column( name = "module_id" )
    public int getModuleId()
    {
        return moduleId;
    }

    @XmlAttribute
    @Column( name = "default_value" )
    public String getDefaultValue()
    {
        return defaultValue;
    }

    @XmlAttribute
    @Column( name = "parent_default_value" )
    public String getParentDefaultValue()
    {
        return parentDefaultValue;
    }

    @Column( name = "up_id" )
    public void setUpId( int upId )
    {
        this.upId = upId;
    }

    @Column( name = "top_id" )
    public void setTopId( int topId )
    {
        this.topId = topId;
    }

    @Column( name = "tariff_id" )
    public void setTariffPlanId( int tariffPlanId )
    {
        this.tariffPlanId = tariffPlanId;
    }

    @Column( name = "type" )
    public void setType( TariffVarType type )
    {
        this.type = type;
    }

    @Column( name = "module_id" )
    public void setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
    }

    @Column( name = "parent_default_value" )
    public void setParentDefaultValue( String parentDefaultValue )
    {
        this.parentDefaultValue = parentDefaultValue;
    }

    @Column( name = "default_value" )
    public void setDefaultValue( String defaultValue )
    {
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString()
    {
        // Starts from IdTitle's own string and appends each field as "; name = value", for example
        // "; upId = 3".
        StringBuilder builder = new StringBuilder( super.toString() );
        builder.append( "; upId = " ).append( upId );
        builder.append( "; topId = " ).append( topId );
        builder.append( "; tariffPlanId = " ).append( tariffPlanId );
        builder.append( "; tariffVarType = " ).append( type );
        builder.append( "; moduleId = " ).append( moduleId );
        builder.append( "; defaultValue = " ).append( defaultValue );
        builder.append( "; parentDefaultValue = " ).append( parentDefaultValue );

        return builder.toString();
    }

    public TariffVar copyTariffVar()
    {
        // Builds a new TariffVar field by field through its setters; the enum constant and the
        // strings are immutable, so sharing them leaves the copy independent. Any field added to
        // the class must also be copied here, or copies will carry its default value.
        TariffVar tariffVar = new TariffVar();
        tariffVar.setId( this.id );
        tariffVar.setUpId( this.upId );
        tariffVar.setTopId( this.topId );
        tariffVar.setTariffPlanId( this.tariffPlanId );
        tariffVar.setModuleId( this.moduleId );
        tariffVar.setType( this.type );
        tariffVar.setTitle( this.title );
        tariffVar.setDefaultValue( this.defaultValue );
        tariffVar.setParentDefaultValue( this.parentDefaultValue );

        return tariffVar;
    }

}
