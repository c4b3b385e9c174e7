/*
 * Web service endpoint for contract scripts, covering three areas. It reads script execution logs
 * from per-month tables through ContractScriptLogDao. It lists, reads, updates and deletes a
 * contract's script assignments through ContractScriptManager. It lists and runs additional
 * contract actions by sending events to EventProcessor. The log methods choose the table from the
 * period's start date, borrow a pooled connection and return it in a finally block. Running an
 * action first requests the current action list, and the action event is sent only if that list
 * allows the requested id.
 */
package ru.seltevo.bgbilling.kernel.contract.script.server.service;

import seltevo.billing.server.contract.bean.ContractScriptManager;
import seltevo.billing.server.script.bean.ScriptManager;

import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractAction;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractActionResult;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScriptLog;
import ru.seltevo.bgbilling.kernel.contract.script.common.service.ContractScriptService;
import ru.seltevo.bgbilling.kernel.contract.script.server.bean.ContractScriptLogDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.AdditionalActionEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetAdditionalActionListEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetAdditionalWebActionListEvent;
import ru.seltevo.bgbilling.kernel.script.common.bean.Script;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.script.common.service.ContractScriptService")
public class ContractScriptServiceImpl extends AbstractService implements ContractScriptService
{
    @Override
    public List<String> getScriptLogTitleList(int contractId, Period period)
        throws BGException, BGMessageException
    {
        if (period != null && period.getDateFrom() != null)
        {
            // The monthly table is picked from the start date alone, so only the table for the
            // period's first month is queried.
            String tableName = ServerUtils.getMonthTableName("log_function_process", period.getDateFrom());
            Connection con = getSetup().getDBTrashOrSlaveConnectionFromPool(tableName);
            // Try-with-resources closes the DAO, and the finally block then returns the pooled
            // connection, also when the query throws.
            try(ContractScriptLogDao dao = new ContractScriptLogDao(con, tableName))
            {
                return dao.getScriptLogTitleList(contractId, period);
            }
            finally
            {
                ServerUtils.closeConnection(con);
            }
        }
        // Unlike the DAO, which returns an empty list, the service rejects a missing period or
        // start date with an exception.
        throw new BGIllegalArgumentException();
    }

    @Override
    public List<ContractScriptLog> getScriptLogList(int contractId, Period period, String title, Holder<Page> pageHolder)
        throws BGException, BGMessageException
    {
        if (period != null && period.getDateFrom() != null)
        {
            String tableName = ServerUtils.getMonthTableName("log_function_process", period.getDateFrom());
            Connection con = getSetup().getDBTrashOrSlaveConnectionFromPool(tableName);
            try(ContractScriptLogDao dao = new ContractScriptLogDao(con, tableName))
            {
                // A null holder gives an unpaged query. With a holder, the DAO sets the record
                // count on the same Page instance, so the client gets it back through the holder.
                return dao.getScriptLogList(contractId, period, title,
                    pageHolder != null ? pageHolder.value : null);
            }
            finally
            {
                ServerUtils.closeConnection(con);
            }
        }
        throw new BGIllegalArgumentException();
    }

    @Override
    public List<ContractScript> contractScriptList(int contractId)
    {
        ContractScriptManager contractScriptManager = new ContractScriptManager(getConnection());
        List<ContractScript> list = new ArrayList<>();
        // All scripts are loaded once into a map keyed by id, so each assignment's title is a map
        // lookup. An assignment whose script id is not in the map is returned with no script
        // title.
        Map<Integer, Script> scriptMap = new ScriptManager(getConnection()).getScriptMap();
        contractScriptManager.getContractScriptList(contractId)
            .forEach(e -> {
                ContractScript contractScript = new ContractScript();
                contractScript.setId(e.getId());
                contractScript.setContractId(contractId);
                contractScript.setScriptId(e.getScriptId());
                contractScript.setComment(e.getComment());
                contractScript.setPeriod(e.getPeriod());
                Script script = scriptMap.get(e.getScriptId());
                if (script != null)
                {
                    contractScript.setScript(script.getTitle());
                }
                list.add(contractScript);
            });
        return list;
    }

    @Override
    public ContractScript contractScriptGet(int id)
        throws BGException, BGMessageException
    {
        return new ContractScriptManager(getConnection()).getContractScriptById(id);
    }

    @Override
    public void contractScriptUpdate(ContractScript contractScript)
        throws BGException, BGMessageException
    {
        if (contractScript != null)
        {
            // The period must be non-null here, because its bounds are read without a check.
            Period period = contractScript.getPeriod();
            // An open bound on either side passes. Otherwise the start must not be after the end:
            // from the 10th to the 5th is rejected, while the 5th to the 5th is accepted.
            boolean result = period.getDateFrom() == null || period.getDateTo() == null
                || TimeUtils.dateBeforeOrEq(period.getDateFrom(), period.getDateTo());
            if (!result)
            {
                throw new BGMessageException("Некорректно указан период!");
            }

            // A negative script id or a missing start date skips the update silently, with no
            // error.
            if (contractScript.getScriptId() >= 0 && period.getDateFrom() != null)
            {
                new ContractScriptManager(getConnection()).updateContractScript(contractScript);
            }
        }
    }

    @Override
    public void contractScriptDelete(int id)
        throws BGException, BGMessageException
    {
        new ContractScriptManager(getConnection()).deleteContractScript(id);
    }

    @Override
    @Deprecated
    public List<AdditionalContractAction> additionalContractActionList(int contractId, boolean customer)
        throws BGException, BGMessageException
    {
        return additionalContractActionList(contractId, customer, null);
    }

    @Override
    public List<AdditionalContractAction> additionalContractActionList(int contractId, boolean customer,
                                                                       MapHolder<String, String> params)
        throws BGException, BGMessageException
    {
        if (customer)
        {
            // Customer requests use the web action-list event with the caller's parameters, and a
            // null holder or map becomes an empty map.
            GetAdditionalWebActionListEvent event = new GetAdditionalWebActionListEvent(contractId, null);
            event.setParams(new ParameterMap.DefaultParameterMap(
                params != null && params.getMap() != null ? params.getMap() : Collections.emptyMap()));
            EventProcessor.getInstance().request(event);
            // The event's list is copied into a new ArrayList before it is returned.
            return new ArrayList<>(event.getActionList());
        }
        else
        {
            // Operator requests use the operator action-list event, keyed by the userId field
            // inherited from AbstractService, and pass no parameters.
            GetAdditionalActionListEvent event = new GetAdditionalActionListEvent(userId, contractId);
            event = EventProcessor.getInstance().request(event);
            return new ArrayList<>(event.getActionList());
        }
    }

    @Override
    public AdditionalContractActionResult additionalContractActionInvoke(int contractId, int actionId, boolean customer,
                                                                         MapHolder<String, String> params)
        throws BGException, BGMessageException
    {
        // Both ids must be positive, otherwise BGIllegalArgumentException is thrown before any
        // event is sent.
        if (contractId > 0 && actionId > 0)
        {
            if (customer)
            {
                GetAdditionalWebActionListEvent event = new GetAdditionalWebActionListEvent(contractId, null);
                event.setParams(new ParameterMap.DefaultParameterMap(
                    params != null && params.getMap() != null ? params.getMap() : Collections.emptyMap()));
                event = EventProcessor.getInstance().request(event);
                // Permission is checked by building the same action list that
                // additionalContractActionList returns, so only actions offered to this caller can
                // be run.
                if (event.actionAllowed(actionId))
                {
                    AdditionalActionEvent eventAction = new AdditionalActionEvent(contractId, actionId, userId);

                    // In the customer branch the action event receives the same parameters as the
                    // list event. The operator branch below sets none.
                    eventAction.setParams(new ParameterMap.DefaultParameterMap(
            	       params != null && params.getMap() != null ? params.getMap() : Collections.emptyMap()));
                    
                    eventAction = EventProcessor.getInstance().request(eventAction);
                    AdditionalContractActionResult result = new AdditionalContractActionResult();
                    // Only the report produced by the action handler is passed back to the client.
                    result.setReport(eventAction.getReport());

                    return result;
                }
                else
                {
                    throw new BGMessageException(
                        "Действие не разрешено!", "additionalContractAction.notAllowed");
                }
            }
            else
            {
                GetAdditionalActionListEvent event = new GetAdditionalActionListEvent(userId, contractId);
                event = EventProcessor.getInstance().request(event);
                // The operator's action list is rebuilt for this user and contract, and an id not
                // in it is refused with a message key.
                if (event.actionAllowed(actionId))
                {
                    AdditionalActionEvent eventAction = new AdditionalActionEvent(contractId, actionId, userId);

                    eventAction = EventProcessor.getInstance().request(eventAction);
                    AdditionalContractActionResult result = new AdditionalContractActionResult();
                    result.setReport(eventAction.getReport());

                    return result;
                }
                else
                {
                    throw new BGMessageException(
                        "Действие не разрешено!", "additionalContractAction.notAllowed");
                }
            }
        }
        else
        {
            throw new BGIllegalArgumentException();
        }
   }
}
