/*
 * Web service that searches, reads, saves and deletes contract periods, opening a
 * ContractPeriodDao on the service connection for each call. Saves publish update events, and
 * deletes that remove a row publish delete events. When the close-job setting is on, saves and
 * deletes also cancel and schedule ContractPeriodCloseEventJob runs to match the period's end date
 * and close-event flag. The job id is stored on the period so that a later call can cancel it.
 */
package ru.seltevo.bgbilling.kernel.contract.period.server.service;

import jakarta.jws.WebService;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.kernel.contract.period.common.service.ContractPeriodService;
import ru.seltevo.bgbilling.kernel.contract.period.server.bean.ContractPeriodCloseEventJob;
import ru.seltevo.bgbilling.kernel.contract.period.server.bean.ContractPeriodDao;
import ru.seltevo.bgbilling.kernel.contract.period.server.event.ContractPeriodDeleteEvent;
import ru.seltevo.bgbilling.kernel.contract.period.server.event.ContractPeriodUpdateEvent;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.job.server.JobScheduler;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.period.common.service.ContractPeriodService")
public class ContractPeriodServiceImpl
        extends AbstractService
        implements ContractPeriodService
{
    /**
     * This setting is read on each save and delete and defaults to off.
     */
    private static final String KEY_CLOSE_JOB_ENABLE = "contract.period.job.close.event.enable";

    private Setup setup = Setup.getSetup();

    @Override
    public SearchResult<ContractPeriod> contractPeriodSearch(int contractId, String[] sort, Page page)
            throws BGException, BGMessageException
    {
        // Sort and page are set on the result first. The DAO then fills the list and, when a page
        // was given, its record count.
        SearchResult<ContractPeriod> searchResult = new SearchResult<>();
        searchResult.setSort(sort);
        searchResult.setPage(page);
        try (ContractPeriodDao contractPeriodDao = new ContractPeriodDao(getConnection())) {
            contractPeriodDao.searchContractPeriod(searchResult, contractId);
        }
        return searchResult;
    }

    @Override
    public ContractPeriod contractPeriodGet(int id)
            throws BGException, BGMessageException
    {
        try (ContractPeriodDao contractPeriodDao = new ContractPeriodDao(getConnection())) {
            return contractPeriodDao.get(id);
        }
    }

    @Override
    public ContractPeriod contractPeriodUpdate(ContractPeriod contractPeriod)
            throws BGException, BGMessageException
    {
        Objects.requireNonNull(contractPeriod);
        try (ContractPeriodDao contractPeriodDao = new ContractPeriodDao(getConnection())) {

            // The stored state is read before the write so the event and the job checks can
            // compare old with new. For an insert there is nothing to read, so it stays null.
            ContractPeriod oldContractPeriod = contractPeriod.getId() < 1 ? null : contractPeriodDao.get(contractPeriod.getId());
            contractPeriod.setUserId(userId);
            // For an insert this assigns the new id, which the job parameter below relies on.
            contractPeriodDao.update(contractPeriod);
            EventProcessor.getInstance().publish(new ContractPeriodUpdateEvent(oldContractPeriod, contractPeriod, contractPeriod.getContractId(), userId));

            if(setup.getBoolean(KEY_CLOSE_JOB_ENABLE, false)) {
                LocalDateTime oldTo = oldContractPeriod == null ? null : oldContractPeriod.getPeriod().getLocalDateTimeTo();
                LocalDateTime newTo = contractPeriod.getPeriod().getLocalDateTimeTo();

                // This is true only when the end date is set, cleared or moved compared with the
                // old state.
                boolean dateToChange = oldTo == null ? newTo != null : (
                            newTo == null || !oldTo.isEqual(newTo));

                // An existing job is cancelled when close events are now off or the end date
                // changed, because its trigger time no longer matches.
                if(!contractPeriod.isGenerateCloseEvent()
                        || dateToChange) {
                    long jobId = oldContractPeriod == null ? 0 : oldContractPeriod.getJobId();
                    if(jobId > 0) {
                        JobScheduler.getInstance("contract_period", 0).cancel(jobId);
                    }
                }
                // A job is scheduled only when close events are on, an end date exists, and the
                // end moved, the period is new or the flag was off before. Re-saving a period with
                // the same end and the flag already on neither cancels nor schedules a job.
                if( contractPeriod.isGenerateCloseEvent() && newTo != null
                        && (dateToChange || oldContractPeriod == null || !oldContractPeriod.isGenerateCloseEvent())) {
                    Map<String, String> params = new HashMap<>();
                    params.put(ContractPeriodCloseEventJob.PARAM_CONTRACT_PERIOD_ID
                            , String.valueOf(contractPeriod.getId()));
                    long jobId = JobScheduler.getInstance("contract_period", 0)
                            .schedule(ContractPeriodCloseEventJob.class,
                                    new ParameterMap.DefaultParameterMap(params),
                                    contractPeriod.getPeriod().getDateTo());
                    // A second write stores the job id so a later save or delete can cancel this
                    // job.
                    contractPeriod.setJobId(jobId);
                    contractPeriodDao.update(contractPeriod);
                }
            }
        }
        return contractPeriod;
    }

    @Override
    public boolean contractPeriodDelete(int id)
            throws BGException, BGMessageException
    {
        try (ContractPeriodDao contractPeriodDao = new ContractPeriodDao(getConnection())) {
            ContractPeriod oldContractPeriod = contractPeriodDao.get(id);
            // The job is cancelled before the row is deleted, while its id can still be read.
            if(setup.getBoolean(KEY_CLOSE_JOB_ENABLE, false) && oldContractPeriod != null) {
                long jobId = oldContractPeriod.getJobId();

                if(jobId > 0) {
                    JobScheduler.getInstance("contract_period", 0).cancel(jobId);
                }
            }
            // The delete event is published only when a row was actually removed.
            boolean result = contractPeriodDao.delete(id) > 0;
            if(result) {
                EventProcessor.getInstance().publish(new ContractPeriodDeleteEvent(oldContractPeriod, userId));
            }
            return result;
        }
    }
}
