/*
 * Prepares the form for a contract tariff plan link: the link's current settings when an id is
 * given, and a tariffPlans list of plans that may be chosen. Two overloads of
 * listAvaliableTariffPlans build that list. One works over all plans; the other works over plans
 * narrowed by the contract's labels, person type and title. Both apply the same per-plan filter
 * and share isPlanInContractTariffGroup. The id of the plan already linked is passed from doAction
 * into the lists as defaultID, so that plan always stays selectable.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffGroupDao;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffGroupDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.common.TimeUtils;

/**
 * Параметры тарифного плана на договоре.
 */
public class ActionContractTariffPlan extends ActionBase
{
    @Override
    public void doAction() throws BGException
    {
        int id = getIntParameter("id", -1);
        // -1, the default when id is missing, means there is no link yet. 0 also passes this check
        // and, like -1, skips the lookup below, leaving tpid at 0.
        if (id < -1)
        {
            throw new BGIllegalArgumentException();
        }

        int tpid = 0;
        if (id > 0)
        {
            try (ContractTariffDao contractTariffDao = new ContractTariffDao(con);)
            {
                ContractTariff contractPlan = contractTariffDao.get(id);
                // tpid keeps the linked plan id for the list filters below.
                tpid = contractPlan.getTariffPlanId();
                Element tariffPlan = createElement(rootNode, "tariffPlan");
                tariffPlan.setAttribute("tpid", String.valueOf(tpid));
                tariffPlan.setAttribute("date1", TimeUtils.formatDate(contractPlan.getPeriod().getDateFrom()));
                tariffPlan.setAttribute("date2", TimeUtils.formatDate(contractPlan.getPeriod().getDateTo()));
                tariffPlan.setAttribute("comment", contractPlan.getComment());
                tariffPlan.setAttribute("pos", String.valueOf(contractPlan.getPosition()));
            }
        }

        int moduleId = getIntParameter("mid", -1);
        boolean showUsed = getIntParameter("showUsed", 0) == 1;
        
        boolean useFilter = getIntParameter("useFilter", 0) == 1;
        boolean tariffGroupFilter = getIntParameter("tariffGroupFilter", 0) == 1;

        Element plansElement = createElement(rootNode, "tariffPlans");
        // Without useFilter every plan is a candidate; with it, the candidate set comes from the
        // contract's own attributes.
        if (!useFilter)
        {
            listAvaliableTariffPlans(plansElement, tpid, showUsed, tariffGroupFilter, moduleId);
        }
        else
        {

            // With useFilter but no contract, the tariffPlans element is left empty.
            if (cid < 0)
                return;

            // The contract is read here with user id 0, not the caller's userId.
            ContractDao contractDao = new ContractDao(con, 0);
            Contract contract = contractDao.get(cid);
            List<Integer> contractLabelIds = new ContractLabelManager(con).getContractLabelIds(cid);
            listAvaliableTariffPlans(plansElement, tpid, showUsed, moduleId, contractLabelIds, contract.getPersonType(), contract.getTitle(), tariffGroupFilter);
            contractDao.close();

        }



    }

    /* 
     * заполняет XML перечнь тарифных планов
     */

    private void listAvaliableTariffPlans(Element element, int defaultID, boolean getUsed, boolean tariffGroupFilter, int mid) throws BGException
    {
        try (TariffPlanDao planManager = new TariffPlanDao(con);
             TariffGroupDao tariffGroupDao = new TariffGroupDao(con);)
        {
            // Example: with defaultID 5 and getUsed true, an unused plan 5 is still listed while
            // an unused plan 7 is skipped. A negative mid lets a plan pass the module test
            // whatever modules it uses.
            for (TariffPlan plan : planManager.list())
            {
                // уже привязанный тариф добавляется всегда, остальные - если проходят все фильтры
                if (plan.getId() == defaultID
                    || ((!getUsed || plan.isUsed())
                        && (planManager.usesModule(plan.getId(), mid) || mid < 0)
                        && (!tariffGroupFilter || isPlanInContractTariffGroup(plan, tariffGroupDao))))
                {
                    addListItem(element, plan.getId(), plan.getTitle());
                }
            }
        }
    }

    private void listAvaliableTariffPlans(Element element, int defaultID, boolean getUsed, int moduleId, List<Integer> contracLabelIds, int face, String title, boolean tariffGroupFilter) throws BGException
    {
        try (TariffPlanDao planManager = new TariffPlanDao(con);
             TariffGroupDao tariffGroupDao = new TariffGroupDao(con);)
        {
            // The DAO receives defaultID together with the label ids, person type and title, and
            // the same per-plan filter then applies to what it returns.
            for (TariffPlan plan : planManager.getTariffPlanList(defaultID, contracLabelIds, face, title))
            {
                // уже привязанный тариф добавляется всегда, остальные - если проходят все фильтры
                if (plan.getId() == defaultID
                    || ((!getUsed || plan.isUsed())
                        && (planManager.usesModule(plan.getId(), moduleId) || moduleId < 0)
                        && (!tariffGroupFilter || isPlanInContractTariffGroup(plan, tariffGroupDao))))
                {
                    addListItem(element, plan.getId(), plan.getTitle());
                }
            }
        }

    }

    /**
     * Reports whether the plan is one of the active entries of the tariff group assigned to
     * contract cid. It reads that assignment again on every call, which is once per plan checked.
     */
    private boolean isPlanInContractTariffGroup(TariffPlan plan, TariffGroupDao tariffGroupDao) throws BGException
    {
        boolean result = false;
        // Whether an entry is active is judged against the current moment, taken once per call.
        Date dt = new Date();

        try (ContractTariffGroupDao contractTariffGroupDao = new ContractTariffGroupDao(con);)
        {
            ContractTariffGroup contractTariffGroup = contractTariffGroupDao.get(cid);

            // A contract with no tariff group assignment yields false, so with the group filter
            // on, only defaultID can be listed.
            if (contractTariffGroup != null)
            {
                TariffGroup tariffGroup = tariffGroupDao.getTariffGroupById(contractTariffGroup.getTariffGroupId());
                List<TariffGroupTariff> tariffGroupItems = tariffGroup.getPlanList();

                for (TariffGroupTariff tariffItem : tariffGroupItems)
                {
                    // еще не истекли или бесконечные
                    if (TimeUtils.dateInRange(dt, tariffItem.getDate1(), tariffItem.getDate2()) && tariffItem.getId() == plan.getId())
                    {
                        // The first match ends the search; an entry outside its date range never
                        // counts, even when its id matches.
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
