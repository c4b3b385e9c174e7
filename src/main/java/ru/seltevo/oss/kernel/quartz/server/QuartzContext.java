package ru.seltevo.oss.kernel.quartz.server;

import java.util.Map;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * The context of a task run by the Quartz scheduler (see QuartzJob): a server context of the task's
 * module with the parameters of the job.
 */
public class QuartzContext
	extends ServerContext
{
	/**
	 * Null until setParams is called; the constructor sets no parameters.
	 */
	private Map<String, Object> params;

	public QuartzContext(Setup setup, int moduleId)
	{
		super(setup, moduleId, 0);
	}

	public Map<String, Object> getParams()
	{
		return params;
	}

	public void setParams(Map<String, Object> params)
	{
		this.params = params;
	}
}
