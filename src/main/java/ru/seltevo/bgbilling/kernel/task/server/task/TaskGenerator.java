/*
 * Schedules loading and processing work by writing rows to the task_load and task_proccess tables.
 * Each row is keyed by a timestamp truncated to the hour and by a source id. The scheduled run
 * takes the operating time minus one hour and adds a task_load row for each source whose date
 * range covers that day. Public methods add or delete rows for a date and a list of hour strings,
 * either for one source or for every source with a given mid. All of them use prepared statements
 * that createPreparedStatements must build first, either through the connection constructor or
 * through executeTask.
 */
package ru.seltevo.bgbilling.kernel.task.server.task;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class TaskGenerator
	extends TaskBase
{
	/**
	 * Value written to the count column of each task_load row inserted here.
	 */
	private final static int COUNT = 3;

	/**
	 * Action codes for loadTask, loadTaskAll and processTask; any other value makes their hour
	 * loops do nothing.
	 */
	public final static int ACTION_ADD = 0;
	public final static int ACTION_DEL = 1;

	/**
	 * Bound to the connection last passed to createPreparedStatements, and replaced each time it
	 * runs.
	 */
	private PreparedStatement psSelectSourceList = null;
	private PreparedStatement psSelectSourceListMid = null;
	private PreparedStatement psInsertTaskLoad = null;
	private PreparedStatement psInsertTaskProccess = null;
	private PreparedStatement psDeleteTaskProccess = null;
	private PreparedStatement psDeleteTaskLoad = null;
	/**
	 * Set by initTask and read when statements are built, so it affects only statements created
	 * after initTask.
	 */
	private boolean  generateForAll = false;

	public TaskGenerator()
	{
	}

	/**
	 * If building a statement fails, the exception is printed and the statements not yet built
	 * stay null.
	 */
	public TaskGenerator(Connection con)
	{
		try
		{
			createPreparedStatements(con);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getDescription() {
		return defaultDescription + "Задача загрузки логов с источников. Генерировать для всех: "+generateForAll+".";
	}

	@Override
	protected void executeTask()
	{
		// The pooled connection is closed in finally, so statements built in this run can be used
		// only until the run ends.
		Connection con = setup.getDBConnectionFromPool();

		try
		{
			createPreparedStatements(con);

			Calendar time = getOperatingTime();

			// generate for the previous hour
			time.add(Calendar.HOUR_OF_DAY, -1);

			// The one-argument overload selects the sources active on that day and inserts one
			// load row per source.
			loadTaskAdd(time);
		}
		catch (Exception e)
		{
			getLogger().error(e.getMessage(), e);
		}
		finally
		{
			ServerUtils.closeConnection(con);
		}
	}

	private void createPreparedStatements(Connection con) throws SQLException
	{
		// Sources are matched by day only. A source whose date1 and date2 are both null matches
		// any date.
		String query = "SELECT id FROM source WHERE ( isNull(date1) or date1<=? ) AND ( isNull(date2) or date2>=? ) ";

		// Unless generateForAll is set, only source types 1 and 2 are selected.
		if (generateForAll == false)
			query += "AND source_type IN ( 1, 2 )";

		psSelectSourceList = con.prepareStatement(query);

		// The mid variant has no source_type filter and is not affected by generateForAll.
		query = "SELECT id FROM source WHERE ( isNull(date1) or date1<=? ) AND ( isNull(date2) or date2>=? ) and mid=?";
		psSelectSourceListMid = con.prepareStatement(query);



		query = "INSERT INTO task_load ( dt, param, count ) VALUES ( ?, ?, ? )";
		psInsertTaskLoad = con.prepareStatement(query);

		query = "INSERT INTO task_proccess ( mid, dt, param ) VALUES ( ?, ?, ? )";

		psInsertTaskProccess = con.prepareStatement(query);
		query = "DELETE FROM task_proccess WHERE mid=? AND dt=? AND param=?";
		psDeleteTaskProccess = con.prepareStatement(query);

		query = "DELETE FROM task_load WHERE dt=? AND param=?";

		psDeleteTaskLoad = con.prepareStatement(query);
	}

	/**
	 * Each hour string that parses to 0–23 sets the hour on a calendar built from date, then adds
	 * or deletes the task_load row for sourceID. For example, ["3", "25"] leads to a single call
	 * with hour 3, because entries outside the range, including the fallback -1, are skipped.
	 */
	public void loadTask(int action, Date date, int sourceID, List<String> hourss)
	{
		if ((date != null) && (hourss != null))
		{
			Calendar c = new GregorianCalendar();
			c.setTime(date);

			for (int h = 0; h < hourss.size(); h++)
			{
				String value = hourss.get(h);
				int hh = Utils.parseInt(value, -1);
				if (hh > -1 && hh < 24)
				{
					// The same calendar is reused for every hour; only HOUR_OF_DAY changes, and
					// the callees strip minutes and seconds.
					c.set(Calendar.HOUR_OF_DAY, hh);
					switch (action)
					{
						case ACTION_ADD:
							loadTaskAdd(c, sourceID);
							break;
						case ACTION_DEL:
							loadTaskDelete(c,  sourceID);
							break;
					}
				}
			}
		}
	}

	public void loadTaskAll(int action, Date date, int mid, List<String> hours)
	{
		if ((date != null) && (hours != null))
		{
			Calendar c = new GregorianCalendar();
			c.setTime(date);

			for (int h = 0; h < hours.size(); h++)
			{
				// This value is trimmed, unlike in loadTask, so " 7" is accepted here.
				String value = hours.get(h).trim();
				int hh = Utils.parseInt(value, -1);
				if (hh > -1 && hh < 24)
				{
					c.set(Calendar.HOUR_OF_DAY, hh);
					switch (action)
					{
						case ACTION_ADD:
							loadTaskAllAdd(c, mid);
							break;
						case ACTION_DEL:
							loadTaskAllDelete(c, mid);
							break;
					}
				}
			}
		}
	}

	private void loadTaskAdd(Calendar date)
	{
		if (date != null)
		{
			// java.sql.Date is bound, so the source query compares only the calendar day.
			java.sql.Date d = new java.sql.Date(date.getTime().getTime());

			try
			{
				psSelectSourceList.setDate(1, d);
				psSelectSourceList.setDate(2, d);
				try (ResultSet rs = psSelectSourceList.executeQuery())
				{
					while (rs.next())
					{
						loadTaskAdd(date, rs.getInt(1));
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void loadTaskAdd(Calendar date, int source_id)
	{
		if (date != null)
		{
			try
			{
				// Truncates to the hour on a copy, so 14:37:12.500 becomes 14:00:00.000 and the
				// caller's calendar is left unchanged.
				date = clearMinSecMillisec(date);
				Timestamp time = new Timestamp(date.getTime().getTime());

				psInsertTaskLoad.setTimestamp(1, time);
				psInsertTaskLoad.setInt(2, source_id);
				psInsertTaskLoad.setInt(3, COUNT);
				psInsertTaskLoad.executeUpdate();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void loadTaskAllAdd(Calendar date, int mid)
	{
		if (date != null)
		{
			try
			{
				// Taken before truncation; only the day matters for the source query.
				java.sql.Date d = new java.sql.Date(date.getTime().getTime());
				date = clearMinSecMillisec(date);
				Timestamp time = new Timestamp(date.getTime().getTime());

				// The timestamp and count are bound once; only the source id in parameter 2
				// changes for each selected source.
				psInsertTaskLoad.setTimestamp(1, time);
				psInsertTaskLoad.setInt(3, COUNT);

				psSelectSourceListMid.setDate(1, d);
				psSelectSourceListMid.setDate(2, d);
				psSelectSourceListMid.setInt(3, mid);
				ResultSet rs = psSelectSourceListMid.executeQuery();

				while (rs.next())
				{
					psInsertTaskLoad.setInt(2, rs.getInt(1));
					psInsertTaskLoad.executeUpdate();
				}

				rs.close();

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Clones the calendar so the loop calendar shared by callers keeps its fields. The cleared
	 * fields read as zero when the time is next computed.
	 */
	private Calendar clearMinSecMillisec(Calendar time)
	{
		Calendar dateHH = (Calendar)time.clone();
		dateHH.clear(Calendar.MILLISECOND);
		dateHH.clear(Calendar.SECOND);
		dateHH.clear(Calendar.MINUTE);
		return dateHH;
	}

	/**
	 * Adds or deletes one task_proccess row for the given mid and sourceId at each valid hour in
	 * the list.
	 */
	public void processTask(int action, Date date, int mid, int sourceId, List<String> hours)
	{
		if ((date != null) && (hours != null))
		{
			Calendar c = new GregorianCalendar();
			c.setTime(date);

			for (int h = 0; h < hours.size(); h++)
			{
				String value = hours.get(h).trim();
				int hh = Utils.parseInt(value, -1);
				if (hh > -1 && hh < 24)
				{
					c.set(Calendar.HOUR_OF_DAY, hh);
					switch (action)
					{
						case ACTION_ADD:
							processTaskAdd(c, mid, sourceId);
							break;
						case ACTION_DEL:
							processTaskDelete(c, mid, sourceId);
							break;
					}
				}
			}
		}
	}

	/**
	 * Without a sourceId, each valid hour fans out to every source with this mid that is active on
	 * the day.
	 */
	public void processTask(int action, Date date, int mid, List<String> hours)
	{
		if ((date != null) && (hours != null))
		{
			Calendar c = new GregorianCalendar();
			c.setTime(date);

			for (int h = 0; h < hours.size(); h++)
			{
				String value = hours.get(h).trim();
				int hh = Utils.parseInt(value, -1);
				if (hh > -1 && hh < 24)
				{
					c.set(Calendar.HOUR_OF_DAY, hh);
					switch (action)
					{
						case ACTION_ADD:
							processTaskAdd(c, mid);
							break;
						case ACTION_DEL:
							processTaskDelete(c, mid);
							break;
					}
				}
			}
		}
	}

	/**
	 * Each selected source id is passed to the three-argument overload, which does the truncation
	 * and the insert.
	 */
	public void processTaskAdd(Calendar date, int mid)
	{
		if (date != null)
		{
			try
			{
				java.sql.Date d = new java.sql.Date(date.getTime().getTime());

				psSelectSourceListMid.setDate(1, d);
				psSelectSourceListMid.setDate(2, d);
				psSelectSourceListMid.setInt(3, mid);

				ResultSet rs = psSelectSourceListMid.executeQuery();

				while (rs.next())
					processTaskAdd(date, mid, rs.getInt(1));

				rs.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * param is written to the param column; callers here pass a source id.
	 */
	public void processTaskAdd(Calendar date, int mid, int param)
	{
		if (date != null)
		{
			try
			{
				date = clearMinSecMillisec(date);
				psInsertTaskProccess.setInt(1, mid);
				psInsertTaskProccess.setTimestamp(2, new Timestamp(date.getTime().getTime()));
				psInsertTaskProccess.setInt(3, param);
				psInsertTaskProccess.executeUpdate();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors processTaskAdd: deletes the task_proccess row for each source of the mid that is
	 * active on that day.
	 */
	public void processTaskDelete(Calendar date, int mid)
	{
		if (date != null)
		{
			try
			{
				java.sql.Date d = new java.sql.Date(date.getTime().getTime());
				psSelectSourceListMid.setDate(1, d);
				psSelectSourceListMid.setDate(2, d);
				psSelectSourceListMid.setInt(3, mid);
				ResultSet rs = psSelectSourceListMid.executeQuery();
				while (rs.next())
					processTaskDelete(date, mid, rs.getInt(1));

				rs.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void processTaskDelete(Calendar date, int mid, int param)
	{
		if (date != null)
		{
			try
			{
				date = clearMinSecMillisec(date);
				Timestamp time = new Timestamp(date.getTime().getTime());
				psDeleteTaskProccess.setInt(1, mid);
				psDeleteTaskProccess.setTimestamp(2, time);
				psDeleteTaskProccess.setInt(3, param);
				psDeleteTaskProccess.executeUpdate();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the task_load rows at that hour for every source with this mid whose date range
	 * covers the day; the timestamp is bound once before the loop.
	 */
	public void loadTaskAllDelete(Calendar date, int mid)
	{
		if (date != null)
		{
			try
			{
				java.sql.Date d = new java.sql.Date(date.getTime().getTime());
				date = clearMinSecMillisec(date);

				Timestamp time = new Timestamp(date.getTime().getTime());
				psDeleteTaskLoad.setTimestamp(1, time);

				psSelectSourceListMid.setDate(1, d);
				psSelectSourceListMid.setDate(2, d);
				psSelectSourceListMid.setInt(3, mid);

				ResultSet rs = psSelectSourceListMid.executeQuery();
				while (rs.next())
				{
					psDeleteTaskLoad.setInt(2, rs.getInt(1));
					psDeleteTaskLoad.executeUpdate();
				}

				rs.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the task_load row for one source at the hour of date, truncated so it matches the dt
	 * written by loadTaskAdd.
	 */
	public void loadTaskDelete(Calendar date, int source_id)
	{
		if (date != null)
		{
			try
			{
				date = clearMinSecMillisec(date);

				Timestamp time = new Timestamp(date.getTime().getTime());
				psDeleteTaskLoad.setTimestamp(1, time);
				psDeleteTaskLoad.setInt(2, source_id);
				psDeleteTaskLoad.executeUpdate();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}



	/**
	 * A positive generate.for.all setting drops the source type filter; when the key is missing,
	 * the default -1 keeps the filter. The method always returns true.
	 */
	@Override
	protected boolean initTask() {
		generateForAll = taskSetup.getInt("generate.for.all", -1)>0;
		return true;
	}
}
