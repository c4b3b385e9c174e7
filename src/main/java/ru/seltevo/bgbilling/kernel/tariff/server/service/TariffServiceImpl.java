/*
 * Web service for tariff plans, tariff groups and tariff variables. Single plans, groups and their
 * plain lists come from context directories keyed by the bean class and 0. Searches, filtered plan
 * lists and all variable operations use a DAO opened on the service connection in
 * try-with-resources, so it is closed as soon as each call returns or throws. Variable list items
 * for the "inet_option" type are collected from modules through a cross-component event query.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.service;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffVarDao;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService")
public class TariffServiceImpl
    extends AbstractService
    implements TariffService {


    @Override
    public SearchResult<TariffPlan> searchTariffPlans(List<Integer> labelIds, List<Integer> moduleIds, int showUsed, Page page)
        throws BGException {
        SearchResult<TariffPlan> searchResult = new SearchResult<TariffPlan>();
        // The requested page is placed in the result before the DAO fills the same object. The DAO
        // gets an empty string as its last argument.
        searchResult.setPage(page);

        try (TariffPlanDao tariffPlanDao = new TariffPlanDao(getConnection())) {
            tariffPlanDao.searchTariffPlans(searchResult, showUsed, moduleIds, labelIds, "");
        }

        return searchResult;
    }

    @Override
    public List<TariffPlan> tariffPlanList(List<Integer> contractLabelIds, Integer personType, String title) throws BGException {

        // The whole directory is returned only when no filter is given. Example: personType 0 with
        // no labels and an empty title still goes to the DAO, because only null or negative person
        // types count as absent.
        if ((contractLabelIds == null || contractLabelIds.isEmpty())
            && (personType == null || personType < 0)
            && (Utils.isEmptyString(title))) {

            return context.newDirectory(TariffPlan.class, 0).list();
        } else {
            try ( TariffPlanDao tariffPlanDao = new TariffPlanDao(getConnection()); ){
                // null personType means no person type filter
                return tariffPlanDao.getTariffPlanList(0, contractLabelIds, personType != null ? personType : -1, title);
            }
        }
    }

    @Override
    public List<IdTitle> tariffPlanTitles() throws BGException, BGMessageException {
        // Every plan in the directory is mapped to an IdTitle; Stream.toList gives an unmodifiable
        // list.
        return context.getDirectory(TariffPlan.class, 0).list().stream()
            .map(IdTitle::toIdTitle)
            .toList();
    }

    @Override
    public TariffPlan tariffPlanGet(int id) throws BGException {
        return context.getDirectory(TariffPlan.class, 0).get(id);
    }

    @Override
    public void tariffPlanDelete(int id) throws BGException {
        context.newDirectory(TariffPlan.class, 0).delete(id);
    }

    @Override
    public int tariffPlanUpdate(TariffPlan tariffPlan) throws BGException {
        context.getDirectory(TariffPlan.class, 0).update(tariffPlan);
        // The returned id is read from the bean after the directory update.
        return tariffPlan.getId();
    }


    @Override
    public TariffGroup tariffGroupGet(int id) throws BGException {
        return context.getDirectory(TariffGroup.class, 0).get(id);
    }

    @Override
    public void tariffGroupDelete(int id) throws BGException {
        context.getDirectory(TariffGroup.class, 0).delete(id);
    }

    @Override
    public int tariffGroupUpdate(TariffGroup tariffGroup) throws BGException {
        context.newDirectory(TariffGroup.class, 0).update(tariffGroup);
        return tariffGroup.getId();
    }

    @Override
    public List<TariffGroup> tariffGroupList() throws BGException {
        return context.newDirectory(TariffGroup.class, 0).list();
    }

    @Override
    public List<TariffVar> tariffVars(TariffVarType tariffVarType, List<Integer> tariffPlanIds) throws BGException {
        // The DAO is closed when list returns, so the caller receives only the loaded list.
        try (TariffVarDao tariffVarDao = new TariffVarDao(getConnection()) ) {
            return tariffVarDao.list(tariffVarType, tariffPlanIds);
        }
    }

    @Override
    public TariffVar tariffVarGet(int tariffVarId) throws BGException {
        try (TariffVarDao tariffVarDao = new TariffVarDao(getConnection()) ) {
            return tariffVarDao.get(tariffVarId);
        }
    }

    @Override
    public int tariffVarUpdate(TariffVar tariffVar) throws BGException {
        try (TariffVarDao tariffVarDao = new TariffVarDao(getConnection()) ) {
            return tariffVarDao.updateTariffVar(tariffVar);
        }
    }

    @Override
    public int tariffVarDelete(int tariffVarId) throws BGException {
        try (TariffVarDao tariffVarDao = new TariffVarDao(getConnection()) ) {
            return tariffVarDao.delete(tariffVarId);
        }
    }

    @Override
    public List<IdTitle> tariffVarListItems(int moduleId, String varTypeCode) throws BGException, BGMessageException {
        List<IdTitle> result = new ArrayList<>();
        // Only the "inet_option" code triggers a query. Any other code, including null, gives an
        // empty list.
        if("inet_option".equals(varTypeCode))
        {
            // The query "tariffVarListOptionItems" is sent with moduleId as both the target module
            // and the argument. Every value in the returned map is cast to a list of IdTitle, and
            // the lists are concatenated in map iteration order.
            Map<String, Object> resultMap = EventProcessor.getInstance().doCrossComponentQuery(null, moduleId, "tariffVarListOptionItems", moduleId);
            if(!resultMap.isEmpty())
            {
                resultMap.values().forEach(items -> result.addAll((List<IdTitle>)items) );
            }
        }

        return result;
    }
}
