/*
 * Holds one licence line for JAXB: the getters are annotated, so title, count and date are written
 * as XML attributes. A builder fills the fields directly. Count and date stay strings exactly as
 * given, and nothing parses or checks them.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * One line of a licence: a module (or plugin), its contract count ("current:max") and the date it holds until.
 */
public class LicenseItemData
{
    private String title;
    private String count;
    private String date;

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    @XmlAttribute
    public String getCount()
    {
        return count;
    }

    public void setCount( String count )
    {
        this.count = count;
    }

    @XmlAttribute
    public String getDate()
    {
        return date;
    }

    public void setDate( String date )
    {
        this.date = date;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        /**
         * The builder fills this single instance, so build returns the same object every time, and
         * a setter called after build still changes that object.
         */
        private final LicenseItemData data = new LicenseItemData();

        private Builder()
        {
        }

        public Builder setTitle( String title )
        {
            data.title = title;
            return this;
        }

        public Builder setCount( String count )
        {
            data.count = count;
            return this;
        }

        public Builder setDate( String date )
        {
            data.date = date;
            return this;
        }

        public LicenseItemData build()
        {
            return data;
        }
    }
}
