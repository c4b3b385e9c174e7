/*
 * Server context for job threads that also carries the current run's trigger time and its
 * parameters, both as the raw string and as a parsed map.
 */
package ru.seltevo.oss.kernel.job.server;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.sql.ConnectionSet;

public class JobContext
	extends ServerContext
{
	/**
	 * This class has no setters, so these package-private fields stay null until code in this
	 * package fills them.
	 */
	Date jobTriggerTime;
	String jobParamsString;
	ParameterMap jobParams;

	protected JobContext(ServerContext parent) {
		super(parent);
	}

	protected JobContext(Setup setup) {
		super(setup, 0, 0);
	}

	protected JobContext(Setup setup, int moduleId) {
		super(setup, moduleId, 0);
	}

	protected JobContext(Setup setup, ConnectionSet connectionSet) {
		super(setup, connectionSet, 0, 0);
	}

	public Date getJobTriggerTime() {
		return jobTriggerTime;
	}

	public String getJobParamsString() {
		return this.jobParamsString;
	}

	public ParameterMap getJobParams() {
		return this.jobParams;
	}

}
