/*
 * Keeps scheduled jobs and their triggers in two database tables per store and mirrors the
 * triggers that are due soon as in-memory runtime objects. The constructor creates missing tables,
 * runs the history move once and then repeats it every ten minutes on the scheduler's executor.
 * load() rebuilds the runtime maps from the database, while schedule() and cancel() write rows
 * and, after commit, register new runtimes. fire() is called per trigger inside a server context:
 * it locks the trigger row, lets the trigger run and stores its next fire time. load() and the
 * history move hold the write lock; scheduling and cancelling share the read lock, so they can
 * overlap each other but never a reload.
 */
package ru.seltevo.oss.kernel.job.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.Commitable;
import ru.seltevo.oss.kernel.job.common.bean.Job;
import ru.seltevo.oss.kernel.job.common.bean.JobTrigger;

public class JobStore implements Runnable {
	private static final Logger logger = LogManager.getLogger();

	private final JobScheduler jobScheduler;
	/**
	 * The store name and module id both feed into every table name this class builds.
	 */
	final String name;
	final int moduleId;

	private final String jobTableName;
	private final String jobTriggerTableName;
	private final DefaultServerSetup setup;
	/**
	 * Taken by schedule(), cancel() and deferred commits; the matching write lock is held by
	 * init(), run() and load().
	 */
	private final Lock readLock;
	private final Lock writeLock;
	/**
	 * Runtimes keyed by database row id; load() adds, updates and drops entries so they match the
	 * rows it selects.
	 */
	private final ConcurrentMap<Long, JobRuntime> jobMap = new ConcurrentHashMap<>();
	private final ConcurrentMap<Long, JobTriggerRuntime> jobTriggerMap = new ConcurrentHashMap<>();

	public JobStore(final DefaultServerSetup setup, final JobScheduler jobScheduler, final String name, final int moduleId) {
		this.jobScheduler = jobScheduler;
		this.setup = setup;
		this.name = name;
		this.moduleId = moduleId;
		// For name "x" and moduleId 3 this gives "x_job_3" and "x_job_trigger_3"; a moduleId of 0
		// or below drops the suffix, giving "x_job".
		jobTableName = name + "_job" + (moduleId > 0 ? "_" + moduleId: "");
		jobTriggerTableName = name + "_job_trigger" + (moduleId > 0 ? "_" + moduleId : "");
	
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();
	
		// Tables must exist before run() moves history, so init() comes first.
		init();
		// The first periodic run is ten minutes away, so the direct run() call below does the
		// initial cleanup at once.
		this.jobScheduler.scheduledExecutorService.scheduleWithFixedDelay(this, 10, 10, TimeUnit.MINUTES);
		run();
	}

	/**
	 * Creates the job and trigger tables when absent; any failure is only logged, leaving later
	 * queries to fail on the missing tables.
	 */
	private void init() {
		writeLock.lock();
		try {
			Connection con = setup.getDBConnectionFromPool();
			try {
				if (!ServerUtils.tableExists(con, jobTableName)) {
					Statement stmt = con.createStatement();
					stmt.executeUpdate("CREATE TABLE `" + jobTableName + "` ("
							+ " `id` bigint(20) NOT NULL AUTO_INCREMENT,"
							+ " `group` varchar(255) DEFAULT NULL,"
							+ " `name` varchar(255) DEFAULT NULL,"
							+ " `className` varchar(255) NOT NULL,"
							+ " `persistent` tinyint(4) NOT NULL DEFAULT '0',"
							+ " `concurrent` tinyint(4) NOT NULL DEFAULT '0',"
							+ " `params` text,"
							+ " `version` bigint(20) NOT NULL DEFAULT '1',"
							+ " PRIMARY KEY (`id`),"
							+ " KEY `name` (`group`,`name`)"
							+ ")");
					stmt.close();
				}
				if (!ServerUtils.tableExists(con, jobTriggerTableName)) {
					Statement stmt = con.createStatement();
					stmt.executeUpdate("CREATE TABLE `" + jobTriggerTableName + "` ("
							+ " `id` bigint(20) NOT NULL AUTO_INCREMENT,"
							+ " `jobId` bigint(20) NOT NULL,"
							+ " `timeFromMillis` bigint(20) NOT NULL,"
							+ " `timeToMillis` bigint(20) NOT NULL,"
							+ " `persistent` tinyint(4) DEFAULT NULL,"
							+ " `type` int(11) NOT NULL,"
							+ " `data` blob,"
							+ " `fireTimePrevMillis` bigint(20) NOT NULL DEFAULT '0',"
							+ " `fireTimeNextMillis` bigint(20) NOT NULL DEFAULT '0',"
							+ " `fireCount` bigint(20) NOT NULL DEFAULT '0',"
							+ " `version` bigint(20) NOT NULL DEFAULT '0',"
							+ " PRIMARY KEY (`id`,`jobId`),"
							+ " KEY `job` (`jobId`),"
							+ " KEY `time` (`timeFromMillis`,`timeToMillis`)"
							+ ")");
					stmt.close();
				}
			} finally {
				ServerUtils.closeConnection(con);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void run() {
		writeLock.lock();
		try {
			Connection con = setup.getDBConnectionFromPool();
			try {
				con.setAutoCommit(false);
				moveHistory(con);
			} finally {
				ServerUtils.closeConnection(con);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Moves finished triggers, joined with their job, into this month's log table, deletes them,
	 * then deletes jobs that have no trigger left, all in one transaction committed at the end.
	 */
	private void moveHistory(Connection con) throws SQLException {
		Date date = new Date();
		// The log table name depends on the current date, so each month gets its own table,
		// created on the first run that month.
		String jobLogTableName = ServerUtils.getMonthTableName(name + "_job_log" + (moduleId > 0 ? "_" + moduleId : ""), date);
		
		if (!ServerUtils.tableExists(con, jobLogTableName)) {
			Statement stmt = con.createStatement();
			stmt.executeUpdate(" CREATE TABLE `" + jobLogTableName + "` ("
					+ " `id` bigint(20) NOT NULL AUTO_INCREMENT,"
					+ " `jobId` bigint(20) NOT NULL,"
					+ " `group` varchar(255) DEFAULT NULL,"
					+ " `name` varchar(255) DEFAULT NULL,"
					+ " `className` varchar(255) NOT NULL,"
					+ " `concurrent` tinyint(4) NOT NULL,"
					+ " `params` text,"
					+ " `jobTriggerId` bigint(20) NOT NULL,"
					+ " `timeFromMillis` bigint(20) NOT NULL,"
					+ " `timeToMillis` bigint(20) NOT NULL,"
					+ " `persistent` tinyint(4) NOT NULL,"
					+ " `type` tinyint(4) NOT NULL,"
					+ " `data` blob,"
					+ " `fireTimePrevMillis` bigint(20) NOT NULL,"
					+ " `fireTimeNextMillis` bigint(20) NOT NULL,"
					+ " `fireCount` bigint(20) NOT NULL,"
					+ " PRIMARY KEY (`id`),"
					+ " KEY `job` (`jobId`),"
					+ " KEY `trigger` (`jobTriggerId`),"
					+ " KEY `jobName` (`group`,`name`)"
					+ ")");
			stmt.close();
		}

		PreparedStatement insertPS = con.prepareStatement(
				"INSERT INTO " + jobLogTableName + " (jobId, `group`, `name`, className, concurrent, params, jobTriggerId, timeFromMillis, timeToMillis, persistent, type, data, fireTimePrevMillis, fireTimeNextMillis, fireCount)"
					+ " SELECT job.id, job.`group`, job.`name`, job.className, job.concurrent, job.params, trggr.id, trggr.timeFromMillis, trggr.timeToMillis, trggr.persistent, trggr.type, trggr.data, trggr.fireTimePrevMillis, trggr.fireTimeNextMillis, trggr.fireCount"
					+ " FROM `" + jobTriggerTableName + "` as trggr LEFT JOIN `" + jobTableName + "` as job ON trggr.jobId=job.id"
					+ " WHERE trggr.id=?");
		PreparedStatement deletePS = con.prepareStatement("DELETE FROM `" + jobTriggerTableName + "` WHERE id=?");
		// An open-ended trigger (timeToMillis 0) is never moved. A persistent trigger with
		// timeToMillis 1000 moves once it has fired at 1000 or later; a non-persistent one with
		// timeToMillis 1000 moves as soon as now passes 1000, fired or not.
		PreparedStatement ps = con.prepareStatement("SELECT id FROM `" + jobTriggerTableName + "`"
				+ " WHERE timeToMillis!=0 AND ((persistent>0 AND timeToMillis<=fireTimePrevMillis) OR (persistent=0 AND timeToMillis<?))"
				+ " FOR UPDATE");
		ps.setLong(1, date.getTime());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			long id = rs.getLong(1);

			insertPS.setLong(1, id);
			// The copy must happen before the delete, because the INSERT ... SELECT reads the
			// trigger row that the delete removes.
			insertPS.executeUpdate();
			deletePS.setLong(1, id);
			deletePS.executeUpdate();
		}
		rs.close();
		ps.close();
		insertPS.close();
		deletePS.close();

		// A job is removed only when no trigger row references it any more, so a job keeps its row
		// while at least one trigger is still active.
		ps = con.prepareStatement("DELETE job.* FROM `" + jobTableName + "` as job LEFT JOIN `" + jobTriggerTableName + "` as trggr ON trggr.jobId=job.id WHERE trggr.id IS NULL");
		ps.executeUpdate();
		ps.close();

		con.commit();
	}

	/**
	 * The class is loaded before the map is touched, so a class that cannot be found throws
	 * without creating or changing a runtime. An existing runtime is updated in place, which keeps
	 * references held by its triggers valid.
	 */
	public JobRuntime updateJobRuntime(final Long jobId, final String className, final boolean persistent, final boolean concurrent,
			final ParameterMap params, final String paramsString, final long version) throws Exception {

		JobRuntime jobRuntime = jobMap.get(jobId);
		Class<?> jobClass = loadJobClass(className);
		if (jobRuntime == null) {
			jobRuntime = new JobRuntime(jobScheduler, jobId);
			jobRuntime.setJob(jobClass, persistent, concurrent, params, paramsString, version);
			jobMap.put(jobId, jobRuntime);
		} else {
			jobRuntime.setJob(jobClass, persistent, concurrent, params, paramsString, version);
		}
		return jobRuntime;
	}

	@SuppressWarnings("unchecked")
	private Class<?> loadJobClass(String className) throws Exception {
		Class<?> result = null;
		try {
			result = Class.forName(className);
		} catch (ClassNotFoundException e) {
			result = DynamicClassManager.getInstance().loadClass(className);
		}
		return result;
	}

	/**
	 * The jobRuntime argument is used only when the trigger runtime is created; an existing
	 * trigger runtime keeps its original job runtime and only gets new trigger values.
	 */
	public JobTriggerRuntime updateJobTriggerRuntime(final JobStore jobStore, final JobRuntime jobRuntime, final Long jobTriggerId,
			final long timeFromMillis,
			final long timeToMillis, boolean persistent, final short type, final String data, final long fireTimePrevMillis, final long fireTimeNextMillis, final long fireCount, final long version)
			throws ClassNotFoundException {

		JobTriggerRuntime jobTriggerRuntime = jobTriggerMap.get(jobTriggerId);
		if (jobTriggerRuntime == null) {
			jobTriggerRuntime = new JobTriggerRuntime(jobScheduler, jobStore, jobTriggerId, jobRuntime);
			jobTriggerRuntime.setTrigger(timeFromMillis, timeToMillis, persistent, type, data,
					fireTimePrevMillis, fireTimeNextMillis, fireCount, version);
			jobTriggerMap.put(jobTriggerId, jobTriggerRuntime);
		} else {
			jobTriggerRuntime.setTrigger(timeFromMillis, timeToMillis, persistent, type, data,
					fireTimePrevMillis, fireTimeNextMillis, fireCount, version);
		}
		return jobTriggerRuntime;
	}

	/**
	 * Reloads the runtime maps under the write lock so no schedule() or cancel() can change them
	 * halfway through.
	 */
	public void load() {
		writeLock.lock();
		try {
			Connection con = setup.getDBConnectionFromPool();
			try {
				con.setAutoCommit(false);
				loadImpl(con);
			} finally {
				ServerUtils.closeConnection(con);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Look-ahead window of three days (259,200,000 ms): only triggers starting before now plus
	 * this window are held in memory.
	 */
	private long fetchPeriodMillis() {
		return TimeUnit.DAYS.toMillis(3);
	}

	/**
	 * Selects every job and trigger pair that is due within the window, updates or creates their
	 * runtimes, then cancels and drops runtimes whose rows were not selected.
	 */
	private void loadImpl(Connection con)
			throws SQLException, ClassNotFoundException {

		Set<Long> existsJobIds = new HashSet<>();
		Set<Long> existsTriggerIds = new HashSet<>();

		long millis = System.currentTimeMillis();
		// With now = T, a trigger whose timeFromMillis is T + 4 days is skipped until a later
		// load. A trigger with an end time is kept only while it has not yet fired at its end, and
		// only if the job or trigger is persistent or the end is still ahead.
		PreparedStatement ps = con.prepareStatement("SELECT job.id, job.className, job.persistent, job.concurrent, job.params, job.version,"
				+ " trggr.id, trggr.timeFromMillis, trggr.timeToMillis, trggr.persistent, trggr.type, trggr.data, trggr.fireTimePrevMillis, trggr.fireTimeNextMillis, trggr.fireCount, trggr.version"
				+ " FROM `" + jobTableName + "` as job"
				+ " LEFT JOIN `" + jobTriggerTableName + "` as trggr ON trggr.jobId=job.id"
				+ " WHERE (trggr.timeFromMillis=0 OR trggr.timeFromMillis<?)"
				+ " AND (trggr.timeToMillis=0 OR ((job.persistent>0 OR trggr.persistent>0 OR trggr.timeToMillis>?) AND trggr.timeToMillis>trggr.fireTimePrevMillis))");

		ps.setLong(1, millis + fetchPeriodMillis());
		ps.setLong(2, millis);

		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			try {
				// Each row is handled in its own try, so one job whose class cannot be loaded is
				// logged and skipped without stopping the rest.
				Long jobId = rs.getLong(1);
				String className = rs.getString(2);
				boolean persistent = rs.getBoolean(3);
				boolean concurrent = rs.getBoolean(4);
				String params = rs.getString(5);
				long version = rs.getLong(6);
				JobRuntime jobRuntime = updateJobRuntime(jobId, className, persistent, concurrent, null, params, version);
				existsJobIds.add(jobId);

				Long jobTriggerId = rs.getLong(7);
				long timeFromMillis = rs.getLong(8);
				long timeToMillis = rs.getLong(9);
				boolean triggerPersistent = rs.getBoolean(10);
				// A NULL trigger persistent column means the trigger inherits the job's flag, as
				// read back from the runtime just updated.
				if (rs.wasNull()) {
					triggerPersistent = jobRuntime.isPersistent();
				}
				short type = rs.getShort(11);
				String data = rs.getString(12);
				long fireTimePrevMillis = rs.getLong(13);
				long fireTimeNextMillis = rs.getLong(14);
				long fireCount = rs.getLong(15);
				long triggerVersion = rs.getLong(16);
				updateJobTriggerRuntime(this, jobRuntime, jobTriggerId, timeFromMillis, timeToMillis, triggerPersistent, type, data, fireTimePrevMillis, fireTimeNextMillis, fireCount, triggerVersion);
				existsTriggerIds.add(jobTriggerId);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
		rs.close();
		ps.close();

		Iterator<Map.Entry<Long, JobTriggerRuntime>> iter = jobTriggerMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, JobTriggerRuntime> e = iter.next();
			Long id = e.getKey();
			JobTriggerRuntime triggerRuntime = e.getValue();
			// A trigger runtime goes when its own row was not loaded or its job's row was not; it
			// is cancelled before removal so it stops firing.
			if (!existsTriggerIds.contains(id) || !existsJobIds.contains(triggerRuntime.jobRuntime.id)) {
				triggerRuntime.cancel();
				iter.remove();
			}
		}

		Iterator<Map.Entry<Long, JobRuntime>> jobIter = jobMap.entrySet()
				.iterator();
		while (jobIter.hasNext()) {
			Map.Entry<Long, JobRuntime> e = jobIter.next();
			Long id = e.getKey();
			// Jobs are dropped from the map without a cancel call; only trigger runtimes are
			// cancelled.
			if (!existsJobIds.contains(id)) {
				jobIter.remove();
			}
		}
	}

	/**
	 * Returns -1 when the fire is skipped, 0 when the trigger row no longer exists, otherwise the
	 * trigger's result after committing the new fire state through the context. The caller's
	 * context supplies the connection and owns the transaction.
	 */
	public long fire(final ServerContext context, final JobTriggerRuntime triggerRuntime, final long millis, final long count)
			throws Exception {

		Connection con = context.getConnection();
		// Locks the trigger row so that only one transaction at a time can check and advance its
		// fire state.
		PreparedStatement ps = con.prepareStatement("SELECT timeToMillis, fireTimePrevMillis, fireTimeNextMillis, fireCount, version FROM `" + jobTriggerTableName + "` WHERE id=? FOR UPDATE");
		ps.setLong(1, triggerRuntime.id);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			long fireTimePrevMillis = rs.getLong(2);
			long fireTimeNextMillis = rs.getLong(3);
			long fireCount = rs.getLong(4);
			long version = rs.getLong(5);
			// Skips when the stored next time differs from the one in memory, when the last fire
			// is at or after millis, or when the count limit is reached.
			if (((fireTimeNextMillis > 0) && (triggerRuntime.getFireTimeNextMillis() != fireTimeNextMillis))
					|| (fireTimePrevMillis >= millis)
					|| ((count > 0) && (fireCount >= count))
					// on other application
					|| ((fireTimeNextMillis / 50) > (millis / 50))) {
				logger.debug("JobTrigger fired on other application");
				ps.close();
				// Refreshes the in-memory trigger from the row so its next attempt uses the values
				// stored there.
				triggerRuntime.setTrigger(fireTimePrevMillis, fireTimeNextMillis, fireCount, version);
				return -1;
			}
			rs.close();
			ps.close();
	
			long result = fireImpl(con, triggerRuntime, millis);
	
			// A positive result is stored as the next fire time. Otherwise timeToMillis is set to
			// millis along with fireTimePrevMillis, so the row satisfies the persistent condition
			// in moveHistory() and is moved to the log on a later run.
			if (result > 0) {
				// The assignment in the WHERE clause copies the row's fireCount into a MySQL
				// session variable before the update; the condition itself is true for any
				// non-null count.
				ps = con.prepareStatement("UPDATE `" + jobTriggerTableName + "` SET fireTimePrevMillis=?, fireTimeNextMillis=?, fireCount=fireCount+1 WHERE id=? AND (@fireCount:=fireCount) IS NOT NULL");
				ps.setLong(1, millis);
				ps.setLong(2, result);
				ps.setLong(3, triggerRuntime.id);
				ps.executeUpdate();
			} else {
				ps = con.prepareStatement("UPDATE `" + jobTriggerTableName + "` SET timeToMillis=?, fireTimePrevMillis=?, fireTimeNextMillis=?, fireCount=fireCount+1 WHERE id=? AND (@fireCount:=fireCount) IS NOT NULL");
				ps.setLong(1, millis);
				ps.setLong(2, millis);
				ps.setLong(3, result);
				ps.setLong(4, triggerRuntime.id);
				ps.executeUpdate();
			}
			ps.close();
			context.commit();
			return result;
		}
		rs.close();
		ps.close();
		logger.info("JobTrigger not exist");
		return 0;
	}

	/**
	 * The lock taken here is held until the context commits in fire(), so it covers the whole run
	 * of the job.
	 */
	private long fireImpl(final Connection con, final JobTriggerRuntime triggerRuntime, final long millis)
			throws Exception {
		if (!triggerRuntime.jobRuntime.isConcurrent()) {
			// locks the job row so that a non-concurrent job does not run in parallel
			PreparedStatement ps = con.prepareStatement("SELECT * FROM `" + jobTableName + "` WHERE id=? FOR UPDATE");
			ps.setLong(1, triggerRuntime.jobRuntime.id);
			ResultSet rs = ps.executeQuery();
			// The row is read only to acquire the lock; its contents are not used.
			if (rs.next()) {
			}
			rs.close();
			ps.close();
		}

		// The trigger runtime runs the job and returns the value fire() stores as the next fire
		// time.
		return triggerRuntime.fire(millis);
	}

	/**
	 * Returns null when no job row has this id.
	 */
	public Job getJob(Connection con,
			Long jobId) throws BGException {
		Job result = null;
		try (PreparedStatement ps = con.prepareStatement("SELECT * FROM "
				+ jobTableName + " as job"
				+ " WHERE job.id=?")) {
			ps.setLong(1, jobId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					String group = rs.getString("group");
					String name = rs.getString("name");
					String className = rs.getString("className");
					boolean persistent = rs.getBoolean("persistent");
					boolean concurrent = rs.getBoolean("concurrent");
					String params = rs.getString("params");
					long version = rs.getLong("version");
					result = new Job(jobId, group, name, className, concurrent, persistent, params, version);
				}
			}
		} catch (SQLException e) {
			throw new BGException(e.getMessage(), e);
		}
		return result;
	}

	public JobTrigger getJobTrigger(Connection con,
			Long jobTriggerId) throws BGException {
		JobTrigger result = null;
		try (PreparedStatement ps = con.prepareStatement("SELECT * FROM "
				+ jobTriggerTableName	+ " as jobTrigger"
				+ " WHERE jobTrigger.id=?")) {
			ps.setLong(1, jobTriggerId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					result = getJobTriggerFromRs(rs);
				}
			}
		} catch (SQLException e) {
			throw new BGException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Zero millis columns become Date(0), not null, so callers see the epoch for unset times.
	 */
	private JobTrigger getJobTriggerFromRs(ResultSet rs) throws SQLException {
		JobTrigger result = new JobTrigger();
		result.setId(rs.getLong("id"));
		result.setJobId(rs.getLong("jobId"));
		result.setTimeFrom(new Date(rs.getLong("timeFromMillis")));
		result.setTimeTo(new Date(rs.getLong("timeToMillis")));
		result.setPersistent(rs.getBoolean("persistent"));
		result.setType(rs.getShort("type"));
		result.setData(rs.getString("data"));
		result.setVersion(rs.getLong("version"));
		result.setFireCount(rs.getLong("fireCount"));
		result.setFireTimePrev(new Date(rs.getLong("fireTimePrevMillis")));
		result.setFireTimeNext(new Date(rs.getLong("fireTimeNextMillis")));
		return result;
	}

	public long updateJob(Connection con, Job job) throws BGException {
		return updateJob(con, job.getId(), job.getClassName(), job.isPersistent(), job.isConcurrent(), job.getParams());
	}
	
	/**
	 * A jobId of 0 or below inserts a new row with version 1; a positive id updates that row and
	 * increments its version.
	 */
	public long updateJob(Connection con, long jobId,
			final String className, final boolean persistent, final boolean concurrent, final String params) throws BGException {
		
		boolean psInsert = jobId <= 0;
		try (PreparedStatement ps = con.prepareStatement(((psInsert) ? "INSERT INTO " : "UPDATE ") + jobTableName + " SET className=?,"
				+ " persistent=?, concurrent=?, params=?, version=" + ((psInsert) ? "1" : "version+1 WHERE id=? AND version IS NOT NULL"), Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, className);
			ps.setBoolean(2, persistent);
			ps.setBoolean(3, concurrent);
			ps.setString(4, params);
			if (!psInsert) {
				ps.setLong(5, jobId);
			}
	
			// Zero affected rows means the update matched no job, and it is reported as a
			// BGException.
			if (ps.executeUpdate() == 0) {
				throw new BGException("Задача не найдена!");
			}
			if (psInsert) {
				jobId = ServerUtils.lastInsertId(con);
			}
		} catch (SQLException e) {
			throw new BGException(e.getMessage(), e);
		}
		return jobId;
	}

	public long updateJobTrigger(Connection con, JobTrigger jobTrigger) throws SQLException, BGException, ClassNotFoundException {
		// Both dates must be non-null, because getTime() is called on them here.
		return updateJobTrigger(con, jobTrigger.getJobId(), jobTrigger.getId(), jobTrigger.getTimeFrom().getTime(), jobTrigger.getTimeTo().getTime(), jobTrigger.isPersistent(), jobTrigger.getType(), jobTrigger.getData());
	}

	/**
	 * Returns the id of the updated or inserted trigger row.
	 */
	public long updateJobTrigger(final Connection con, long jobId, long jobTriggerId, final long timeFromMillis, final long timeToMillis,
			boolean persistent, final short type,
			final String data) throws SQLException, BGException, ClassNotFoundException {

		if (jobTriggerId > 0) {
			PreparedStatement ps = con.prepareStatement("UPDATE " + jobTriggerTableName + " SET"
					+ " timeFromMillis=?, timeToMillis=?, persistent=?, type=?, data=?, version=version+1"
					+ " WHERE id=? AND (@version:=version) IS NOT NULL AND (@fireTimePrevMillis:=fireTimePrevMillis) IS NOT NULL AND (@fireTimeNextMillis:=fireTimeNextMillis) IS NOT NULL AND (@fireCount:=fireCount) IS NOT NULL");
			ps.setLong(1, timeFromMillis);
			ps.setLong(2, timeToMillis);
			ps.setBoolean(3, persistent);
			ps.setInt(4, type);
			ps.setString(5, data);
			ps.setLong(6, jobTriggerId);
			if (ps.executeUpdate() == 0) {
				// When no row has this id the call falls through to an insert, so the returned id
				// can differ from the one passed in.
				jobTriggerId = 0;
			}
			ps.close();
		}

		if (jobTriggerId <= 0) {
			PreparedStatement ps = con.prepareStatement("INSERT INTO " + jobTriggerTableName
					+ " (jobId, timeFromMillis, timeToMillis, persistent, type, data, fireCount, version)"
					+ " VALUES (?,?,?,?,?,?,0,1)", Statement.RETURN_GENERATED_KEYS);
			ps.setLong(1, jobId);
			ps.setLong(2, timeFromMillis);
			ps.setLong(3, timeToMillis);
			ps.setBoolean(4, persistent);
			ps.setInt(5, type);
			ps.setString(6, data);
			ps.executeUpdate();
			jobTriggerId = ServerUtils.lastInsertId(ps);
			ps.close();
		}
		return jobTriggerId;
	}

	/**
	 * Returns only the first row when a job has several triggers; with no ORDER BY the database
	 * decides which one that is.
	 */
	public JobTrigger getJobTriggerByJobId(Connection con, long jobId) throws BGException {
		JobTrigger result = null;
		try (PreparedStatement ps = con.prepareStatement("SELECT * FROM "
				+ jobTriggerTableName + " as jobTrigger"
				+ " WHERE jobId=?")) {
			ps.setLong(1, jobId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					result = getJobTriggerFromRs(rs);
				}
			}
		} catch (SQLException e) {
			throw new BGException(e.getMessage(), e);
		}
		return result;
	}

	public boolean deleteJob(Connection con, long jobId) throws BGException {
		try (PreparedStatement psDelete = con.prepareStatement("DELETE FROM "
				+ jobTableName
				+ " WHERE id=?")) {
			psDelete.setLong(1, jobId);
			return psDelete.executeUpdate() > 0;
		} catch (SQLException e) {
			throw new BGException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes every trigger of the job, since the parameter is matched against jobId, not the
	 * trigger id.
	 */
	public boolean deleteJobTrigger(Connection con, long jobId) throws BGException {
		try (PreparedStatement psDelete = con.prepareStatement("DELETE FROM "
				+ jobTriggerTableName
				+ " WHERE jobId=?")) {
			psDelete.setLong(1, jobId);
			return psDelete.executeUpdate() > 0;
		} catch (SQLException e) {
			throw new BGException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the trigger data as key=value lines, skipping blank fields. For hour "3" and minute
	 * "0" it is "hour=3\nminute=0\n", stored as a type 1 trigger that starts now and has no end.
	 */
	long schedule(final Class<?> clazz,
			final ParameterMap params,
			String year,
			String month,
			String dayOfMonth,
			String dayOfWeek,
			String hour,
			String minute,
			String second) throws BGException {

		Lock lock = readLock;
		lock.lock();
		try {
			StringBuilder sb = new StringBuilder();
			if (Utils.notBlankString(year)) {
				sb.append("year=").append(year).append('\n');
			}
			if (Utils.notBlankString(month)) {
				sb.append("month=").append(month).append('\n');
			}
			if (Utils.notBlankString(dayOfMonth)) {
				sb.append("dayOfMonth=").append(dayOfMonth).append('\n');
			}
			if (Utils.notBlankString(dayOfWeek)) {
				sb.append("dayOfWeek=").append(dayOfWeek).append('\n');
			}
			if (Utils.notBlankString(hour)) {
				sb.append("hour=").append(hour).append('\n');
			}
			if (Utils.notBlankString(minute)) {
				sb.append("minute=").append(minute).append('\n');
			}
			if (Utils.notBlankString(second)) {
				sb.append("second=").append(second).append('\n');
			}

			return scheduleImpl(clazz, params, true, false, System.currentTimeMillis(), 0, (short) 1, sb.toString());
		} finally {
			lock.unlock();
		}
	}

	/**
	 * One-shot type 0 trigger due at millis with no end time; the job is always persistent and not
	 * concurrent.
	 */
	long schedule(final Class<?> clazz, final ParameterMap params, final long millis)
			throws BGException {

		Lock lock = readLock;
		lock.lock();
		try {
			return scheduleImpl(clazz, params, true, false, millis, 0, (short) 0, null);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Deletes the rows only; the in-memory runtimes stay until the next load() finds the rows
	 * missing. Errors are logged, not thrown.
	 */
	public void cancel(final long jobId) {
		ServerContext context = (ServerContext) ServerContext.get();
		// Inside a server context the context's connection and transaction are used; otherwise a
		// pooled connection is committed and closed here.
		Connection con = (context != null) ? context.getConnection() : setup.getDBConnectionFromPool();

		Lock lock = readLock;
		lock.lock();
		try {
			if (context == null) {
				con.setAutoCommit(false);
			}

			deleteJob(con, jobId);
			deleteJobTrigger(con, jobId);

			if (context == null) {
				con.commit();
			}
		} catch (Exception e) {
			logger.error(e);
		} finally {
			lock.unlock();
			if (context == null) {
				ServerUtils.closeConnection(con);
			}
		}
	}

	/**
	 * Inserts a job row and its trigger row, then registers runtimes for them unless the trigger
	 * is one-shot and starts beyond the look-ahead window. Any failure, including exhausted
	 * retries, reaches the caller as a BGException.
	 */
	private long scheduleImpl(final Class<?> clazz, final ParameterMap params, final boolean persistent, final boolean concurrent,
			final long timeFromMillis, final long timeToMillis,
			final short triggerType, final String triggerData)
			throws BGException {
		ServerContext context = (ServerContext) ServerContext.get();
		Connection con = (context != null) ? context.getConnection() : setup.getDBConnectionFromPool();

		try {
			if (context == null) {
				con.setAutoCommit(false);
			}

			// Only with its own connection does the loop retry on SQLSTATE 40001, the standard
			// serialization-failure code, up to ten times; a context's transaction is rethrown at
			// once.
			for (int i = 0; i < 10; ++i) {
				try {
					Long jobId = updateJob(con, 0L, clazz.getName(), persistent, concurrent, params != null ? params.toString() : null);

					Long jobTriggerId = updateJobTrigger(con, jobId, 0, timeFromMillis, timeToMillis, persistent, triggerType, triggerData);

					// one-time triggers beyond the fetch period are picked up later by load()
					if (triggerType == 0) {
						if (System.currentTimeMillis() + fetchPeriodMillis() < timeFromMillis) {
							if (context == null) {
								con.commit();
							}
							return jobId;
						}
					}

					// Runtimes are registered only after the rows are committed, so the first
					// fire() finds the rows it locks.
					if (context == null) {
						con.commit();
						// Version 1 and zero fire values match what the inserts just wrote, so
						// fire() sees no mismatch on its first run.
						JobRuntime jobRuntime = updateJobRuntime(jobId, clazz.getName(), true, false, params, null, 1);
						updateJobTriggerRuntime(this, jobRuntime, jobTriggerId, timeFromMillis, timeToMillis, persistent, triggerType, triggerData, 0, 0, 0, 1);
					} else {
						// Registration is deferred until the context commits, so a rolled-back
						// transaction leaves no runtime for rows that never existed.
						context.addCommitable(new Commitable() {
							@Override
							public void commit() throws Exception {
								Lock lock = readLock;
								lock.lock();
								try {
									JobRuntime jobRuntime = updateJobRuntime(jobId, clazz.getName(), true, false, params, null, 1);
									updateJobTriggerRuntime(JobStore.this, jobRuntime, jobTriggerId, timeFromMillis, timeToMillis, persistent, triggerType, triggerData, 0, 0, 0, 1);
								} finally {
									lock.unlock();
								}
							}
						});
					}
					return jobId;
				} catch (SQLException ex) {
					if ((context == null) && ("40001".equals(ex.getSQLState()))) {
						continue;
					}
					throw ex;
				}
			}
			throw new BGException("Mysql deadlock.");
		} catch (Exception e) {
			throw new BGException(e);
		} finally {
			if (context == null) {
				ServerUtils.closeConnection(con);
			}
		}
	}
}
