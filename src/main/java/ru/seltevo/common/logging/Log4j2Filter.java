/*
 * Log4j 2 filter that lets an event pass unless its context map holds the configured key with a
 * value outside the allowed set. setValue splits the configured string into filterSet. filter then
 * checks each event's value against that set and against the whole string, and checks the logger
 * name against the whole string. Events without the key always pass.
 */
package ru.seltevo.common.logging;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Отбрасывает события, у которых значение ключа контекста не совпадает ни с одним из заданных значений
 */
public class Log4j2Filter extends AbstractFilter
{
    protected String key;
    protected String value = "";
    /**
     * Created only in setValue, which must run before any event that carries the key is filtered.
     */
    protected Set<String> filterSet;

    @Override
    public Filter.Result filter( LogEvent event )
    {
        String o = event.getContextData().getValue( this.key );

        if( o != null )
        {
            String val = o.toString();

            // For example, with value "a, b" an event passes on context value "a, b", "a" or "b",
            // or when its logger name is "a, b".
            return val == null || this.value.equals( val ) || this.filterSet.contains( val ) || event.getLoggerName().equals( this.value ) ? Result.NEUTRAL : Result.DENY;
        }
        else
        {
            return Result.NEUTRAL;
        }
    }

    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        filterSet = new HashSet<String>();
        if( value != null )
        {
            // Splits on a whitespace, comma or semicolon plus any surrounding blanks, so "a, b;c"
            // gives a, b and c.
            for( String filter : value.split( "\\s*[\\s,;]\\s*" ) )
                filterSet.add( filter.intern() );
        }
        this.value = value != null ? value.intern() : "";
    }
}
