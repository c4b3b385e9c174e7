/*
 * Id extended with a title, mapped for JAXB as type idTitle with id and title attributes, and for
 * JPA through column names. toIdTitle and copyTo carry both fields into another IdTitle. The
 * Builder fills one new instance through chained setters.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import javax.persistence.Column;

@XmlType(name = "idTitle")
@XmlSeeAlso( Id.class )
public class IdTitle
    extends Id
    implements ListItem, GuiTitlable
{
    @XmlTransient
    protected String title;

    public IdTitle()
    {
    }
    public IdTitle( int id, String title )
    {
        this.id = id;
        this.title = title;
    }

    @XmlAttribute
    @Column( name = "title" )
    @Override
    public String getTitle()
    {
        return title;
    }

    @Column( name = "title" )
    public void setTitle( String title )
    {
        this.title = title;
    }

    @Override
    public String toString()
    {
        return "id = " + id + "; title = " + title;
    }

    @XmlTransient
    @Override
    public String getGuiTitle()
    {
        return title;
    }

    /**
     * Always returns a plain IdTitle, even when called on a subclass, so any extra subclass fields
     * are dropped.
     */
    public IdTitle toIdTitle()
    {
        return new IdTitle( this.id, this.title );
    }

    public void copyTo( IdTitle idTitle )
    {
        super.copyTo( idTitle );
        idTitle.setTitle( this.title );
    }

    /**
     * The only way to get a Builder from outside, since the Builder constructor is private.
     */
    public static class IdTitleBuilder
    {
        public static Builder get()
        {
            return new Builder();
        }
    }

    public static class Builder
    {
        private IdTitle idTitle;

        private Builder()
        {
            idTitle = new IdTitle();
        }

        public Builder setId( int id )
        {
            this.idTitle.setId( id );
            return this;
        }

        public Builder setTitle( String title )
        {
            this.idTitle.setTitle( title );
            return this;
        }

        /**
         * The finally block clears the reference after the value is returned. A second build
         * therefore returns null, and later setters throw NullPointerException.
         */
        public IdTitle build()
        {
            try
            {
                return this.idTitle;
            }
            finally
            {
                this.idTitle = null;
            }
        }
    }

}
