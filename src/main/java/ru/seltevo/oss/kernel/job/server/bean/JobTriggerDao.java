/*
 * The constructor ignores its scheduler argument, and insertTrigger returns 0 without using its
 * arguments.
 */
package ru.seltevo.oss.kernel.job.server.bean;

import java.sql.Connection;

import ru.seltevo.oss.kernel.job.server.JobScheduler;

public class JobTriggerDao {

    public JobTriggerDao( JobScheduler kernelScheduler) {
    }

    public static long insertTrigger(JobScheduler jobScheduler, Connection con) {

        return 0;
    }
}
