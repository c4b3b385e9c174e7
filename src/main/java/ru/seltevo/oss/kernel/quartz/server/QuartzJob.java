/*
 * Runs a task class for Quartz under a fresh server context. It reads the task class, params,
 * module id and setup from the job data map and installs a QuartzContext built from them as the
 * current ServerContext. It then creates the class through its public no-argument constructor and
 * calls it if it is a Callable, and finally restores the previous context.
 */
package ru.seltevo.oss.kernel.quartz.server;

import java.util.Map;
import java.util.concurrent.Callable;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Выполнение запускаемых шедуллером ( @see QuartzScheduler ) заданий.
 * Можно считать "оберткой" которая производит все необходимые подготовительные
 * этапы, а именно, настраивает ServerContext и производит выполнение задания.
 */
public class QuartzJob implements Job {

    @SuppressWarnings("unchecked")
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        ServerContext parentContext = null;
        try {
            // Saved first so the finally block can restore it even when a lookup or the task
            // fails.
            parentContext = (ServerContext) ServerContext.get();
            Class<?> clazz = (Class<?>) context.getJobDetail().getJobDataMap().get("taskClass");
            Map<String, Object> params = (Map<String, Object>) context.getJobDetail().getJobDataMap().get("params");
            int moduleId = context.getJobDetail().getJobDataMap().getInt("moduleId");

            Setup setup = (Setup) context.getJobDetail().getJobDataMap().get("setup");
            QuartzContext quartzContext = new QuartzContext(setup, moduleId);
            quartzContext.setParams(params);
            ServerContext.set(quartzContext);

            // An instance that is not a Callable is created and dropped without being run.
            // Reflection failures and task exceptions are wrapped in JobExecutionException.
            if (clazz.getConstructor().newInstance() instanceof Callable<?> task) {
                task.call();
            }
        } catch (Exception e) {
            throw new JobExecutionException(e);
        } finally {
            // Restoring in finally means the thread does not keep this job's context after the job
            // ends.
            ServerContext.set(parentContext);
        }
    }
}
