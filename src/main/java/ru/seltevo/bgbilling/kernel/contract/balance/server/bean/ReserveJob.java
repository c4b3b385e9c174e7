/*
 * Runs when a reserve's end date arrives and closes that reserve through ReserveService. The
 * reserve id comes from the job's "reserveId" parameter.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.util.concurrent.Callable;

import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.job.server.JobContext;

/**
 * Джоба на закрытие заблоченной суммы по окончанию времени резерва
 */
public class ReserveJob implements Callable<Object> {
    public ReserveJob() {
    }

    @Override
    public Object call() throws Exception {
        JobContext context = JobContext.get();
        ParameterMap map = context.getJobParams();

        // A missing or unparsable id becomes -1, so the job then does nothing.
        int reserveId = Utils.parseInt(map.get("reserveId"), -1);
        if (reserveId > 0) {
            ReserveService service = context.newService(ReserveService.class, 0);
            service.closeReserve(reserveId);
        }
        return null;
    }
}
