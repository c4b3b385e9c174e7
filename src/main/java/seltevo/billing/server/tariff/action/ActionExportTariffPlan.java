/*
 * Writes one tariff plan as XML into the response. A tariffs element holds one tariff element with
 * the plan's title, filter face, mask, contract label ids, used flag and config lines. After these
 * comes one module element per module tree of the plan's tree, each carrying that module's tree
 * items.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.common.Utils;

public class ActionExportTariffPlan extends ActionBase
{

    @Override
    public void doAction()
            throws Exception
    {
        int tpid = getIntParameter("tpid", -1);
        if (tpid < 0)
        {
            // A missing or negative tpid produces no output.
            return;
        }

        TariffPlanDao tpm = new TariffPlanDao(con);
        TariffPlan tp =   tpm.get(tpid);
        
        Element tariffs = createElement(rootNode, "tariffs");
        Element tariff = createElement(tariffs, "tariff");

        tariff.setAttribute("title", tp.getTitle());
        tariff.setAttribute("face", String.valueOf(tp.getFilterFace()));
        tariff.setAttribute("mask", tp.getFilterMask());
        tariff.setAttribute("groups", Utils.toString(tp.getFilterContractLabelIds()));
        tariff.setAttribute("actual", String.valueOf(tp.isUsed()));
        
        stringToLines(createElement(tariff, "config"), tp.getConfig());


        int treeId = tpm.getTariffPlanTreeId(tpid);
        // Map keys are module tree ids and the values are module ids.
        Map<Integer, Integer> moduleTreesMap = tpm.getModuleTrees(treeId);
        for (int moduleTreeId : moduleTreesMap.keySet()) {
            int moduleId = moduleTreesMap.get(moduleTreeId);

            Element module = createElement(tariff, "module");
            module.setAttribute("mid", String.valueOf(moduleId));
            module.setAttribute("treeId", String.valueOf(moduleTreeId));

            Element tree = createElement(module, "tree");
            TariffTreeBuilder ttb = new TariffTreeBuilder(con);
            // Items are fetched by the plan's tree id together with the module id; the module tree
            // id is only written as an attribute.
            ttb.addMTreeItems(treeId, moduleId, tree, true, 0);


        }


    }
}
