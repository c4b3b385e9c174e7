/*
 * Carries the text and metadata of a user-stored template. The text reaches generation only
 * through getGeneratorOptions, which wraps it as raw resource data. The extension, comment, author
 * id and the two dates are exposed as XML attributes on their getters. The setters are plain, for
 * whoever loads the row.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.templates;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;

/**
 * A template that users keep in the database (script_custom_template): the text a new class or resource with the
 * template's extension starts from ("java" for a class; blank for a plain resource).
 */
public class CustomTemplate
    extends GeneratorTemplate
{
    private String templateData;
    private String comment;
    private String extension;
    private int userId;
    private Date createDate;
    private Date lastModificationDate;

    /**
     * Returns the title field kept by GeneratorTemplate, since this class declares no title of its
     * own; toString shows the same value.
     */
    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    @XmlAttribute
    public String getExtension()
    {
        return extension;
    }

    public void setExtension( String extension )
    {
        this.extension = extension;
    }

    /**
     * Options carrying the template's text as the new resource's data.
     */
    @Override
    public GeneratorOptions getGeneratorOptions()
    {
        // A new options object is built on each call, so changes a caller makes to it do not reach
        // the template. A null templateData is passed on unchanged.
        GeneratorOptions options = new GeneratorOptions();
        options.setRawResourceData( templateData );
        return options;
    }

    public String getTemplateData()
    {
        return templateData;
    }

    public void setTemplateData( String templateData )
    {
        this.templateData = templateData;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    @XmlAttribute
    public int getUserId()
    {
        return userId;
    }

    public void setUserId( int userId )
    {
        this.userId = userId;
    }

    @XmlAttribute
    public Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate( Date createDate )
    {
        this.createDate = createDate;
    }

    @XmlAttribute
    public Date getLastModificationDate()
    {
        return lastModificationDate;
    }

    public void setLastModificationDate( Date lastModificationDate )
    {
        this.lastModificationDate = lastModificationDate;
    }

    /**
     * Returns the title alone, so an unset title gives null here too.
     */
    @Override
    public String toString()
    {
        return getTitle();
    }
}
