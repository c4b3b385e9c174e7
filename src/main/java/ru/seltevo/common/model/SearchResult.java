/*
 * Carries one page of search results for XML binding: the item list with its page, period, sort
 * keys, a total sum and free-form string attributes. Every constructor first fills defaults, then
 * overwrites what its arguments supply. The Builder sets the same fields on one instance. The
 * period is stored with time of day as PeriodWithTime. A date-only Period given in is widened to
 * start of day, and the XML-facing getPeriod narrows it back to dates.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.bean.SearchParam;

@XmlRootElement
public class SearchResult<L> {

    private Page page;

    private PeriodWithTime period;

    private List<L> list;

    private String[] sort;

    private String[][] attrs;

    private BigDecimal sum;

    /**
     * Writes straight into a single result created in the constructor, so build returns that same
     * object each time, and later setter calls on the builder still change it.
     */
    public static class Builder<T> {
        private SearchResult<T> searchResult;

        public Builder() {
            searchResult = new SearchResult<T>();
        }

        public Builder<T> setPeriod(PeriodWithTime period) {
            searchResult.period = period;
            return this;
        }

        /**
         * Converts through toPeriodWithTime, so a null period leaves the result with a null
         * period.
         */
        public Builder<T> setPeriod(Period period) {
            searchResult.period = searchResult.toPeriodWithTime(period);
            return this;
        }

        public Builder<T> setPage(Page page) {
            searchResult.page = page;
            return this;
        }

        public Builder<T> setSort(String[] sort) {
            searchResult.sort = sort;
            return this;
        }

        public Builder<T> setSum(BigDecimal sum) {
            searchResult.sum = sum;
            return this;
        }

        public SearchResult<T> build() {
            return searchResult;
        }
    }

    /**
     * A result made with no arguments has an empty list, empty sort and attribute arrays and a
     * zero sum rather than nulls.
     */
    public SearchResult() {
        page = new Page();
        period = new PeriodWithTime();
        list = new ArrayList<L>();
        sort = new String[] {  };
        attrs = new String[][] {  };
        sum = BigDecimal.ZERO;
    }

    /**
     * Takes period, page and sort from the search parameters. Which setPeriod overload runs
     * depends on the declared type returned by getPeriod.
     */
    public SearchResult( SearchParam searchParam ) {
        this();
        setPeriod( searchParam.getPeriod() );
        setPage( searchParam.getPage() );
        setSort( searchParam.getSort() );
    }

    public SearchResult( Page page ) {
        this();
        setPage( page );
    }

    public SearchResult( Page page, String[] sort ) {
        this();
        setPage( page );
        setSort( sort );
    }

    /**
     * A null period passed here replaces the default with null, and getPeriod then returns null.
     */
    public SearchResult( Period period, Page page ) {
        this();
        setPeriod( toPeriodWithTime( period ) );
        setPage( page );
    }

    public SearchResult( Period period, Page page, String[] sort ) {
        this();
        setPage( page );
        setSort( sort );
        setPeriod( toPeriodWithTime( period ) );
    }

    public SearchResult( PeriodWithTime period, Page page ) {
        this();
        setPeriod( period );
        setPage( page );
    }

    public SearchResult( PeriodWithTime period, Page page, String[] sort ) {
        this();
        setPage( page );
        setSort( sort );
        setPeriod( period );
    }

    @XmlElement
    public Page getPage() {
        return page;
    }

    public void setPage( Page page ) {
        this.page = page;
    }

    @XmlElement
    public Period getPeriod() {
        // Builds a new date-only Period on each call, so changing the returned object does not
        // touch the stored period. The time of day is dropped, and a null end stays unset.
        if( period == null )
        {
            return null;
        }
        Period period2 = new Period();
        if( period.getLocalDateTimeFrom() != null )
        {
            period2.setLocalDateFrom( period.getLocalDateTimeFrom().toLocalDate() );
        }
        if( period.getLocalDateTimeTo() != null )
        {
            period2.setLocalDateTo( period.getLocalDateTimeTo().toLocalDate() );
        }
        return period2;
    }

    public PeriodWithTime getPeriodWithTime() {
        return period;
    }

    public void setPeriod( PeriodWithTime period ) {
        this.period = period;
    }

    /**
     * Both date ends become midnight at the start of their day, including the to-date.
     */
    public void setPeriod( Period period ) {
        this.period = toPeriodWithTime( period );
    }

    public void setList( List<L> list ) {
        this.list = list;
    }

    @XmlElement
    public List<L> getList() {
        return list;
    }

    @XmlElement
    public String[] getSort() {
        return sort;
    }

    public void setSort( String[] sort ) {
        this.sort = sort;
    }

    /**
     * Null keys or values are ignored. An existing key is updated in place on its first matching
     * row. A new key grows the array by one, keeping the old rows and adding {key, value} last.
     * Every row must be non-null with a non-null first element, since equals is called on it.
     */
    public void setAttribute( String key, String value ) {
        if( key == null || value == null ) return;

        boolean result = false;
        for( String[] attr : attrs ) {
            if( attr[0].equals( key ) ) {
                attr[1] = value;
                result = true;
                break;
            }
        }

        if( !result ) {
            int i = 0;
            String[][] array = new String[attrs.length + 1][];
            for( String[] attr : attrs )
                array[i++] = attr;
            array[i] = new String[] { key, value };
            attrs = array;
        }
    }

    /**
     * Returns null for a null key or a key with no row. If setAttributes supplied duplicate keys,
     * the first row wins.
     */
    public String getAttribute( String key ) {
        String value = null;
        if( key != null ) {
            for( String[] attr : attrs ) {
                if( attr[0].equals( key ) ) {
                    value = attr[1];
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Replaces the whole table; the lookups above expect the key at index 0 and the value at index
     * 1 of each row.
     */
    public void setAttributes( String[][] attrs ) {
        this.attrs = attrs;
    }

    public String[][] getAttributes() {
        return attrs;
    }

   @XmlElement
	public BigDecimal getSum()
	{
		return sum;
	}

	public void setSum( BigDecimal sum )
	{
		this.sum = sum;
	}

    protected PeriodWithTime toPeriodWithTime( Period period ) {
        PeriodWithTime periodWithTime = null;
        if( period != null ) {
            periodWithTime = new PeriodWithTime();
            if( period.getLocalDateFrom() != null ) {
                periodWithTime.setLocalDateTimeFrom( period.getLocalDateFrom().atStartOfDay() );
            }
            if( period.getLocalDateTo() != null ) {
                periodWithTime.setLocalDateTimeTo( period.getLocalDateTo().atStartOfDay() );
            }
        }
        return periodWithTime;
    }

}
