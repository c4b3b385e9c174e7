/*
 * Represents one tariff inside a group: the inherited id holds the tariff id, next to a title, two
 * dates and a comment. All of these are exposed as XML attributes, and the object prints itself
 * through DebugUtils.dumpObject.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.util.DebugUtils;

@XmlSeeAlso( {Id.class} )
public class TariffGroupTariff extends Id {
    private String title = null;
    private Date date1 = null;
    private Date date2 = null;
    private String comment;

    // Lets JAXB create instances when unmarshalling; unlike the four-argument constructor, it
    // leaves the comment null.
    public TariffGroupTariff()
    {
    }

    // Delegates with an empty comment, so entries built this way report "" rather than null.
    public TariffGroupTariff(int tariffId, String tariffTitle, Date date1, Date date2) {
        this(tariffId, tariffTitle, date1, date2, "");
    }

    // The tariff id goes into the id field inherited from Id; both dates are kept exactly as
    // given, including null.
    public TariffGroupTariff(int tariffId, String tariffTitle, Date date1, Date date2, String comment) {
        this.id = tariffId;
        this.title = tariffTitle;
        this.date1 = date1;
        this.date2 = date2;
        this.comment = comment;
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    @XmlAttribute
    public Date getDate1() {
        return date1;
    }

    public void setDate1( Date date1 ) {
        this.date1 = date1;
    }

    @XmlAttribute
    public Date getDate2() {
        return date2;
    }

    public void setDate2( Date date2 ) {
        this.date2 = date2;
    }

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString()
    {
        return DebugUtils.dumpObject( this );
    }
}
