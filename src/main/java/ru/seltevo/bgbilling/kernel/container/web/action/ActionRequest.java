/*
 * Adapts a servlet request to the ParameterMap interface. Single-value reads go through
 * getParameter and treat an empty value as missing. entrySet presents the multi-valued parameter
 * map as read-only single-valued entries. The date helpers parse with fixed patterns and return
 * the caller's default when the value is absent or can't be parsed.
 */
package ru.seltevo.bgbilling.kernel.container.web.action;

import jakarta.servlet.http.HttpServletRequest;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ActionRequest
    extends ParameterMap
{
    private final HttpServletRequest request;

    public ActionRequest(HttpServletRequest request)
    {
        this.request = request;
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet()
    {
        // The parameter map is read once per entrySet call, and size() reports that map's size.
        final Set<Map.Entry<String, String[]>> e = request.getParameterMap().entrySet();
        return new AbstractSet<Map.Entry<String, String>>()
        {
            @Override
            public Iterator<Map.Entry<String, String>> iterator()
            {
                final Iterator<Map.Entry<String, String[]>> iter = e.iterator();
                return new Iterator<Map.Entry<String, String>>()
                {
                    @Override
                    public boolean hasNext()
                    {
                        return iter.hasNext();
                    }

                    @Override
                    public Map.Entry<String, String> next()
                    {
                        Map.Entry<?, ?> e = iter.next();
                        // An entry whose value is already a String is passed through by a cast.
                        if(e.getValue() instanceof String)
                        {
                            return (Map.Entry<String, String>) e;
                        }
                        String[] val = (String[]) e.getValue();
                        
                        // Only the first value is kept, so "a=1&a=2" yields a=1; a null or empty
                        // array yields null.
                        return new AbstractMap.SimpleEntry<String, String>((String) e.getKey(), val != null && val.length > 0 ? val[0] : null);
                    }

                    @Override
                    public void remove()
                    {
                        // The view is read-only.
                        throw new UnsupportedOperationException();
                    }
                };
            }

            @Override
            public int size()
            {
                return e.size();
            }
        };
    }

    @Override
    public String get(String key, String def)
    {
        String result = request.getParameter(key);
        // An empty parameter behaves like an absent one, so "?sum=" returns def.
        if(Utils.isEmptyString(result))
        {
            result = def;
        }
        return result;
    }

    public Date getDate(String key, Date def)
    {
        // Day.month.year without time, e.g. "05.03.2021"-style input with two-digit day and month.
        return getDate(key, "dd.MM.yyyy", def);
    }

    public Date getDate(String key, String pattern, Date def)
    {
        Date date = def;
        try
        {
            String value = get(key, null);
            if(!Utils.isEmptyString(value))
            {
                // Any parse error is swallowed, leaving the default in place.
                date = TimeUtils.parseDate(value, pattern);
            }
        }
        catch(Exception e)
        {
            // не удалось разобрать. ничего страшного
        }
        return date;
    }

    public Date getDateTime(String key, Date def)
    {
        Date date = def;
        try
        {
            String value = get(key, null);
            if(!Utils.isEmptyString(value))
            {
                // Same as getDate but needs the time part, down to seconds.
                date = TimeUtils.parseDate(value, "dd.MM.yyyy HH:mm:ss");
            }
        }
        catch(Exception e)
        {
            // не удалось разобрать. ничего страшного
        }
        return date;
    }
}
