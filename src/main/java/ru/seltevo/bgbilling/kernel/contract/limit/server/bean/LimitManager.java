/*
 * Manages a contract's credit limit, stored in the contract's closesumma column. It also handles
 * scheduled limit changes in contract_limit_period and client-initiated temporary lowerings in
 * contract_limit_manage. lowLimit drops the limit at once, schedules a task that adds the amount
 * back on a due date, and links a manage row that tracks repayment. Payments go through
 * clientPaymentEvent, which can restore the limit early once the lowered sum is covered; the
 * scheduled pass (initRestoreLimitTask, then executeRestoreLimitTask) restores due lowerings and
 * counts unrepaid ones as expired. getContractLimitParameters uses label-based setup rules and
 * per-contract mode and counters to decide whether a new lowering is allowed.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.server.bean;

import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.LimitChangeTask;
import seltevo.billing.server.util.Config;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitAvto;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitAvtoStatus;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitLog;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitParameters;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractSubPanelManage;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.LimitChangedEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.SystemLimitChangedEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public final class LimitManager {

	/**
	 * Repayment states of a contract_limit_manage row. The order matters: clientPaymentEvent
	 * selects open rows with a status below VPAY_PAYOFFED, and executeRestoreLimitTask writes the
	 * literals 2 and 3 for paid and expired.
	 */
	public static final int VPAY_NOT_PAYOFFED         = 0;   // ждет оплаты
	public static final int VPAY_PARTIAL_PAYOFFED     = 1;   // ждет оплаты (получен платеж, но долг еще не полностью оплачен)
	public static final int VPAY_PAYOFFED             = 2;   // оплачено
	public static final int VPAY_EXPIRED              = 3;   // просрочено 

	// режимы возможности понижения лимита по договору
	private static final int MODE_ENABLED                = 0;	// включена
	/**
	 * Values of contract_limit_manage_mode.mode. getContractLimitParameters treats a contract with
	 * no mode row as MODE_DISABLED, and any mode other than the two disabled ones as enabled.
	 */
	private static final int MODE_DISABLED               = 1;	// отключена для договора
	private static final int MODE_DISABLED_FOR_EXPIRED   = 2;	// автоматически отключено из-за превышения количества просрочек 

	/**
	 * Static lock shared by all instances, so that limit writes, restore passes and payment
	 * handling in one JVM run one at a time. lowLimit re-enters it through updateContractLimit,
	 * which Java monitors allow.
	 */
	public static final Object limitMutex = new Object();

	private static Logger logger = LogManager.getLogger();

	/**
	 * Statements prepared by initRestoreLimitTask and reused row after row by
	 * executeRestoreLimitTask, so the latter can only run after the former has returned true.
	 */
	private PreparedStatement psSelectPeriodLimits,
							 	psUpdatePeriodLimit, 
							 	psDeletePeriodLimit,
		psUpdateLimit,
		psGetUserLimitMove,
		psUpdateUserLimitMoveStatus, psUpdateUserLimitManageMode, psInsertManageMode;

	/**
	 * The single connection used by every instance method. Commit is left to the caller, except in
	 * lowLimit.
	 */
	private Connection con;

	public LimitManager(Connection con) {
		this.con = con;
	}

	/**
	 * Fills searchResult's list with the contract's period tasks, sorted by date, one page at a
	 * time. A null searchResult makes the call do nothing, while a missing page is an error.
	 */
	public void searchContractLimitAvto(SearchResult<ContractLimitAvto> searchResult, int contractId, String status ) throws BGException {
		if(searchResult != null) {
			Page page = searchResult.getPage();
			if(page == null) {
				throw new BGException("Page is null");
			}
			List<ContractLimitAvto> list = searchResult.getList();

			// A null status or the ALL code turns filtering off. The status placeholder is bound
			// only when its clause is also appended to the query.
			boolean statusFilter = ( status != null && !ContractLimitAvtoStatus.ALL.getCode().equals( status ) );

			// SQL_CALC_FOUND_ROWS makes MySQL keep the row count without the page's LIMIT.
			// ServerUtils.foundRows reads that count back on the same connection once the rows
			// have been read.
			String query = "SELECT SQL_CALC_FOUND_ROWS * FROM contract_limit_period WHERE cid=?" + ( statusFilter ? " AND status=?" : "" ) + " ORDER BY dt"  
							+ page.sqlLimit();	 

			try(PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {

				ps.setInt(1, contractId);
				if( statusFilter )
					ps.setString( 2, status );

				try(ResultSet rs = ps.executeQuery()) {
					while(rs.next()) {

						ContractLimitAvto contractLimitAvto = new ContractLimitAvto();

						contractLimitAvto.setId(rs.getInt("id"));
						contractLimitAvto.setUserId(rs.getInt("uid"));

						// A user id missing from UserMap is shown as "???" instead of failing the
						// row.
						User user = UserMap.getUser( contractLimitAvto.getUserId() ); 
						contractLimitAvto.setUserName( user == null ? "???" : user.getName() );

						contractLimitAvto.setDate( rs.getDate("dt") );
						contractLimitAvto.setValue( rs.getBigDecimal("value") );
						contractLimitAvto.setStatus( rs.getString("status") );

						list.add(contractLimitAvto);
					}
				}

				page.setRecordCount(ServerUtils.foundRows(con));
			} catch(Exception ex) {
				throw new BGException(ex);
			}
		}
	}

	/**
	 * Returns only active (ON) tasks. The LEFT JOIN adds low_id when a manage row points at the
	 * task, which marks the task as created by a client lowering.
	 */
	public List<LimitChangeTask> getContractMoveTasks(int contractId ) throws BGException {

		List<LimitChangeTask> result = new ArrayList<>();
		String query = "SELECT per.*, low.id as low_id FROM contract_limit_period as per LEFT JOIN contract_limit_manage as low ON per.id=low.clp_id"
			+ " WHERE per.cid=? AND per.status=? ORDER BY dt";

		try{
			try(PreparedStatement ps = con.prepareStatement(query)){
				ps.setInt(1, contractId);
				ps.setString( 2, ContractLimitAvtoStatus.ON.getCode() );
				try(ResultSet rs = ps.executeQuery()){
					while(rs.next()) {
						result.add(getMoveFromRSContract(rs));
					}
				}
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
		return result;
	}

	/**
	 * Inserts one period task and returns its generated key. The stored value is later subtracted
	 * from closesumma, so lowLimit stores the lowered amount negated.
	 */
	public int addMoveTask(LimitChangeTask task) throws BGException {
		int id = -1;
		String query = "INSERT INTO contract_limit_period SET cid=?, dt=?, uid=?, value=?, status=?";
		try{
			try(PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)){
				ps.setInt(1, task.getContractId());
				ps.setDate(2, TimeUtils.convertDateToSqlDate(task.getDate()));
				ps.setInt(3, task.getUserId());
				ps.setBigDecimal(4, task.getDeltaSum());
				ps.setString(5, task.getStatus().getCode());
				ps.executeUpdate();

				// read ID
				id = ServerUtils.lastInsertId(ps);
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
		return id;
	}

	/**
	 * Cancels each listed task by setting its status to CANCEL. It stops with a message at the
	 * first task linked to a client lowering, and tasks earlier in the list stay cancelled because
	 * nothing is rolled back here.
	 */
	public void cancelMoveTask( int contractId, List<Integer> taskIds ) throws BGException {

		String querySelect = "SELECT id FROM contract_limit_manage WHERE cid=? AND clp_id=?";
		String queryUpdate = "UPDATE contract_limit_period SET status=? WHERE id=?";

		try{
			try(PreparedStatement psSelect=con.prepareStatement(querySelect);
				PreparedStatement psUpdate=con.prepareStatement(queryUpdate);)
			{

				for(int taskId :  taskIds) {

					// не создано ли задание при понижении лимита клиентом
					psSelect.setInt(1, contractId);
					psSelect.setInt(2, taskId);
					// Any manage row for this contract and task means the task restores a client
					// lowering. It must stay so that the limit comes back.
					boolean fl = psSelect.executeQuery().next();
					if(fl) {
						throw new BGMessageException("Данное изменение создано для восстановления лимита после его понижения клиентом. Его нельзя удалить.");
					}

					psUpdate.setString(1, ContractLimitAvtoStatus.CANCEL.getCode());
					psUpdate.setInt(2, taskId);
					psUpdate.executeUpdate();
				}
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

	/**
	 * cancelMoveTask runs first, so a task tied to a client lowering aborts the call before the
	 * manage row and the contract limit log are touched. Every failure, that message included, is
	 * rethrown wrapped in BGException.
	 */
	public void deleteMoveTaskAndLog(int taskId, int contractId, int userId ) throws BGException {
		String queryDelete = "DELETE FROM contract_limit_manage WHERE clp_id=? AND cid=?";
		try(PreparedStatement ps = con.prepareStatement(queryDelete); ContractLimitLogManager contractLimitLogManager = new ContractLimitLogManager( con );){
			cancelMoveTask(contractId, Arrays.asList( taskId ));
			ps.setInt(1, taskId);
			ps.setInt(2, contractId);
			ps.executeUpdate();
			contractLimitLogManager.deleteContractLimitLog(contractId, -1);
		} catch (Exception ex) {
			throw new BGException(ex);
		}
	}

	/**
	 * возвращает список заданий на изменение лимита по всем договорам
	 */
	public List<LimitChangeTask> getFullTaskList() throws BGException {

		List<LimitChangeTask> result = new ArrayList<>();
		// GROUP BY cid collapses the table to one row per contract, so the list holds at most one
		// task per contract.
		String query = "SELECT * FROM contract_limit_period GROUP BY cid";

		try{
			try(PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery()){
				while(rs.next()) {
					result.add(getMoveFromRS(rs));
				}
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return result;
	}

	/**
	 * Maps the shared contract_limit_period columns. The status code is turned back into an enum
	 * through ALL.getStatusByCode.
	 */
	private LimitChangeTask getMoveFromRS( ResultSet rs ) throws SQLException {
		LimitChangeTask limitMove = new LimitChangeTask();
		limitMove.setId(rs.getInt("id"));
		limitMove.setContractId(rs.getInt("cid"));
		limitMove.setDate(rs.getDate("dt"));
		limitMove.setUserId(rs.getInt("uid"));
		limitMove.setDeltaSum(rs.getBigDecimal("value"));
		limitMove.setStatus( ContractLimitAvtoStatus.ALL.getStatusByCode( rs.getString("status") ) );
		return limitMove;
	}

	private LimitChangeTask getMoveFromRSContract( ResultSet rs ) throws SQLException {
		LimitChangeTask limitMove = getMoveFromRS( rs );
		// low_id is NULL when no manage row matches, and getInt reads NULL as 0, so only joined
		// rows get the created-by-contract flag.
		limitMove.setCreateByContract(rs.getInt("low_id") != 0);
		return limitMove;
	}

	/**
	 * изменяет лимит контракта на заданное значение
	 * @param days количество дней
	 */
	public void updateContractLimit( int userId, BigDecimal limitValue, int contractId, String comment, int days ) throws BGException {

		// Writes the absolute new limit, not a delta. The log entry with the user, value, comment
		// and days is added before the UPDATE, and both run under limitMutex.
		synchronized (limitMutex) {
			ContractLimitLog contractLimitLog = ContractLimitLog.builder()
					.setUserId(userId)
					.setLimitValue(limitValue)
					.setContractId(contractId)
					.setComment(comment)
					.setDays(days)
					.build();				

			String query = "UPDATE contract SET closesumma=? WHERE id=?";

			try(ContractLimitLogManager contractLimitLogManager = new ContractLimitLogManager( con ); PreparedStatement ps = con.prepareStatement(query)){
				contractLimitLogManager.addContractLimitLog(contractLimitLog);
				ps.setBigDecimal(1, limitValue);
				ps.setInt(2, contractId);
				ps.executeUpdate();
			} catch (Exception ex) {
				throw new BGException(ex);
			}
		}
	}	

	/**
	 * Prepares the statements for executeRestoreLimitTask, with the cutoff date and the ON and OFF
	 * codes already bound. If any preparation fails, it prints the trace and returns false, and
	 * the fields may be left partly set.
	 */
	public boolean initRestoreLimitTask(Calendar date) {
		boolean result = false;
		try {
			// получить список договоров, по которым наступило событие возврата лимита
			String query = "SELECT id, cid, value FROM contract_limit_period WHERE dt<=? AND status=? ORDER BY id";
			psSelectPeriodLimits = con.prepareStatement(query);
			psSelectPeriodLimits.setDate(1, TimeUtils.convertCalendarToSqlDate(date));
			psSelectPeriodLimits.setString(2, ContractLimitAvtoStatus.ON.getCode());
			// устанавливаем признак выполнения события
			query = "UPDATE contract_limit_period SET status=? WHERE id=?";
			// Only the task id stays unbound; executeRestoreLimitTask sets it for each row.
			psUpdatePeriodLimit = con.prepareStatement(query);
			psUpdatePeriodLimit.setString(1, ContractLimitAvtoStatus.OFF.getCode());
			// удаляем задания более чем годовой давности
			query = "DELETE FROM contract_limit_period WHERE dt< NOW() - INTERVAL 1 YEAR";
			psDeletePeriodLimit = con.prepareStatement(query);
			// изменяем лимит
			query = "UPDATE contract SET closesumma=closesumma-? WHERE id=?";
			// Subtracts the task's stored value, so a negative value raises closesumma. For
			// example, a limit of -150 with value -50 becomes -100.
			psUpdateLimit = con.prepareStatement(query);
			// проверяем лимит - считаем долг
			query = "SELECT * FROM contract_limit_manage WHERE clp_id=? AND cid=? ";
			psGetUserLimitMove = con.prepareStatement(query);
			// обновляем статус понижения и счетчик просрочек
			psUpdateUserLimitMoveStatus = con.prepareStatement("UPDATE contract_limit_manage SET status=?, clp_id = NULL WHERE id=? ");
			// Counts expired lowerings per contract. When the contract has no row yet,
			// psInsertManageMode creates one with mode 0 and count 1.
			psUpdateUserLimitManageMode = con.prepareStatement("UPDATE contract_limit_manage_mode SET cnt=cnt+1 WHERE cid=?");
			psInsertManageMode = con.prepareStatement("INSERT INTO contract_limit_manage_mode SET cid=?, mode=?, cnt=?");

			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ( result );
	}

	/**
	 * выявляет просроченные дням по оплате задания от сервиса плановых изменений лимита
	 * и возвращает прежнее значение лимита
	 */
	public void executeRestoreLimitTask( Calendar now, String comment ) {

		synchronized (limitMutex) {
			// возвращаем лимит по счетам по которым просрочили оплату
			try (ContractDao contractDao = new ContractDao( con, 0 ); ContractLimitLogManager contractLimitLogManager = new ContractLimitLogManager( con ); BalanceUtils balanceUtils = new BalanceUtils( con ); ResultSet rs = psSelectPeriodLimits.executeQuery()){
				while (rs.next()) {
					// получить список договоров, по которым наступило событие возврата лимита
					int id = rs.getInt(1);
					int contractId = rs.getInt(2);
					BigDecimal value = Utils.maskNull( rs.getBigDecimal(3) );

					// The task is marked OFF first, even when its value is zero and nothing else
					// is done for it.
					psUpdatePeriodLimit.setInt(2, id);
					psUpdatePeriodLimit.executeUpdate();

					// equals also compares scale, so a value read as 0.00 still enters the block
					// below, where subtracting it leaves the limit unchanged.
					if ( !value.equals( BigDecimal.ZERO ) ) {
						psUpdateLimit.setBigDecimal(1, value);
						psUpdateLimit.setInt(2, contractId);
						psUpdateLimit.executeUpdate();

						// ищем счета
						Contract contract = contractDao.get( contractId );
						if ( contract != null ) {
							BigDecimal contractBalance = balanceUtils.getBalance( new Date(), contract );

							psGetUserLimitMove.setInt(1, id );
							psGetUserLimitMove.setInt(2, contractId );
							try( ResultSet rs2 = psGetUserLimitMove.executeQuery() ){
								if ( rs2.next() ) {
									// A balance still below the limit means the lowered sum was
									// not repaid by the due date. Unless it is already expired,
									// the row becomes expired (3), is unlinked, and the contract's
									// counter grows; getContractLimitParameters later compares
									// that counter with maxExpiredForBlock. For example, with
									// limit -100 and balance -120, -120 < -100, so the row
									// expires.
									if ( contractBalance.compareTo( contract.getBalanceLimit() ) < 0 ) {
										// отрицательный баланс превышает лимит - не погашен
										if (rs2.getInt("status") != 3)
										{
											psUpdateUserLimitMoveStatus.setInt(1, 3);
											psUpdateUserLimitMoveStatus.setInt(2, rs2.getInt("id"));
											psUpdateUserLimitMoveStatus.executeUpdate();

											psUpdateUserLimitManageMode.setInt(1, contractId);
											if (psUpdateUserLimitManageMode.executeUpdate() <= 0) {
												psInsertManageMode.setInt(1, contractId);
												psInsertManageMode.setInt(2, 0);
												psInsertManageMode.setInt(3, 1);
												psInsertManageMode.executeUpdate();
											}
										}
									} else
									{
										// погашен
										psUpdateUserLimitMoveStatus.setInt(1, 2);
										// A balance at or above the limit marks the linked row as
										// paid (2) and unlinks it.
										psUpdateUserLimitMoveStatus.setInt(2, rs2.getInt("id"));
										psUpdateUserLimitMoveStatus.executeUpdate();
									}
								}
							}
						}

						// Both events and the log entry carry the balance limit of the contract
						// loaded above.
						EventProcessor.getInstance().publish(new SystemLimitChangedEvent(contractId,
								contract.getBalanceLimit()));

						EventProcessor.getInstance().publish(new LimitChangedEvent(contractId,
								contract.getBalanceLimit()));

						// The log entry uses user 0 and the caller's comment, with no days set.
						ContractLimitLog contractLimitLog = ContractLimitLog.builder()
								.setUserId( 0 )
								.setLimitValue(contract.getBalanceLimit())
								.setContractId(contractId)
								.setComment(comment).build();

						contractLimitLogManager.addContractLimitLog(contractLimitLog);
					}
				}
				psDeletePeriodLimit.executeUpdate();
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Ends a client lowering early. It deletes the restore task, unlinks the manage row, subtracts
	 * limitValue from closesumma and logs the resulting limit. clientPaymentEvent passes the
	 * lowered sum negated, so a lowering of 50 turns a limit of -150 back into -100. A zero value
	 * skips everything, and errors are only printed, so the caller goes on regardless.
	 */
	private static void restoreLimit(Connection con, int id, int contractId, BigDecimal limitValue) {

		synchronized (limitMutex) {
			try {
				if (limitValue.compareTo( BigDecimal.ZERO ) != 0) {
					// удаляем задачу на восстановление лимита
					String query = "DELETE FROM contract_limit_period WHERE id=?";
					try(PreparedStatement ps = con.prepareStatement(query);) {
						ps.setInt(1, id);
						ps.executeUpdate();
					}

					query = "UPDATE contract_limit_manage SET clp_id = NULL WHERE clp_id=?";
					try(PreparedStatement ps = con.prepareStatement(query);) {
						ps.setInt(1, id);
						ps.executeUpdate();
					}

					// возвращает заданное значение
					query = "UPDATE contract SET closesumma=closesumma-? WHERE id=?";
					try(PreparedStatement ps = con.prepareStatement(query);) {
						ps.setBigDecimal(1, limitValue);
						ps.setInt(2, contractId);
						ps.executeUpdate();
					}

					// The log records the resulting limit; the delta appears only in the comment
					// text.
					try(ContractDao contractDao = new ContractDao( con, 0 ); ContractLimitLogManager contractLimitLogManager = new ContractLimitLogManager( con );){
						Contract contract = contractDao.get( contractId );
						if ( contract != null ) {

							ContractLimitLog contractLimitLog = ContractLimitLog.builder()
									.setLimitValue(contract.getBalanceLimit())
									.setUserId(0)
									.setContractId(contractId)
									.setComment("Изменение лимита на " + limitValue.toPlainString()).build();
							contractLimitLogManager.addContractLimitLog(contractLimitLog);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * вызывается при обработке события по приему платежа, для оплаты по лимиту
	 * @throws BGException 
	 */
	public static void clientPaymentEvent( final Connection con, final PaymentEvent event ) throws BGException {
		// для договора получить список по лимитам, которые не оплачены
		String query = "SELECT * FROM contract_limit_manage WHERE cid=? AND status<?";
		// Spreads one payment over the contract's open lowerings (status 0 or 1), in the order the
		// database returns them. Each row's coverage is the carried amount, plus its stored rest,
		// plus the sums of the payments already listed in pids.
		synchronized (limitMutex) {
			try(PreparedStatement ps = con.prepareStatement(query); PaymentDao paymentDao = new PaymentDao( con ) ) {

				ps.setInt(1 , event.getContractId());
				ps.setInt(2, VPAY_PAYOFFED);
				// rest starts as the new payment's sum. After each fully covered row it becomes
				// the surplus carried to the next row.
				BigDecimal rest = event.getPayment().getSum();
				int i = 0;
				try(ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						i++;
						int status = rs.getInt("status");
						int id	 = rs.getInt("id");
						BigDecimal limitSumm = rs.getBigDecimal("summ");

						int cid	= event.getContractId();

						List<Integer> pids = Utils.toIntegerList(rs.getString("pids"));
						// Payment ids that PaymentDao no longer finds add nothing to the sum.
						BigDecimal sum = rest.add(rs.getBigDecimal("rest"));

						for(Integer pid :  pids) {
							Payment p = paymentDao.get(pid);
							if(p != null) {
								sum = sum.add(p.getSum());
							}
						}


						// The new payment id is recorded only on the first row, so its amount is
						// counted there through pids later. Later rows get the carried surplus in
						// their rest column instead.
						if(i == 1) {
							query = "UPDATE contract_limit_manage SET pids=? WHERE id=?";
							try(PreparedStatement psUpdate = con.prepareStatement(query)) {
								pids.add(event.getPayment().getId());
								psUpdate.setString(1, Utils.toString(pids));
								psUpdate.setInt(2, id);
								psUpdate.executeUpdate();
							}
						} else {
							query = "UPDATE contract_limit_manage SET rest=? WHERE id=?";
							try(PreparedStatement psUpdate = con.prepareStatement(query)) {
								psUpdate.setBigDecimal(1, rest);
								psUpdate.setInt(2, id);
								psUpdate.executeUpdate();
							}
						}

						// Example: summ 50, an earlier payment of 30 in pids and a new payment of
						// 30 give sum = 30 + 0 + 30 = 60 ≥ 50. The row is marked paid, the limit
						// is restored by 50, and 10 carries on to the next row.
						if(sum.compareTo(limitSumm) >= 0) {
							// лимит полностью погашен - ставим соответствующий статус записи
							query = "UPDATE contract_limit_manage SET status=?, date2=? WHERE id=?";
							try(PreparedStatement psUpdate = con.prepareStatement(query)) {
								psUpdate.setInt(1, VPAY_PAYOFFED);
								psUpdate.setDate(2, TimeUtils.convertDateToSqlDate(event.getPayment().getDate()));
								psUpdate.setInt(3, id);
								psUpdate.executeUpdate();
							}
							// восстанавливаем лимит с учетом списанной суммы
							int limitPeriodId = rs.getInt("clp_id");
							restoreLimit(con, limitPeriodId, cid, limitSumm.negate());
							// остаток переносим на следующую запись
							rest = sum.subtract(limitSumm);
						} else if(sum.compareTo(BigDecimal.ZERO) <= 0 && status != VPAY_NOT_PAYOFFED) {//уменьшение
							// A sum at or below zero, which a negative payment can produce,
							// returns a partly paid row to unpaid and stops the loop.
							query = "UPDATE contract_limit_manage SET status=? WHERE id=?";
							try(PreparedStatement psUpdate = con.prepareStatement(query)) {
								psUpdate.setInt(1, VPAY_NOT_PAYOFFED);
								psUpdate.setInt(2, id);
								psUpdate.executeUpdate();
							}
							break;
						}
						else if(status != VPAY_PARTIAL_PAYOFFED) {
							// A positive but short sum marks the row as partly paid and stops.
							// Processing always ends at the first row that is not fully covered.
							query = "UPDATE contract_limit_manage SET status=? WHERE id=?";
							try(PreparedStatement psUpdate = con.prepareStatement(query)) {
								psUpdate.setInt(1, VPAY_PARTIAL_PAYOFFED);
								psUpdate.setInt(2, id);
								psUpdate.executeUpdate();
							}
							break;
						}
						else {//увеличение, но лимит не сброшен
							break;
						}
					}
				}
			} catch (SQLException e) {
				throw new BGException(e);
			}
		}
	}	

	/**
	 * Reads numbered rule groups contract.limit.1, contract.limit.2 and so on, stopping at the
	 * first number without label ids, so a gap ends the list. Defaults: no open lowerings
	 * tolerated, no expiry block, 1 to 10 days, 30 days between lowerings, sums of 10 to 100, and
	 * a minimum limit of -100.
	 */
	public static final List<ContractLimitParameters> load( Setup setup ) {

		final List<ContractLimitParameters> result = new ArrayList<>();

		Set<Integer> contractLabelIds = null;

		for(int i = 1; (contractLabelIds = getContractLabelIds( setup, i )) != null ;i++) {
			String prefix = "contract.limit." + i;

			int maxNotPayoffed = setup.getInt( prefix + ".maxnotpayoffed", 0);
			int maxPartialPayoffed = setup.getInt( prefix  + ".maxpartialpayoffed", 0);
			int maxExpiredForBlock = setup.getInt( prefix  + ".maxexpiredforblock", 0);
			int minDays = setup.getInt( prefix  + ".mindays", 1);
			int maxDays = setup.getInt( prefix  + ".maxdays", 10);
			int delayDays = setup.getInt( prefix  + ".delaydays", 30);
			BigDecimal minSumm = setup.getBigDecimal( prefix  + ".minsumm", new BigDecimal(10));
			BigDecimal maxSumm = setup.getBigDecimal( prefix  + ".maxsumm", new BigDecimal(100));
			BigDecimal minLimit = setup.getBigDecimal( prefix  + ".minlimit", new BigDecimal(-100));

			result.add( new ContractLimitParameters( contractLabelIds, maxNotPayoffed, maxPartialPayoffed,
					maxExpiredForBlock, minDays, maxDays, delayDays, minSumm, maxSumm, minLimit ) );
		}
		return result;
	}

	/**
	 * Чтение настроек групп договоров и соответствующего им лимита
	 */
	private static Set<Integer> getContractLabelIds(Setup setup, int n )
	{
		// The label.ids key is used when present. A group that has only the old groups key logs an
		// error and, by returning null, ends loading at that number.
		String ids = setup.get( "contract.limit."+n+".label.ids", null );
		if( ids != null )
		{
			return Utils.toIntegerSet( ids );
		}

		if( setup.get( "contract.limit."+n+".groups", null )  != null )
		{
			logger.error("ВНИМАНИЕ!!! Параметр \"contract.limit."+n+".groups\" необходимо заменить на \"contract.limit."+n+".label.ids\"");
		}

		return null;
	}

	/**
	 * Конфигурация.
	 */
	private static class Conf extends Config
	{
		/**
		 * Rules parsed once, when the config object is built. getContractLimitParameters reloads
		 * them from setup only if this list is null.
		 */
		final List<ContractLimitParameters> contractLimitParameters;

		public Conf(int moduleId, ParameterMap moduleSetup, Setup serverSetup)
		{
			super(moduleId, moduleSetup, serverSetup);
			this.contractLimitParameters = LimitManager.load(serverSetup);
		}
	}

	/**
	 * Возвращает правило понижения лимита, подходящее договору, если понижение сейчас разрешено
	 */
	public ContractLimitParameters getContractLimitParameters( final Setup setup, final Contract contract ) throws BGException
	{

		// Returns the first rule whose label ids overlap the contract's labels. It throws a user
		// message instead if no rule matches, the mode blocks lowering, the expiry count has
		// reached maxExpiredForBlock, there are too many open lowerings, or delayDays have not
		// passed since the last lowering.
		Objects.requireNonNull(setup, "setup is null");
		Objects.requireNonNull(contract, "contract is null");

		List<ContractLimitParameters> contractLimitParameters = setup.getConfig(0, Conf.class).contractLimitParameters;

		if( contractLimitParameters == null)
		{
			contractLimitParameters = load( setup );
		}

		try {

			ContractLabelManager contractLabelManager = new ContractLabelManager( con );
			List<Integer> contractLableIds =  contractLabelManager.getContractLabelIds( contract.getId() );

			logger.debug("contractLableIds = {}", Utils.toString( contractLableIds ) );

			ContractLimitParameters l = null;

			for( ContractLimitParameters cLParameters : contractLimitParameters)
			{
				logger.debug("contractLimitParameters = {}", Utils.toString( cLParameters.getContractLabelIds() ) );

				// Rules are tried in configuration order and the first overlap wins, so a contract
				// with labels from several groups gets the lowest-numbered group.
				if( cLParameters.getContractLabelIds().stream().anyMatch( a -> contractLableIds.contains( a ) ) )
				{
					l = cLParameters;
					break;
				}
			}

			if( l == null )
			{
				throw new BGMessageException( "Возможность понижения лимита заблокирована (не задана конфигурация)" );
			}

			// A contract with no mode row keeps MODE_DISABLED, so lowering stays blocked until a
			// row with mode 0 exists. If several rows match, the last one read wins.
			int mode =  MODE_DISABLED;
			int cnt = 0;
			try(PreparedStatement ps = con.prepareStatement("SELECT mode, cnt FROM contract_limit_manage_mode WHERE cid=?")){
				ps.setInt(1, contract.getId());
				try(ResultSet rs = ps.executeQuery()){
					while(rs.next()) {
						mode = rs.getInt(1);
						cnt = rs.getInt(2);
					}
				}
			}

			// проверить общий статус договора
			switch ( mode ) {
				case MODE_DISABLED: {
					throw new BGMessageException( "Возможность понижения лимита заблокирована" );
				}
				case MODE_DISABLED_FOR_EXPIRED: {
					throw new BGMessageException( setup.get( "limit.max.nopayed.msg", "Превышено максимальное количество просроченных понижений. Возможность понижения лимита заблокирована" ) );
				}
				default: {

					// Reaching the threshold switches the contract to MODE_DISABLED_FOR_EXPIRED
					// under user 0, which also resets cnt to 0; from then on the mode alone
					// blocks. For example, maxExpiredForBlock 3 with cnt 3 blocks, and 0 turns the
					// check off.
					if( l.getMaxExpiredForBlock() > 0 &&
						l.getMaxExpiredForBlock() <= cnt ) {
						setLimitManageMode( 0, contract.getId(), MODE_DISABLED_FOR_EXPIRED );
						throw new BGMessageException( setup.get( "limit.max.nopayed.msg", "Превышено максимальное количество просроченных понижений. Возможность понижения лимита заблокирована" ) );
					}

					// считаем по договору неоплаченные и частично оплаченные понижения
					// если их количество больше максимального, блокируем понижение

					int notPayoffed = 0;
					int partialPayoffed = 0;

					// One statement is reused with a different status to count unpaid rows and
					// then partly paid rows.
					try(PreparedStatement ps = con.prepareStatement("SELECT COUNT(id) FROM contract_limit_manage WHERE cid=? AND status=?")){
						ps.setInt(1, contract.getId());
						ps.setInt(2, VPAY_NOT_PAYOFFED);
						try(ResultSet rs = ps.executeQuery()){
							notPayoffed = rs.next() ? rs.getInt(1) : 0 ;
						}
						ps.setInt(2, VPAY_PARTIAL_PAYOFFED);
						try(ResultSet rs = ps.executeQuery()){
							partialPayoffed = rs.next() ? rs.getInt(1) : 0 ;
						}
					}


					// Existing rows are compared inclusively. With maxNotPayoffed 1 and one unpaid
					// lowering, 1 >= 1 passes and a second lowering may be created; the default 0
					// requires none outstanding.
					if( l.getMaxNotPayoffed() >= notPayoffed && l.getMaxPartialPayoffed() >= partialPayoffed ) {

						// повторное понижение возможно не раньше чем через delayDays дней после последнего

						LocalDate lastDate = null;

						try(PreparedStatement ps = con.prepareStatement("SELECT MAX(date1) FROM contract_limit_manage WHERE cid=?")){
							ps.setInt(1, contract.getId());
							try(ResultSet rs = ps.executeQuery()) {
								while(rs.next()) {
									Timestamp timestamp = rs.getTimestamp(1);
									lastDate = timestamp != null ? TimeUtils.convertTimestampToLocalDateTime( timestamp ).toLocalDate() : null;
								}
							}
						}

						if ( lastDate != null )
						{
							// If the last lowering was on day D and delayDays is 30, lowering is
							// blocked up to D+29 and allowed on D+30, since isAfter is false for
							// equal dates.
							lastDate = lastDate.plusDays( l.getDelayDays() );
							if ( lastDate.isAfter( LocalDate.now() ) ) {
								// A configured limit.delay.msg replaces the whole text, including
								// the date.
								throw new BGMessageException( setup.get( "limit.delay.msg", "Вы не можете в данный момент понизить лимит. Функция заблокирована до " + TimeUtils.format( lastDate, "dd.MM.yyyy" ) ) );
							}
						}
					} else {
						throw new BGMessageException( setup.get( "limit.max.current.msg", "Вы не можете в данный момент понизить лимит. Превышено максимальное количество не погашенных и/или частично погашенных понижений" ) );
					}
				}
			}

			return l;

		} catch (SQLException e) {
			throw new BGException(e);
		}
	}

	/**
	 * Lowers the limit by sum now and schedules its return after days. It writes limit minus sum
	 * through updateContractLimit, adds a restore task holding the negated sum dated now plus
	 * days, and links an unpaid manage row with date1 and date2 set to those two moments. For
	 * example, limit -100, sum 50 and days 5 give -150 now and a task that brings it back to -100
	 * in five days, unless payments restore it earlier.
	 */
	public void lowLimit(int cntractId, final BigDecimal sum, int days ) throws BGException {

		synchronized (limitMutex) {
			Calendar now = new GregorianCalendar();
			Calendar limitDate = (Calendar) now.clone();
			limitDate.add(Calendar.DATE, days);

			try {
				BigDecimal newLimit = null;
				try(ContractManager contractManager = new ContractManager( con )){
					newLimit = contractManager.getContractById(cntractId).getBalanceLimit().subtract(sum);
				}
				// User id -1 is written both to the limit log and to the task.
				updateContractLimit(-1, newLimit, cntractId, "", days);

				LimitChangeTask task = new LimitChangeTask();
				task.setContractId(cntractId);
				task.setUserId(-1);
				task.setDate( limitDate.getTime() );
				task.setDeltaSum(sum.negate());

				int taskId = addMoveTask( task );

				String query = "INSERT INTO contract_limit_manage (cid, clp_id, summ, date1, date2, status) VALUES (?,?,?,?,?,?)";
				try(PreparedStatement ps = con.prepareStatement(query)){
					ps.setInt(1, cntractId);
					ps.setInt(2, taskId);
					ps.setBigDecimal(3, sum);
					ps.setTimestamp( 4, TimeUtils.convertCalendarToTimestamp( now ) );
					ps.setTimestamp( 5, TimeUtils.convertCalendarToTimestamp( limitDate ) );
					ps.setInt(6, VPAY_NOT_PAYOFFED);
					ps.executeUpdate();
				}

				// Commits only when autocommit is off, which also commits any earlier uncommitted
				// work on this connection.
				if ( !con.getAutoCommit() ) {
					con.commit();
				}

			} catch (SQLException e) {
				throw new BGException( e );
			}
		}
	}

	/**
	 * Row view of contract_limit_manage, whose fields getUserLimitMove fills directly. As an inner
	 * class it can only be created through a LimitManager instance.
	 */
	public class UserLimitMove {
		private int id;
		/**
		 * summ is held as float, while the rest of the class uses BigDecimal for sums.
		 */
		private float summ;
		private Calendar date1;
		private Calendar date2;
		private int status;
		public Calendar getDate1() {
			return date1;
		}

		public void setDate1(Calendar date1) {
			this.date1 = date1;
		}

		public Calendar getDate2() {
			return date2;
		}

		public void setDate2(Calendar date2) {
			this.date2 = date2;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public float getSumm() {
			return summ;
		}

		public void setSumm(float summ) {
			this.summ = summ;
		}
	}

	/**
	 * mm is 1-based. For mm 2, date1 is the first day of month index 1, and date2, after adding a
	 * month and stepping back a day, is its last day.
	 */
	public List<UserLimitMove> getUserLimitMove(int contractId, int yy, int mm) {
		Calendar date1 = new GregorianCalendar(yy, mm-1, 1);
		Calendar date2 = (Calendar) date1.clone();
		date2.add(Calendar.MONTH, 1);
		date2.add(Calendar.DATE, -1);
		return getUserLimitMove(contractId, date1, date2);
	}

	/**
	 * Returns lowerings that overlap the period: date2 after date1 and date1 before date2, with
	 * NULL row dates or null arguments treated as open. SQL errors are printed, and whatever rows
	 * were read by then are returned.
	 */
	public List<UserLimitMove> getUserLimitMove(int contractId, Calendar date1, Calendar date2) {
		List<UserLimitMove> result = new ArrayList<>();

		String query = "SELECT * FROM contract_limit_manage WHERE cid=?"
				+ (date1 != null ? " AND (date2 IS NULL OR date2>?)" : "")
				+ (date2 != null ? " AND (date1 IS NULL OR date1<?)" : "");

		try(PreparedStatement ps = con.prepareStatement(query)){
			int index = 1;
			ps.setInt(index++, contractId);
			// Placeholders are numbered as they are appended, so the bindings must follow the same
			// order as the optional query parts.
			if ( date1 != null ) {
				ps.setDate( index++, TimeUtils.convertCalendarToSqlDate( date1 ) );
			}
			if ( date2 != null ) {
				ps.setDate( index++, TimeUtils.convertCalendarToSqlDate( date2 ) );
			}

			try(ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					UserLimitMove m = new UserLimitMove();
					m.date1 = TimeUtils.convertTimestampToCalendar(rs.getTimestamp("date1"));
					// date1 keeps its time of day, while date2 is read as a date only.
					m.date2 = TimeUtils.convertDateToCalendar(rs.getDate("date2"));
					m.summ = rs.getFloat("summ");
					m.status = rs.getInt("status");
					m.id = rs.getInt("id");
					result.add(m);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Возвращает режим понижения лимита по договору
	 */
	public int getLimitMode( int contractId ) throws BGException {
		// Unlike getContractLimitParameters, this method reports 0 (enabled) for a contract with
		// no mode row.
		int mode = 0;
		String query = "SELECT mode FROM contract_limit_manage_mode WHERE cid=?";

		try{
			try(PreparedStatement ps = con.prepareStatement(query)){
				ps.setInt(1, contractId);
				try(ResultSet rs = ps.executeQuery()) {
					while(rs.next()) {
						mode = rs.getInt(1);
					}
				}
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return mode;
	}

	/**
	 * Pages the contract's mode-change log. The current mode goes into the searchResult attribute
	 * "mode" and the total count into the page, and the page rows are returned rather than added
	 * to searchResult's list.
	 */
	public List<ContractSubPanelManage> getContractManage(SearchResult<ContractSubPanelManage> searchResult, int contractId) throws BGException {
		Page page = searchResult.getPage();
		List<ContractSubPanelManage> list = new ArrayList<>();

		searchResult.setAttribute( "mode", String.valueOf(getLimitMode( contractId )));

		String query = "SELECT dt, uid, mode FROM log_contract_limit_manage_mode WHERE cid=? ORDER BY dt " + page.sqlLimit();

		try(PreparedStatement ps = con.prepareStatement(query)) {
			ps.setInt(1, contractId);
			try(ResultSet rs = ps.executeQuery()) {
				while(rs.next()) {
					final User u = UserMap.getUser(rs.getInt(2));
					ContractSubPanelManage manage = new ContractSubPanelManage();
					manage.setContractId(contractId);
					manage.setDate( rs.getTimestamp(1));
					manage.setUser(u != null ? u.getTitle() : "?????");
					// Mode 0 is shown as unblocked and every other mode as blocked.
					manage.setValue(rs.getInt(3) == 0 ? "разблокировано" : "заблокировано");
					list.add(manage);
				}
			}
		} catch(Exception ex) {
			throw new BGException(ex);
		}

		// выставляем количество записей по запросу без учета лимита
		query = "SELECT COUNT(*) FROM log_contract_limit_manage_mode where cid=? ";

		// A separate COUNT gives the total without paging, because the page query carries a LIMIT.
		try{
			try(PreparedStatement ps = con.prepareStatement(query)){
				ps.setInt(1, contractId);
				int records = 0;
				try(ResultSet rs = ps.executeQuery()) {
					while(rs.next()) {
						records = rs.getInt(1);
					}
				}
				page.setRecordCount( records );
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}

		return list;
	}

	/**
	 * Inserts or updates the contract's mode; an update also resets the expiry counter to 0. A
	 * newly inserted row gets the table's default cnt. Every call also appends a log row that
	 * getContractManage reads back.
	 */
	public void setLimitManageMode(int userId, int contractId, int mode) throws BGException {
		boolean update = false;

		String query = "UPDATE contract_limit_manage_mode SET mode=?, cnt=? WHERE cid=?";
		try(PreparedStatement ps = con.prepareStatement(query)){
			ps.setInt(1, mode);
			ps.setInt(2, 0);
			ps.setInt(3, contractId);
			update = ps.executeUpdate() > 0;
		} catch (SQLException ex) {
			throw new BGException(ex);
		}

		if(!update) {
			query = "INSERT INTO contract_limit_manage_mode SET cid=?, mode=?";
			try(PreparedStatement ps = con.prepareStatement(query)){
				ps.setInt(1, contractId);
				ps.setInt(2, mode);
				ps.executeUpdate();
			} catch (SQLException ex) {
				throw new BGException(ex);
			}
		}

		// VALUES without a column list relies on the table's columns being in the order time,
		// user, mode, contract.
		query = "INSERT INTO log_contract_limit_manage_mode VALUES ( now(), ?, ?, ? )";
		try{
			try(PreparedStatement ps = con.prepareStatement(query)){
				ps.setInt(1, userId);
				ps.setInt(2, mode);
				ps.setInt(3, contractId);
				ps.executeUpdate();
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

}
