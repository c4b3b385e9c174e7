/*
 * Keeps a per-contract daily counter of data-change requests in web_request_count and decides
 * whether another request is allowed. The allowed number comes from the contract's row in
 * web_request_limit. The config limit read at construction is used instead when the contract has
 * no row or has a negative limit, and a limit of zero turns counting off. checkRequestCount and
 * checkRequestCount2 read the limit, compare today's count to it and write the new count back,
 * while the other methods read or set the limit and reset or read the counter. Each method takes
 * its own pooled connection and prints SQL errors instead of throwing them.
 */
package seltevo.billing.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;

/**
 * Класс считает количество запросов на изменение данных
 *
 */
public final class WebRequestCounter {
	
	// название таблицы
	private static final String	TABLE_NAME = "web_request_count";
	
	/**
	 * Limit values as stored in web_request_limit: a negative lim such as -1 falls back to the
	 * config limit, and 0 turns the check off.
	 */
	public static final int LIMIT_BY_CONFIG	= -1;
	public static final int LIMIT_UNLIMIT	= 0;
	
	// объект настроек
	private Setup setup;
	// максимальное колчество разрешенных запросов в сутки, задается из конфига
	private int maxRequestCount = 0;
	
	/**
	 * конструктор счетчика запросов
	 */
	public WebRequestCounter( Setup setup ) {
		this.setup = setup;
		// A missing web.max.day.request.count gives 0, so contracts without a limit of their own
		// are unlimited.
		maxRequestCount = setup.getInt( "web.max.day.request.count", 0 );
	}
	
	/**
	 * проверка на разрешение запроса
	 */
	public boolean checkRequestCount( int cid ) {
		// Starts as true, so a contract is allowed when the limit is zero; if an exception is
		// thrown before the comparison below, this initial value is what gets returned.
		boolean result = true;
		// The lock on this counter keeps one thread's read of the old count and write of the new
		// one from interleaving with another thread that uses the same instance.
		synchronized (this) {
			Connection con = setup.getDBConnectionFromPool();
			try {
				PreparedStatement getWebRequestLimitPS = con.prepareStatement("SELECT lim FROM web_request_limit WHERE cid=?");
				PreparedStatement getRequestCountPS = con.prepareStatement("SELECT date, count FROM "+TABLE_NAME+" WHERE cid=?");
				PreparedStatement updateRequestCountPS = con.prepareStatement("UPDATE "+TABLE_NAME+" SET date=?, count=? WHERE cid=?");
				PreparedStatement insertRequestCountPS = con.prepareStatement("INSERT INTO "+TABLE_NAME+" (date, count, cid) VALUES (?, ?, ?)",Statement.NO_GENERATED_KEYS);
				
				int requestCount;
				
				getWebRequestLimitPS.setInt(1, cid);
				ResultSet rs = getWebRequestLimitPS.executeQuery();
				// A per-contract lim wins unless it is negative; no row, or a negative lim, takes
				// the config limit.
				if( rs.next() ){
					requestCount = rs.getInt(1);
					if( requestCount < 0 ){
						requestCount = maxRequestCount;
					}
				}else{
					requestCount = maxRequestCount;
				}
				rs.close();
				
				// Zero means unlimited, so nothing is read from or written to web_request_count.
				if( requestCount == 0 )
					result = true;
				else
				{
					int count, lastCount;
					Calendar date = new GregorianCalendar();
					Calendar lastDate;
					
					boolean recordIs;
					
					getRequestCountPS.setInt(1, cid);
					rs = getRequestCountPS.executeQuery();
					// If the stored date is the same day as now, the count goes up by one; an
					// older date starts the new day at 1, and no row starts at 0. For limit 2 on a
					// new contract, the calls give 0, 1 and 2, which are all allowed and stored,
					// and then 3, which is refused.
					if( rs.next() ){
						recordIs = true;
						lastDate = TimeUtils.convertDateToCalendar( rs.getDate(1) );
						lastCount = rs.getInt(2);
						
						if( TimeUtils.dateEqual( date, lastDate ) ){
							count = lastCount + 1;
						}else{
							count = 1;
						}
						
					}else{
						recordIs = false;
						count = 0;
					}
					rs.close();
					
					// A refused request writes nothing, so the stored count stays at its last
					// allowed value and every further call that day is refused the same way.
					result = count <= requestCount;
										
					if( result ){
						PreparedStatement ps;
						// Both statements bind date, count and cid in that order, so one set of
						// parameter calls serves either.
						if( recordIs ){
							ps = updateRequestCountPS;
						}else{
							ps = insertRequestCountPS;
						}
						ps.setDate(1, TimeUtils.convertCalendarToSqlDate( date ) );
						ps.setInt(2, count);
						ps.setInt(3, cid);
						ps.executeUpdate();
					}
				}
				
				getWebRequestLimitPS.close();
				getRequestCountPS.close();
				updateRequestCountPS.close();
				insertRequestCountPS.close();

			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				ServerUtils.closeConnection(con);	
			}
		}
		return result;
	}

	/**
	 * проверка на разрешение запроса
	 */
	public boolean checkRequestCount2( int contractId ) {
		// Runs the same steps as checkRequestCount without the lock on this object, and
		// try-with-resources closes each statement and result set.
		boolean result = true;

		Connection con = setup.getDBConnectionFromPool();
		try {
			int requestCount;

			try (PreparedStatement ps = con.prepareStatement("SELECT lim FROM web_request_limit WHERE cid=?")) {
				ps.setInt(1, contractId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						requestCount = rs.getInt(1);
						if (requestCount < 0) {
							requestCount = maxRequestCount;
						}
					} else {
						requestCount = maxRequestCount;
					}
				}
			}

			if (requestCount == 0)
				result = true;
			else {
				int count;
				Calendar date = new GregorianCalendar();
                boolean recordIs;

                try (PreparedStatement ps = con.prepareStatement("SELECT date, count FROM " + TABLE_NAME + " WHERE cid=?")) {
                    ps.setInt(1, contractId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            recordIs = true;
                            Calendar lastDate = TimeUtils.convertDateToCalendar(rs.getDate(1));
                            int lastCount = rs.getInt(2);

                            if (TimeUtils.dateEqual(date, lastDate)) {
                                count = lastCount + 1;
                            } else {
                                count = 1;
                            }
                        } else {
                            recordIs = false;
                            count = 0;
                        }
                    }
                }
                result = count <= requestCount;

				if (result) {
					// One SET-style text serves both cases, so the parameter order date, count,
					// cid is the same for UPDATE and INSERT.
					String query = (recordIs ? "UPDATE " : "INSERT INTO ") + "web_request_count SET date=?, count=?"
							+ (recordIs ? " WHERE cid=?" : ", cid=?");
					try (PreparedStatement ps = con.prepareStatement(query)) {
						ps.setDate(1, TimeUtils.convertCalendarToSqlDate(date));
						ps.setInt(2, count);
						ps.setInt(3, contractId);
						ps.executeUpdate();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ServerUtils.closeConnection(con);
		}
		return result;
	}

	/**
	 * возвращает лимит запросов изменения данных для контракта
	 */
	public int getRequestLimit( int contractId ) {
		// Returns -1, the same as LIMIT_BY_CONFIG, when the contract has no row or the query
		// fails; otherwise it returns the stored lim as is, not resolved against the config.
		int result = -1;
		
		Connection con = setup.getDBConnectionFromPool();
		try {
			try (PreparedStatement ps = con.prepareStatement("SELECT lim FROM web_request_limit WHERE cid=?")) {
				ps.setInt(1, contractId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						result = rs.getInt(1);
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ServerUtils.closeConnection(con);
		}
		
		return result;
	}

	/**
	 * изменяет лимит на количество запросов на изменение данных в кабинете
	 */
	public void updateRequestCount( int cid, int count ) {
		// Stores count as the contract's lim in web_request_limit: it tries an UPDATE first and
		// runs an INSERT only when no row was changed.
		Connection con = setup.getDBConnectionFromPool();
		try {
			PreparedStatement ps = con.prepareStatement("UPDATE web_request_limit SET lim=? WHERE cid=?");
			ps.setInt( 1, count );
			ps.setInt( 2, cid );
			if( ps.executeUpdate() <= 0 ){
				ps.close();
				ps = con.prepareStatement("INSERT INTO web_request_limit ( cid, lim ) VALUES (?,?)");
				ps.setInt( 1, cid );
				ps.setInt( 2, count );
				ps.executeUpdate();
				ps.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ServerUtils.closeConnection(con);
		}
	}
	
	/**
	 * снимает блокировку для контракта
	 */
	public void unblock( int cid ) {
		// Zeroes the counter without touching its date; a contract with no row still has none
		// afterwards.
		Connection con = setup.getDBConnectionFromPool();
		try {
			PreparedStatement ps = con.prepareStatement("UPDATE "+TABLE_NAME+" SET count=0 WHERE cid=?");
			ps.setInt( 1, cid );
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ServerUtils.closeConnection(con);
		}
	}

	/**
	 * возвращает текущее значение счетчика запросов для заданного контракта
	 */
	public int getRequestCount( int cid ) {
		// Returns the count stored for today; a row dated another day, or no row at all, counts as
		// 0, matching how checkRequestCount restarts the count.
		int count = 0;
		
		Connection con = setup.getDBConnectionFromPool();
		try {
			PreparedStatement ps = con.prepareStatement("SELECT date, count FROM "+TABLE_NAME+" WHERE cid=?");
			ps.setInt( 1, cid );
			ResultSet rs = ps.executeQuery();
	
			if( rs.next() ){
				Calendar lastDate = TimeUtils.convertDateToCalendar( rs.getDate(1) );
				int lastCount = rs.getInt(2);
				if( TimeUtils.dateEqual( new GregorianCalendar(), lastDate ) ){
					count = lastCount;
				}else{
					count = 0;
				}
			}else{
				count = 0;
			}
	
			rs.close();
			ps.close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ServerUtils.closeConnection(con);
		}
		
		return count;
	}

	/**
	 * отдает максимально разрешенное количестов запросов
	 */
	public int getRequestLimit() {
		// This is the config limit read at construction, not a per-contract one.
		return maxRequestCount;
	}
	
	/**
	 * обнуляет счетчик запросов для заданного контракта
	 */
	public void zeroRuestCount( int cid ){
		// Writes today's date and a count of 0 for the contract and inserts the row if it is
		// missing, whereas unblock only updates an existing row and keeps its old date.
		Connection con = setup.getDBConnectionFromPool();
		try {
			PreparedStatement getRequestCountPS = con.prepareStatement("SELECT date, count FROM "+TABLE_NAME+" WHERE cid=?");
			PreparedStatement updateRequestCountPS = con.prepareStatement("UPDATE "+TABLE_NAME+" SET date=?, count=? WHERE cid=?");
			PreparedStatement insertRequestCountPS = con.prepareStatement("INSERT INTO "+TABLE_NAME+" (date, count, cid) VALUES (?, ?, ?)",Statement.NO_GENERATED_KEYS);
			
			PreparedStatement ps = getRequestCountPS;
			ps.setInt(1, cid);
			ResultSet rs = ps.executeQuery();
			if( rs.next() ){
				ps = updateRequestCountPS;
			}else{
				ps = insertRequestCountPS;
			}
			ps.setDate(1, TimeUtils.convertCalendarToSqlDate( new GregorianCalendar() ) );
			ps.setInt(2, 0);
			ps.setInt(3, cid);
			ps.executeUpdate();
			
			getRequestCountPS.close();
			updateRequestCountPS.close();
			insertRequestCountPS.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ServerUtils.closeConnection(con);
		}
	}
	
}
