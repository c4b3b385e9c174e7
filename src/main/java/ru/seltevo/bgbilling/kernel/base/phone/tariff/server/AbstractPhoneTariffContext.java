/*
 * Tariff context for phone calls, fixed to one module and one hour, with DECIMAL64 arithmetic. At
 * construction it takes the zone/destination finder and cost map cache for the module. It keeps
 * two maps on the instance: operator tariff trees by tree id, and contract tariff sets by contract
 * and connection point. Both are filled lazily with putIfAbsent, so concurrent callers share the
 * first value stored. Every tariff lookup uses the context's hour.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import seltevo.billing.server.tariff.voice.calc.ZoneDestFinder;

import java.math.MathContext;
import java.sql.Connection;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.server.CostMapCache;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffModuleTree;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffModuleTreeSet;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffModuleTreeSetDao;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeCache;

/**
 * Контекст тарификации телефонных запросов.
 */
public class AbstractPhoneTariffContext
    extends TariffContext
{
    final ItemZoneTrafficCache itemZoneTrafficCache;
    final ZoneDestFinder zoneDestFinder;
    final CostMapCache costMapCache;

    final int moduleId;

    /**
     * The same hour is given to the parent as a date and used to choose the tariff set and its
     * trees.
     */
    private final Calendar hour;

    /**
     * Keyed by the combined contract and item key built in getTariffList.
     */
    private final ConcurrentMap<Long, TariffModuleTreeSet> pointTreeMap = new ConcurrentHashMap<Long, TariffModuleTreeSet>();
    private final ConcurrentMap<Integer, TariffModuleTree> operTariffMap = new ConcurrentHashMap<Integer, TariffModuleTree>();

    public AbstractPhoneTariffContext( Connection con, int moduleId, Calendar hour, ItemZoneTrafficCache itemZoneTrafficCache)
    throws BGException
    {
        // The hour is converted to a Date for the parent, together with the DECIMAL64 math context
        // used for its calculations.
        super( MathContext.DECIMAL64, hour.getTime());
        this.moduleId = moduleId;
        this.hour = hour;
        this.itemZoneTrafficCache = itemZoneTrafficCache;
        // The finder and cost map cache come from module-level factories and are built with the
        // given connection.
        this.zoneDestFinder = ZoneDestFinder.getZoneFinder( con, moduleId);
        this.costMapCache = CostMapCache.getInstance( con, moduleId);
    }

    public CostMapCache getCostMapCache()
    {
        return costMapCache;
    }

    @Override
    public int getModuleId()
    {
        return moduleId;
    }

    /**
     * Возвращает дерево тарификации для оператора по ID дерева.
     *
     * @param con   коннекшен
     * @param treeId ID дерева тарификации
     * @return дерево тарификации
     */
    public TariffModuleTree getOperTariffTree( Connection con, final Integer treeId)
    {
        // A fast path with no loading. A miss may make several threads load the same tree, but
        // putIfAbsent keeps only the first.
        TariffModuleTree tree = operTariffMap.get( treeId);
        if (tree == null)
        {
            // If the cache gives no reference, nothing is stored and null is returned.
            AtomicReference<TariffModuleTree> newTreeRef =
                TariffTreeCache.getInstance().<TariffModuleTree>getModuleTree( con, treeId, moduleId, "phone");
            if (newTreeRef != null)
            {
                // putIfAbsent returns the tree another thread stored first, so every caller uses
                // the same tree.
                tree = operTariffMap.putIfAbsent( treeId, newTreeRef.get());
                if (tree == null)
                {
                    // A null result means this thread's tree was the one stored, so that is the
                    // tree returned.
                    tree = newTreeRef.get();
                }
            }
        }
        return tree;
    }

    /**
     * Возвращает список тарифов договора для точки подключения.
     *
     * @param con подключение к бд
     * @param contractId ID контракта
     * @param itemId ID точки подключения
     * @return список тарифов
     */
    public List<TariffModuleTreeSet.Entry> getTariffList( Connection con, final int contractId, final int itemId)
        throws BGException
    {
        // ключ: договор в старших 32 битах, точка подключения в младших
        Long key = ~0xFFFFFFFFL&(long)contractId<<32 | 0xFFFFFFFFL&itemId;
        // Example: contractId 5 and itemId 7 give the key 0x0000000500000007. Masking itemId to 32
        // bits stops a negative id from sign-extending over the contract half.
        TariffModuleTreeSet tts = pointTreeMap.get( key);
        if (tts == null)
        {
            // The DAO is opened only on a miss and closed by try-with-resources once the set is
            // loaded.
            try( TariffModuleTreeSetDao dao = new TariffModuleTreeSetDao( con))
            {
                // The module id is passed twice, and the day comes from the context's hour.
                TariffModuleTreeSet newTts = dao.getTariffTreeSetForDay( contractId, hour, "phone", moduleId, moduleId,
                                                                         itemId);
                // As with the tree map, a set stored first by another thread takes priority over
                // the one just loaded.
                tts = pointTreeMap.putIfAbsent( key, newTts);
                if (tts == null)
                {
                    tts = newTts;
                }
            }
        }
        // The set is asked for its trees at the context's hour, so the list reflects that hour.
        return tts.getTreeList( hour);
    }
}
