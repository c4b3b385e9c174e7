/*
 * Builds the XML answer for a tariff plan request. getTariffPlan reads one plan through
 * TariffPlanDao on the inherited connection and appends its fields under the inherited root node,
 * for subclasses that handle tariff requests.
 */
package seltevo.billing.server.tariff.action.base;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;

/**
 * тарифы, класс, обеспечивающий методы для обработки запросов
 */
public abstract class ActionBase extends seltevo.billing.server.ActionBase
{
    /**
     * получение данных тарифного плана
     *
     * @param id - id тарифного плана
     * @throws BGException
     */
    protected void getTariffPlan(int id)
        throws BGException
    {
        // An id with no plan adds nothing to the response and raises no error, so the caller sees
        // only that the tariffPlan element is absent.
        TariffPlanDao tpm = new TariffPlanDao(con);
        TariffPlan tariffPlan = tpm.get(id);
        if (tariffPlan != null)
        {
            // The tree id is not part of the plan bean and needs its own lookup by plan id.
            int treeId = tpm.getTariffPlanTreeId(tariffPlan.getId());

            Element item = createElement( rootNode, "tariffPlan" );
            item.setAttribute( "id", String.valueOf(tariffPlan.getId()) );
            item.setAttribute( "title", tariffPlan.getTitle() );
            // When useTitleInWeb is set, titleWeb repeats the plain title; otherwise the separate
            // web title is sent.
            item.setAttribute( "titleWeb", tariffPlan.isUseTitleInWeb() ? tariffPlan.getTitle() : tariffPlan.getTitleWeb());
            item.setAttribute( "tree_id", String.valueOf(treeId));
            // Boolean flags go out as "1" or "0".
            item.setAttribute( "used", tariffPlan.isUsed() ? "1" : "0");
            item.setAttribute( "useTitleInWeb", tariffPlan.isUseTitleInWeb() ? "1" : "0");
            item.setAttribute( "face", String.valueOf(tariffPlan.getFilterFace()));
            item.setAttribute( "mask", tariffPlan.getFilterMask());
            item.setAttribute( "comment", tariffPlan.getComment() );
            item.setAttribute( "description", tariffPlan.getDescription() );

            Element configElement = createElement( item, "config" );
            // The config text is split into lines placed as children of the config element.
            stringToLines(configElement, tariffPlan.getConfig());
        }
    }
}
