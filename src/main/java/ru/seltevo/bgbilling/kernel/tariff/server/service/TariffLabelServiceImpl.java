/*
 * Web service endpoint for tariff labels: each method opens a new TariffLabelManager on the
 * service connection and passes the call to it. Reading the label tree can also mark which labels
 * belong to a given tariff plan. Looking up plans by label resolves the plan ids through the
 * manager, then loads each plan through the TariffService taken from the context.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.service;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffLabelService;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffLabelManager;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.tariff.common.service.TariffLabelService")
public class TariffLabelServiceImpl
    extends AbstractService
    implements TariffLabelService
{
    @Override
    public List<TariffLabelItem> getTariffLabelTreeItemList(int tariffPlanId)
        throws BGException
    {
        TariffLabelManager tariffLabelManager = new TariffLabelManager(getConnection());

        List<TariffLabelItem> tariffLabelItems = tariffLabelManager.getTariffLabelItemList();

        // A plan id of 0 or below skips marking, so the items come back with whatever selected
        // state the manager gave them.
        if (tariffPlanId > 0) {

            Set<Integer> tariffLabelSet = tariffLabelManager.getTariffLabelIds(tariffPlanId);

            for (TariffLabelItem tariffLabelItem : tariffLabelItems) {
                // Each item's flag is overwritten, not only set: for a plan with labels {3, 5},
                // items 3 and 5 become selected and every other item becomes unselected.
                tariffLabelItem.setSelected(tariffLabelSet.contains(tariffLabelItem.getId()));
            }
        }

        return tariffLabelItems;
    }

    /**
     * Установка меток тарифного плана
     *
     * @param items        список меток, устанавливаемых на тарифный план
     */
    @Override
    public void setTariffLabelTreeItemList(int tariffPlanId, List<TariffLabelItem> items)
        throws BGException
    {
        // Only the ids of the passed items are used, and duplicate ids collapse into one. A null
        // list is passed on as an empty set, like an empty list.
        Set<Integer> labelIds = new HashSet<>();
        if (items != null) {
            for (TariffLabelItem tariffLabelItem : items) {
                labelIds.add(tariffLabelItem.getId());
            }
        }
        new TariffLabelManager(getConnection()).setTariffLabelIds(tariffPlanId, labelIds);
    }

    /**
     * Получение списка меток, установленных на тарифный план
     */
    @Override
    public Set<Integer> getTariffLabelIds(int tariffPlanId)
        throws BGException
    {
        return new TariffLabelManager(getConnection()).getTariffLabelIds(tariffPlanId);
    }

    @Override
    public int updateTariffLabelTreeItem(TariffLabelItem tariffLabelItem)
        throws BGException
    {
        new TariffLabelManager(getConnection()).updateTariffLabelTreeItem(tariffLabelItem);
        // The manager is called even with a null item; the result is the passed item's id, or -1
        // when the item is null.
        return tariffLabelItem != null ? tariffLabelItem.getId() : -1;
    }

    @Override
    public void removeTariffLabelTreeItem(int tariffLabelItemId)
        throws BGException
    {
        new TariffLabelManager(getConnection()).removeTariffLabelItem(tariffLabelItemId);
    }


    @Override
    public List<TariffPlan> getTariffListByLabelId(int labelId)
        throws Exception
    {
        Set<Integer> tariffIds = new TariffLabelManager(getConnection()).getTariffIdsByLabelId(labelId);

        // An empty id set returns an immutable empty list before the TariffService is looked up.
        if(tariffIds.isEmpty())
            return Collections.emptyList();

        List<TariffPlan> tariffs = new ArrayList<>();

        // One tariffPlanGet call is made per id, so the order of the result follows the iteration
        // order of the id set.
        TariffService tariffService = context.getService(TariffService.class, 0);
        for(Integer id: tariffIds)
        {
           tariffs.add(tariffService.tariffPlanGet(id));
        }

        return tariffs;
    }
}
