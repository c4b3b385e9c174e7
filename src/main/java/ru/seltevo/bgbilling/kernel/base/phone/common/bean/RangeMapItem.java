/*
 * Represents a number range from rangeFrom to rangeTo, with a comment and validity dates, and
 * tests whether a phone number falls inside it. Each bound setter recomputes the shared leading
 * prefix that matches uses as a first filter.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

@XmlRootElement
@XmlSeeAlso( AbstractGeographicCode.class )
public class RangeMapItem
    extends IdTitle
{
    private String rangeFrom;
    private String rangeTo;
    /**
     * Count of leading characters that rangeFrom and rangeTo share; stays 0 until both bounds are
     * set.
     */
    private int prefixLength;
    private String comment;

    private Date dateFrom;
    private Date dateTo;

    public String getRangeFrom()
    {
        return rangeFrom;
    }

    /**
     * Устанавливает номер диапазона (начало).
     *
     * @param rangeFrom номер диапазона (начало)
     */
    public void setRangeFrom( String rangeFrom )
    {
        this.rangeFrom = rangeFrom;
        build();
    }

    public String getRangeTo()
    {
        return rangeTo;
    }

    /**
     * Устанавливает номер диапазона (конец).
     *
     * @param rangeTo номер диапазона (конец)
     */
    public void setRangeTo( String rangeTo )
    {
        this.rangeTo = rangeTo;
        build();
    }

    private void build()
    {
        // Runs after either setter, so the bounds may be set in any order; the value is computed
        // once both are present. Example: 4951000000 and 4951999999 share 4951, giving 4.
        if( rangeFrom != null && rangeTo != null )
        {
            int i = 0;
            for( int size = Math.min( rangeFrom.length(), rangeTo.length() ); i < size; i++ )
            {
                if( rangeFrom.codePointAt( i ) != rangeTo.codePointAt( i ) )
                {
                    break;
                }
            }
            prefixLength = i;
        }
    }

    @XmlAttribute( name = "c" )
    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    /**
     * Проверяет совпадение номера.
     *
     * @param code номер телефона
     */
    public boolean matches( final String code )
    {
        // Both bounds must be set before this call. The shared prefix is checked first; a number
        // shorter than it fails regionMatches and returns false.
        if( code.regionMatches( 0, rangeFrom, 0, prefixLength) )
        {
            int length = rangeFrom.length();
            if( code.length() < length )
            {
                return false;
            }

            // Numbers longer than rangeTo are cut to its length for the upper check, so extra
            // trailing digits stay inside the range, while the lower check uses the whole number.
            // Example: 495150012345 is cut to 4951500123, which is ≤ 4951999999, and the whole
            // number is ≥ 4951000000, so it matches.
            String cut = code.length() > rangeTo.length() ? code.substring( 0, rangeTo.length() ) : code;
            if( code.compareTo( rangeFrom ) >= 0 && cut.compareTo( rangeTo ) <= 0 )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return rangeFrom + " - " + rangeTo;
    }

    /**
     * @return Дата начала действия диапазона
     */
    public Date getDateFrom()
    {
        return dateFrom;
    }

    /**
     * Устанавливает дату начала действия диапазона
     * @param dateFrom дата начала действия диапазона
     */
    public void setDateFrom( Date dateFrom )
    {
        this.dateFrom = dateFrom;
    }

    /**
     * @return Дата окончания действия диапазона
     */
    public Date getDateTo()
    {
        return dateTo;
    }
    /**
     * Устанавливает  дату окончания действия диапазона
     * @param dateTo дата окончания действия диапазона
     */
    public void setDateTo( Date dateTo )
    {
        this.dateTo = dateTo;
    }
}
