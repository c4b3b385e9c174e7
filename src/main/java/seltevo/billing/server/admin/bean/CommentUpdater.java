/*
 * Background task that regenerates the stored comment of every contract using the given comment
 * pattern. It borrows a pooled connection from the inherited setup and returns it in the finally
 * block on every path.
 */
package seltevo.billing.server.admin.bean;

import seltevo.billing.server.contract.bean.CommentPatternManager;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.bgbilling.kernel.task.server.bean.RunTask;
import ru.seltevo.bgbilling.server.util.ServerUtils;

public class CommentUpdater
	extends RunTask
{
	private int patid;

	public CommentUpdater(int patid)
	{
		super();
		this.patid = patid;
	}

	@Override
	public String getDescription()
	{
		return "Задача обновления комментариев, соответствующих измененному шаблону комментария. Код шаблона комментария: "+patid;
	}

	@Override
	public void executeTask()
	{
		Connection con = setup.getDBConnectionFromPool();
		try
		{
			// A pattern id of zero or below ends the task at once, and finally still returns the
			// connection.
			if (patid <= 0) return;

			CommentPatternManager manager = new CommentPatternManager(con);
			List<Integer> cids = manager.getCidsByPatternId(patid);

			for (Integer cid : cids)
				manager.updateContractComment(cid);
				
			return;
		}
		catch (Exception ex)
		{
			// Failures are logged, not rethrown. Contracts updated before the error keep their new
			// comments.
			getLogger().error(ex.getMessage(),ex);
			return;
		}
		finally
		{
			ServerUtils.closeConnection(con);
		}
	}
}
