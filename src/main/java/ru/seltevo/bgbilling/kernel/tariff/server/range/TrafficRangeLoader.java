package ru.seltevo.bgbilling.kernel.tariff.server.range;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffWorkerContext;

/**
 * Загрузчик правила тарификации трафика.
 *
 */
public interface TrafficRangeLoader
{
    /**
     * Возвращает объект {@link TrafficRange}.
     *
     * @param context контекст тарификации.
     * @param contractId идентификатор договора.
     * @param treeNodeId номер правила тарификации (параметр).
     * @param key ключ. Один договор, одно правило тарификации но с разными ключами - разные счётчики.
     *
     * @return объект {@link TrafficRange}.
     *
     * @throws BGException
     */
    TrafficRange getRangedTraffic(final TariffWorkerContext context, final int contractId, final long treeNodeId, final long key)
        throws BGException;
}
