/*
 * Writes bookkeeping for one loaded hour of a source. insertSourceData records the file size and
 * modification time in a per-month source_data table. addProcessTask removes the finished load
 * task and queues a processing task for the same hour. Both methods read the hour, source and task
 * id from the shared loader, and both print and swallow any exception, so callers never see a
 * failure. Subclasses must implement addRecord, while prepareInsert, finishLoad, getFileTime and
 * getFileSize do nothing or return zero unless overridden.
 */
package seltevo.billing.server.load;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.common.TimeUtils;

/**
 * записи в таблички
 */
public abstract class LoadOut {

	/**
	 * Supplies the hour, source and task id for every write; setup is read from it once, in the
	 * constructor.
	 */
	protected BaseLoader loader;
	protected DefaultServerSetup setup;

	public LoadOut(BaseLoader loader) {
		this.loader = loader;
		this.setup = loader.getSetup();
	}

	/**
	 * устанавливает информацию о размере и времени обработанного файла
	 */
	public void insertSourceData(Connection con, long size, long lm) {
		try {
			// The table name carries the year and month of the loader's hour, so each month gets
			// its own table, created on first use just below.
			String source_data = "source_data_" + TimeUtils.format(loader.getHour(), "yyyyMM");

			//создание таблички source_data если её нет
			String query = "CREATE TABLE IF NOT EXISTS " + source_data + " ( source_id int(10) unsigned NOT NULL default '0', dt datetime NOT NULL default '0000-00-00 00:00:00', size bigint(20) NOT NULL default '0', modtime bigint(20) NOT NULL default '0', process tinyint(4) NOT NULL default '0', KEY source_id (source_id,dt) )";
			Statement st = con.createStatement();
			st.execute(query);
			st.close();

			// Minutes and seconds are replaced by zeros, so a loader hour of 14:37 is stored as dt
			// 14:00:00 of that day; the UPDATE only finds a row whose dt was written the same way.
			String dateTime = TimeUtils.format(loader.getHour(), "yyyy'-'MM'-'dd HH':00:00'");

			//UPDATE для source_data
			query = "UPDATE " + source_data + " SET size=?, modtime=? WHERE source_id=? AND dt=?";
			PreparedStatement psUpdateSourceData = con.prepareStatement(query);
			psUpdateSourceData.setLong(1, size);
			psUpdateSourceData.setLong(2, lm);
			psUpdateSourceData.setInt(3, loader.getSource().getId());
			psUpdateSourceData.setString(4, dateTime);
			// Update first and insert only when no row matched, so reloading the same hour
			// overwrites size and modtime instead of adding another row.
			if (psUpdateSourceData.executeUpdate() == 0) {
				//INSERT для source_data
				query = "INSERT INTO " + source_data + " ( source_id, dt, size, modtime ) VALUES ( ?, ?, ?, ? )";
				PreparedStatement psInsertSourceData = con.prepareStatement(query);
				psInsertSourceData.setInt(1, loader.getSource().getId());
				psInsertSourceData.setString(2, dateTime);
				psInsertSourceData.setLong(3, size);
				psInsertSourceData.setLong(4, lm);
				psInsertSourceData.executeUpdate();
				psInsertSourceData.close();
			}
			psUpdateSourceData.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Добавление задачи обработки данных в task_proccess
	 * @param con
	 * @deprecated
	 */
	@Deprecated
	public void addProcessTask(Connection con) {
		addProcessTask(con, true);
	}

	/**
	 * Добавление задачи обработки данных в task_proccess
	 * @param con
	 */
	public void addProcessTask(Connection con, boolean addProcessTask) {
		try {
			//task_load
			String dateTime = TimeUtils.format(loader.getHour(), "yyyy'-'MM'-'dd HH':00:00'");
			// Removes this loader's own task and, in the same statement, every task_load row whose
			// count has dropped to zero or below.
			String query = "DELETE FROM task_load WHERE id=? OR count<=0";
			PreparedStatement psDeleteTaskLoad = con.prepareStatement(query);
			psDeleteTaskLoad.setInt(1, loader.getTaskId());
			psDeleteTaskLoad.executeUpdate();
			psDeleteTaskLoad.close();

			if (addProcessTask) {
				//task_proccess
				query = "DELETE FROM task_proccess WHERE mid=? AND dt=? AND param=?";
				PreparedStatement psDeleteTaskProccess = con.prepareStatement(query);
				psDeleteTaskProccess.setInt(1, loader.getSource().getMid());
				psDeleteTaskProccess.setString(2, dateTime);
				psDeleteTaskProccess.setInt(3, loader.getSource().getId());
				psDeleteTaskProccess.executeUpdate();
				psDeleteTaskProccess.close();

				query = "INSERT INTO task_proccess ( mid, dt, param ) VALUES ( ?, ?, ? )";
				PreparedStatement psInsertTaskProccess = con.prepareStatement(query);
				psInsertTaskProccess.setInt(1, loader.getSource().getMid());
				psInsertTaskProccess.setString(2, dateTime);
				psInsertTaskProccess.setInt(3, loader.getSource().getId());
				psInsertTaskProccess.executeUpdate();
				psInsertTaskProccess.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prepareInsert(Connection con) {
	}

	public abstract void addRecord(Object intf);

	public void finishLoad() {
	}

	public long getFileTime() {
		return 0;
	}

	public long getFileSize() {
		return 0;
	}
}
