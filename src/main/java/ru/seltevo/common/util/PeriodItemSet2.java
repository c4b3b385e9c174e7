/*
 * Period set whose items carry an Integer id alongside their time bounds. A converter function
 * maps each item to the id that the inherited contains, containsAll, ids and map queries work
 * with; unless one is supplied, it reads the item's id field. Each query method below hands that
 * converter to the matching base-class query.
 */
package ru.seltevo.common.util;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public abstract class PeriodItemSet2<I extends PeriodItemSet2.PeriodItem> extends AbstractPeriodItemSet2<I>
{
    public static class PeriodItem extends AbstractPeriodItemSet2.PeriodItem
    {
        /**
         * Identifier compared in isCoincide and returned by the default converter.
         */
        public final Integer id;

        public PeriodItem(Integer id, Date timeFrom, Date timeTo)
        {
            super(timeFrom, timeTo);
            this.id = id;
        }
        
        public PeriodItem(Integer id, long timeFrom, long timeTo)
        {
            super(timeFrom, timeTo);
            this.id = id;
        }
    }
    
    /**
     * Default converter that returns the item's own id.
     */
    final class DefaultConverter implements Function<I, Integer>
    {
        @Override
        public Integer apply(I o)
        {
            return o.id;
        }
    }

    /**
     * Set once in each constructor; a supplied converter may map items to values other than their
     * id field.
     */
    private final Function<I, Integer> converter;
    
    public PeriodItemSet2(final List<I> entryList)
    {
        super(entryList);

        converter = new DefaultConverter();
    }

    protected PeriodItemSet2(final I[] entries)
    {
        super(entries);

        converter = new DefaultConverter();
    }
    
    public PeriodItemSet2(final List<I> entryList, final Function<I, Integer> converter)
    {
        super(entryList);

        this.converter = converter;
    }

    protected PeriodItemSet2(final I[] entries, final Function<I, Integer> converter)
    {
        super(entries);

        this.converter = converter;
    }

    /**
     * Two items coincide when their ids are equal by equals and both bounds match by ==.
     */
    @Override
    protected boolean isCoincide(I item, I other)
    {
        return other.id.equals(item.id) && other.timeFrom == item.timeFrom && other.timeTo == item.timeTo;
    }

    public boolean contains(Date time, Set<Integer> ids)
    {
        return super.contains(converter, time, ids);
    }
    
    protected boolean contains(long millis, Set<Integer> ids)
    {
        return super.contains(converter, millis, ids);
    }
    
    protected boolean containsAll(Date time, Set<Integer> ids)
    {
        return super.containsAll(converter, time, ids);
    }
    
    protected boolean containsAll(long millis, Set<Integer> ids)
    {
        return super.containsAll(converter, millis, ids);
    }
    
    protected Set<Integer> ids(Date timeFrom, Date timeTo)
    {
        return super.ids(converter, timeFrom, timeTo);
    }
    
    protected Set<Integer> ids(long millisFrom, long millisTo)
    {
        return super.ids(converter, millisFrom, millisTo);
    }
    
    protected Set<Integer> ids(long millis)
    {
        return super.ids(converter, millis);
    }
    
    protected Map<Integer, I> map(long timeFrom, long timeTo)
    {
        return super.map(converter, timeFrom, timeTo);
    }
}
