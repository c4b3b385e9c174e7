/*
 * Collects request parameters in a string-keyed map that setters fill and getValue, keys and clone
 * read. Most setters skip null keys, null values and out-of-range numbers rather than failing, and
 * they store numbers and booleans as strings. The serverURL flag is kept outside the map.
 */
package ru.seltevo.bgbilling.common.bean;

import seltevo.billing.common.ModelItem;
import seltevo.billing.common.cache.CacheManagerClient;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.PeriodWithTime;

/**
 * Класс представения запроса
 */
public class Request implements Cloneable
{
    private boolean sendServerURL = false;

    private Map<String, Object> data = new HashMap<>();

    public Request()
    {
    }

    protected Request(Map<String, Object> data)
    {
        // The given map becomes the backing map itself, so changes made through either reference
        // are seen by both.
        this.data = data;
    }

    public void setSendServerURL(boolean sendServerURL)
    {
        this.sendServerURL = sendServerURL;
    }

    public boolean isSendServerURL()
    {
        return sendServerURL;
    }

    public Request setModule(String module)
    {
        if(module != null)
            data.put("module", module);
        return this;
    }

    public Request setAction(String action)
    {
        if(action != null)
            data.put("action", action);
        return this;
    }

    public Request setModuleId(String id)
    {
        if(id != null)
            data.put("mid", id);
        return this;
    }

    public Request setModuleId(int id)
    {
        // Negative ids are ignored, but 0 is stored as mid "0".
        if(id >= 0)
            setModuleId(String.valueOf(id));
        return this;
    }

    public void setContractId(String id)
    {
        if(id != null)
            data.put("cid", id);
    }

    public Request setContractId(int id)
    {
        // Unlike setModuleId(int), zero is ignored here too, so only positive ids reach cid.
        if(id > 0)
            setContractId(String.valueOf(id));
        return this;
    }

    /**
     * Устанавливает индекс страницы пейджинга
     * @param pageIndex
     */
    public void setPageIndex(int pageIndex)
    {
        // Zero is accepted, and the value is stored as text through setAttribute(String, int).
        if(pageIndex >= 0)
        {
            setAttribute("pageIndex", pageIndex);
        }

    }

    public Request setPageSize(int pageSize)
    {
        if(pageSize >= 0)
        {
            setAttribute("pageSize", pageSize);
        }
        return this;
    }

    public void setPage(BGControlPanelPages pages)
    {
        setPageIndex(pages.getPageIndex());
        setPageSize(pages.getPageSize());
    }

    public void setPeriod(Period period)
    {
        SimpleDateFormat d = new SimpleDateFormat("dd.MM.yyyy");
        // Either end may be null and is then left unset, which keeps any date1 or date2 already
        // present. Dates are written as dd.MM.yyyy text.
        if(period != null)
        {
            if(period.getDateFrom() != null)
                setAttribute("date1", d.format(period.getDateFrom()));
            if(period.getDateTo() != null)
                setAttribute("date2", d.format(period.getDateTo()));
        }
    }

    public void setPeriod(PeriodWithTime period)
    {
        SimpleDateFormat d = new SimpleDateFormat("dd.MM.yyyy");
        // Works the same as the Period version; any time of day is dropped, because the pattern
        // has only date fields.
        if (period != null)
        {
            if (period.getDateFrom() != null)
                setAttribute("date1", d.format(period.getDateFrom()));
            if (period.getDateTo() != null)
                setAttribute("date2", d.format(period.getDateTo()));
        }
    }

    public void setAttribute(String key, Object value)
    {
        if(key != null && value != null)
            data.put(key, value);
    }

    public Request setAttribute(String key, String value)
    {
        if(key != null && value != null)
            data.put(key, value);
        return this;
    }

    public void setAttribute(String key, long value)
    {
        if(key != null)
            data.put(key, String.valueOf(value));
    }

    public Request setAttribute(String key, int value)
    {
        if(key != null)
            data.put(key, String.valueOf(value));
        return this;
    }

    public void setAttribute(String key, boolean value)
    {
        // true is stored as "1" and false as "0".
        if(key != null)
            data.put(key, value ? "1":"0");
    }

    public void clear()
    {
        data.clear();
        // Also resets the flag; a clone's copy always starts with the flag false.
        sendServerURL = false;
    }

    public Object getValue(String key)
    {
        return key != null ? data.get(key) : null;
    }

    /**
     * Возвращает ключи параметров запроса
     * @return набор ключей
     */
    public Set<String> keys()
    {
        // The key set is a live view of the map, so later setters show up in it.
        return data.keySet();
    }

    @Override
    public Object clone()
    {
        Request r = new Request();
        // Entries go through setAttribute(String, Object), so the copy shares value objects and
        // drops any null values that addAll stored.
        for (String key : this.data.keySet())
        {
            r.setAttribute(key, this.data.get(key));
        }

        return r;
    }

    public void addAll(Map<String, Object> problems)
    {
        // Copies entries straight into the map, bypassing the setters' null checks.
        this.data.putAll(problems);
    }

    /**
     * Добавляет директорию с её версией из менеджера кэша в параметр cache_directory<br>
     *  
     * @param name имя директории<br>
     */
    public void addDirectory(String name)
    {
        String directory = (String)data.get("cache_directory");
        if(directory == null)
            directory = "";
        // Each call appends name:version; to the existing text, so adding A then B gives
        // A:vA;B:vB;. Each version is read from the cache manager at the time of the call.
        data.put("cache_directory", directory + name + ":" + CacheManagerClient.getCacheManager().getVersion(name) +";");
    }

    public void addModel(ModelItem model)
    {
        // Copies only the keys the model reports as allowed, each through the setAttribute
        // overload that matches getValue's type.
        for(String key: model.getAllowKeys())
            setAttribute(key, model.getValue(key));
    }
}
