/*
 * Keeps built TariffModuleTree objects in a shared list, keyed by tree id and module id, so they
 * can be reused. getTreeFromCache returns a matching tree only while isActual confirms it against
 * the database, and drops the tree otherwise. On every call it also evicts the entries that
 * CacheEntry marks as old: unused for over 20 minutes or older than 100 hours. Trees enter the
 * list through putTreeToCache.
 */
package seltevo.billing.server.tariff;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TariffTreesCache
{
    private static final Logger logger = LogManager.getLogger();

    private static TariffTreesCache _cache = null;

    /**
     * Creates the single instance on the first call.
     */
    public static TariffTreesCache getCache()
    {
        if (_cache == null)
        {
            _cache = new TariffTreesCache();
        }
        return _cache;
    }

    private Vector<CacheEntry> _cacheEntries;

    private TariffTreesCache()
    {
        _cacheEntries = new Vector<CacheEntry>();
    }

    public synchronized TariffModuleTree getTreeFromCache(TariffTreeBuilder ttb, int treeID, int mid)
    {
        TariffModuleTree result = null;

        // Only the first entry for the ids is considered, and reading it refreshes its last-use
        // time. The loop stops whether that entry is kept or removed, so a stale match gives null.
        for (int i = 0; i < _cacheEntries.size(); i++)
        {
            CacheEntry entry = _cacheEntries.get(i);
            if (entry.isCoincide(treeID, mid))
            {
                TariffModuleTree moduleTree = entry.getTariffModuleTree();
                if (moduleTree.isActual(ttb))
                {
                    result = moduleTree;
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("Getting tree from cache [ {} ]", _cacheEntries.size());
                    }
                }
                else
                {
                    _cacheEntries.remove(entry);
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("Removing no actual tree [ {} ]", _cacheEntries.size());
                    }
                }
                break;
            }
        }

        // Sweeps every entry, and i is stepped back after each removal so that the element shifted
        // into slot i is still checked. The tree just returned has a fresh last-use time, so only
        // an age over 100 hours can evict it here.
        for (int i = 0; i < _cacheEntries.size(); i++)
        {
            CacheEntry entry = _cacheEntries.get(i);
            if (entry.isOld())
            {
                _cacheEntries.remove(entry);
                i--;
                if(logger.isDebugEnabled())
                {
                    logger.debug("Removing old tree [ {} ]", _cacheEntries.size());
                }
            }
        }

        return result;
    }

    public void putTreeToCache(TariffModuleTree tree)
    {
        // Adds the tree without looking for an existing entry with the same ids; lookups use
        // whichever matching entry comes first.
        _cacheEntries.add(new CacheEntry(tree));
    }

    public String getCacheStatus()
    {
        return String.valueOf(_cacheEntries.size());
    }

    public void clearCache()
    {
        _cacheEntries.clear();
    }
}
