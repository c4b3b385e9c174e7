/*
 * Runs as a scheduled job that publishes the close event for one contract period. It waits until
 * the job's trigger time, loads the period named by the job parameter, and publishes a
 * ContractPeriodCloseEvent with user id 0 only if the DAO can switch that period's close-event
 * state from pending to sent.
 */
package ru.seltevo.bgbilling.kernel.contract.period.server.bean;

import java.sql.Connection;
import java.util.concurrent.Callable;

import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.kernel.contract.period.server.event.ContractPeriodCloseEvent;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.oss.kernel.job.server.JobContext;

public class ContractPeriodCloseEventJob
    implements Callable<Object>
{
    public static final String PARAM_CONTRACT_PERIOD_ID = "contractPeriodId";

    @Override
    public Object call()
        throws Exception
    {
        JobContext context = JobContext.get();
        Connection con = context.getConnection();
        ParameterMap params = context.getJobParams();

        // Each pass sleeps for half the time that is left. With 8000 ms left it sleeps 4000, then
        // 2000, then 1000 and so on, until the trigger time has passed.
        while(context.getJobTriggerTime().getTime() > System.currentTimeMillis()) {
            Thread.sleep((context.getJobTriggerTime().getTime() - System.currentTimeMillis()) / 2);
        }

        ContractPeriod contractPeriod = null;

        // A job without the parameter gets -1. The loaded period, or null, is returned whether or
        // not an event was published.
        int contractPeriodId = params.getInt(PARAM_CONTRACT_PERIOD_ID, -1);
        try (ContractPeriodDao contractPeriodDao = new ContractPeriodDao(con)) {
            contractPeriod = contractPeriodDao.get(contractPeriodId);
            if(contractPeriod != null && contractPeriodDao.setSentCloseEventFlag(contractPeriod.getId())) {
                EventProcessor.getInstance().publish(new ContractPeriodCloseEvent(contractPeriod, 0));
            }
        }
        return contractPeriod;
    }
}
