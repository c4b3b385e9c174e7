/*
 * Builds a TariffPlan from the request parameters and hands it to the TariffService obtained from
 * the context for updating.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.Utils;

public class ActionUpdateTariffPlan extends ActionBase
{
    @Override
    public void doAction() throws BGException
    {
        // Defaults are tpid -1, tpused false, use_title_in_web true and face 0, and the values
        // parameter is turned into the list of contract label ids by Utils.toIntegerList.
        TariffPlan tariffPlan = TariffPlan.builder()
                .setId(getIntParameter("tpid", -1))
                .setUsed(getBooleanParameter("tpused", false))
                .setTitle(getParameter("title"))
                .setTitleWeb(getParameter("title_web"))
                .setUseTitleInWeb(getBooleanParameter("use_title_in_web", true))
                .setFilterFace( getIntParameter("face", 0) )
                .setFilterMask(getParameter("mask"))
                .setConfig(getParameter("config"))
                .setComment(getParameter("comment"))
                .setDescription(getParameter("description"))
                .setFilterContractLabelIds( Utils.toIntegerList( getParameter("values") ) )
                .build();

        // The update is skipped without error when tpid is missing or negative or title is absent,
        // while 0 is accepted as an id.
        if (tariffPlan.getId() >= 0 && tariffPlan.getTitle() != null)
        {
            context.getService(TariffService.class, 0).tariffPlanUpdate(tariffPlan);
        }

    }
}
