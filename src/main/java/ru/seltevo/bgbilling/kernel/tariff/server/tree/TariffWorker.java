/*
 * The task's runImpl is empty, so running it does nothing.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.common.worker.WorkerTask;

public class TariffWorker extends WorkerTask<ThreadContext>
{
    @Override
    public void runImpl()
    {
    }
}
