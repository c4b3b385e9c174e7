/*
 * Scheduled task that reads contract periods through ContractPeriodDao, using the task setting
 * "period" with 900 as default, and publishes a ContractPeriodCloseEvent for each period whose
 * sent-close-event flag call returns true. Any exception ends the run, is logged and is kept in
 * the inherited error field.
 */
package ru.seltevo.bgbilling.kernel.contract.period.server.task;

import java.sql.Connection;

import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.kernel.contract.period.server.bean.ContractPeriodDao;
import ru.seltevo.bgbilling.kernel.contract.period.server.event.ContractPeriodCloseEvent;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;

/**
 * Постановка в очередь события окончания учетного периода.
 */
public class ContractPeriodSentCloseEvent extends TaskBase
{
	@Override
	public String getDescription()
	{
		return defaultDescription + "Генерация событий окончания учетного периода.";
	}

	@Override
	protected boolean initTask()
	{
		return true;
	}

	@Override
	protected void executeTask()
	{
		try(Connection con = setup.getDBConnectionFromPool();
			Connection conSlave = setup.getDBSlaveConnectionFromPool();
			ContractPeriodDao contractPeriodDao = new ContractPeriodDao(con))
		{
			final EventProcessor eventProcessor = EventProcessor.getInstance();
			for(ContractPeriod contractPeriod : contractPeriodDao.getContractPeriodList(taskSetup.getInt("period", 900)))
			{
				// Publishing depends on this call returning true, so a period for which it returns
				// false gets no event from this run.
				if(contractPeriodDao.setSentCloseEventFlag(contractPeriod.getId()))
				{
					eventProcessor.publish(new ContractPeriodCloseEvent(contractPeriod, 0));
				}
			}
		}
		catch(Exception e)
		{
			getLogger().error(e);
			error = e;
		}
	}
}
