/*
 * Applies one bulk operation, chosen by the "type" request parameter, to each contract id parsed
 * from "cids". doAction dispatches to one private handler per type. Each handler reads its own
 * request parameters, skips null or non-positive contract ids (addContractTemplateComment and
 * deleteScript are the exceptions), and writes through managers, DAOs or direct SQL on the shared
 * connection con. Most handlers queue events with context.publishAfterCommit, so listeners are
 * notified only after the surrounding transaction commits. Group operations turn the selected
 * group numbers into a bitmask with calcMids.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.admin.bean.CommentUpdater;
import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractModuleManager;
import seltevo.billing.server.contract.bean.ContractScriptManager;
import seltevo.billing.server.contract.bean.ContractServiceManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.kernel.contract.limit.server.bean.LimitManager;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.event.events.ContractTariffUpdateEvent;
import ru.seltevo.bgbilling.kernel.tariff.server.event.ContractTariffChangedEvent;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTaskDataManager;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;

public class ActionContractGroupOperation extends ActionBase {
	@Override
	public void doAction() throws Exception {
		String type = getParameter("type");
		String cids = getParameter("cids");

		// A blank or missing cids does nothing, and an unrecognised type falls through every
		// branch without error.
		if (Utils.notBlankString(cids)) {
			List<Integer> contracts = Utils.toIntegerList(cids);

			// изменить статус у списка контрактов
			if ("changeStatus".equals(type)) {
				changeStatus(contracts);
			}
			// создать тарифный период
			else if ("openTariff".equals(type)) {
				openTariff(contracts);
			}
			// закрыть тарифный период
			else if ("closeTariff".equals(type)) {
				closeTariff(contracts);
			}
			// сменить тарифный период для контракта
			else if ("changeTariff".equals(type)) {
				changeTariff(contracts);
			}
			// добавить скрипты для списка контрактов
			else if ("addScript".equals(type)) {
				addScript(contracts);
			}
			// удалить скрипты у списка контрактов
			else if ("deleteScript".equals(type)) {
				deleteScript(contracts);
			}
			// дополнительный модуль в договоре
			else if ("addModules".equals(type)) {
				addModules(contracts);
			} else if ("deleteModules".equals(type)) {
				deleteModules(contracts);
			}
			// добавить разрешенную услугу
			else if ("addResolvedService".equals(type)) {
				addResolvedService(contracts);
			}
			// удалить разрешенную услугу
			else if ("deleteResolvedService".equals(type)) {
				deleteResolvedService(contracts);
			}
			// приостановить разрешенную услугу
			else if ("breakResolvedService".equals(type)) {
				breakResolvedService(contracts);
			}
			// добавить комментарий
			else if ("addContractTemplateComment".equals(type)) {
				addContractTemplateComment(contracts);
			}
			// добавить к группе
			else if ("addToGroup".equals(type)) {
				addToGroup(contracts);
			} else if ("deleteFromGroup".equals(type)) {
				deleteFromGroup(contracts);
			} else if ("unblockLimit".equals(type)) {
				unblockLimit(contracts);
			}
		}
	}

	/**
	 * Links every positive module id from "mids" to every positive contract id. One
	 * ContractModifiedEvent is queued per contract-module pair, so a contract given three modules
	 * gets three events.
	 */
	private void addModules(List<Integer> contracts) throws BGException {
		String mids = getParameter("mids");
		List<Integer> modules = Utils.toIntegerList(mids);

		ContractModuleManager msm = new ContractModuleManager(con);

		for (Integer contractId : contracts) {
			if (contractId != null && contractId > 0) {
				for (Integer moduleId : modules) {
					if (moduleId != null && moduleId > 0) {
						msm.addContractModule(contractId, moduleId);
						context.publishAfterCommit(new ContractModifiedEvent(userId, contractId));
					}
				}
			}
		}
	}

	/**
	 * Операция удаления списка доп.модулей у списка договоров
	 * @param contracts
	 * @throws BGException
	 */
	private void deleteModules(List<Integer> contracts) throws BGException {
		String moduleIds = getParameter("mids");
		List<Integer> modules = Utils.toIntegerList(moduleIds);

		ContractModuleManager contractModuleManager = new ContractModuleManager(con);

		for (Integer contractId : contracts) {
			if (contractId != null && contractId > 0) {
				for (Integer moduleId : modules) {
					if (moduleId != null && moduleId > 0) {
						contractModuleManager.deleteContractModule(contractId, moduleId);
						// As in addModules, an event is queued for each removed pair, not once per
						// contract.
						context.publishAfterCommit(new ContractModifiedEvent(userId, contractId));
					}
				}
			}
		}
	}

	// добавить разрешенную услугу на контракт
	private void addResolvedService(List<Integer> contracts) throws SQLException {
		String sids = getParameter("sids");
		String mids = getParameter("mids");
		Calendar date1 = TimeUtils.convertDateToCalendar(getDateParameter("date1"));
		Calendar date2 = TimeUtils.convertDateToCalendar(getDateParameter("date2"));
		String comment = getParameter("comment", "");

		List<Integer> services = Utils.toIntegerList(sids);

		PreparedStatement psInsert = con.prepareStatement("INSERT INTO contract_service (cid, sid, date1, date2, comment) VALUES (?, ?, ?, ?, ?)");
		PreparedStatement psSelectS = con.prepareStatement("SELECT * from contract_service where cid=? AND sid=?");
		PreparedStatement psSelectM = con.prepareStatement("SELECT * from contract_module where cid=? AND mid=?");
		// The period and comment are the same for every inserted row, so they are bound once; only
		// cid and sid change inside the loop.
		psInsert.setDate(3, TimeUtils.convertCalendarToSqlDate(date1));
		psInsert.setDate(4, TimeUtils.convertCalendarToSqlDate(date2));
		psInsert.setString(5, comment);
		ResultSet rs;
		for (Integer cid : contracts) {
			if (cid != null && cid > 0) {
				psSelectM.setInt(1, cid);
				psInsert.setInt(1, cid);
				psSelectS.setInt(1, cid);
				// "mids" must hold a single integer here; Integer.valueOf throws
				// NumberFormatException for a list or a blank value.
				psSelectM.setInt(2, Integer.valueOf(mids));
				rs = psSelectM.executeQuery();
				if (rs.next()) {
					for (Integer sid : services) {
						if (sid != null && sid > 0) {
							psSelectS.setInt(2, sid);
							ResultSet rsService = psSelectS.executeQuery();
							// Any existing row for the cid/sid pair blocks the insert, whatever
							// its dates, so running the operation twice adds nothing new.
							if (!rsService.next()) {
								psInsert.setInt(2, sid);
								psInsert.executeUpdate();
							}
							rsService.close();
						}
					}
				}
				rs.close();
			}
		}
		psInsert.close();
		psSelectS.close();
		psSelectM.close();
	}

	// удалить разрешенную услугу на контракте
	private void deleteResolvedService(List<Integer> contracts) throws SQLException {
		String sids = getParameter("sids");
		List<Integer> services = Utils.toIntegerList(sids);

		// Removes every row for each cid/sid pair regardless of its period, and does not check
		// modules the way addResolvedService does.
		PreparedStatement psDelete = con.prepareStatement("DELETE FROM contract_service WHERE cid=? AND sid=?");

		for (Integer cid : contracts) {
			if (cid != null && cid > 0) {
				psDelete.setInt(1, cid);
				for (Integer sid : services) {
					if (sid != null && sid > 0) {
						psDelete.setInt(2, sid);
						psDelete.executeUpdate();
					}
				}
			}
		}

		psDelete.close();
	}

	/**
	 * Suspends the chosen services for the inclusive range date1..date2 by splitting each affected
	 * contract_service record into a part before the break and a part after it.
	 */
	private void breakResolvedService(List<Integer> contracts) throws SQLException, BGException {
		Calendar date1 = TimeUtils.convertDateToCalendar(getDateParameter("date1"));
		Calendar date2 = TimeUtils.convertDateToCalendar(getDateParameter("date2"));

		String sids = getParameter("sids");
		List<Integer> services = Utils.toIntegerList(sids);

		if (date1 == null || date2 == null || date1.after(date2)) {
			throw new BGIllegalArgumentException();
		}
		if (services.size() == 0) {
			throw new BGMessageException("Выберите услуги!");
		}

		ContractServiceManager man = new ContractServiceManager(con);
		List<ContractService> contractServiceList = new ArrayList<ContractService>(1000);

		for (Integer cid : contracts) {
			if (cid != null && cid > 0) {
				// All affected records are gathered before any change is made, so the deletes and
				// inserts below cannot change what the lookup returns.
				List<ContractService> list = man.getContractServiceList(cid, services, date1, date2);
				contractServiceList.addAll(list);
			}
		}

		// Shifts the bounds in place, after the lookup has used the original values. For a break
		// from the 10th to the 20th, date1 becomes the 9th (end of the head piece) and date2
		// becomes the 21st (start of the tail piece).
		date1.add(Calendar.DATE, -1);
		date2.add(Calendar.DATE, 1);

		for (ContractService s : contractServiceList) {
			ContractService serv1 = s.clone();
			ContractService serv2 = s.clone();
			// Both clones get id 0 and are saved in "new" mode as separate records, while the
			// original is deleted by its own id.
			serv1.setId(0);
			serv2.setId(0);
			serv1.setDateFrom(date2.getTime());
			serv2.setDateTo(date1.getTime());
			man.deleteContractService(s.getId());
			// The tail is kept only if it is open-ended or still non-empty. For an original ending
			// on the 15th and a break to the 20th, the tail would run from the 21st to the 15th,
			// so it is dropped.
			if ((serv1.getDateTo() == null) || !serv1.getDateFrom().after(serv1.getDateTo())) {
				man.updateContractService("new", serv1);
			}

			// The head always ends on the shifted date1. It is kept if it has no start or starts
			// no later than that day. An original starting on the 12th with a break from the 10th
			// gives the 12th..9th, so it is dropped.
			if ((serv2.getDateFrom() == null) || !serv2.getDateFrom().after(serv2.getDateTo())) {
				man.updateContractService("new", serv2);
			}
		}

	}

	/**
	 * Requires a non-negative "status" and "date1"; "date2" may be absent. The DAO is closed by
	 * try-with-resources after all contracts are processed, and each change is recorded with the
	 * current userId.
	 */
	private void changeStatus(List<Integer> contracts) throws Exception {
		int newStatus = getIntParameter("status", -1);
		Date date1 = getDateParameter("date1");
		Date date2 = getDateParameter("date2");
		String comment = getParameter("comment", "");

		if (newStatus < 0 || date1 == null) {
			throw new BGIllegalArgumentException();
		}

		try (ContractStatusDao contractStatusDao = new ContractStatusDao(con)) {
			for (Integer contractId : contracts) {
				if (contractId != null && contractId > 0) {
					contractStatusDao.changeStatus(
							ContractStatus.builder().setContractId(contractId)
									.setStatus(newStatus)
									.setDateFrom(date1)
									.setDateTo(date2)
									.setComment(comment)
									.build(), userId);
				}
			}
		}
	}

	/**
	 * Opens a tariff period for every contract × tariff pair from "cids" and "tids", with a shared
	 * period, comment and position (default 0).
	 */
	private void openTariff(List<Integer> contracts) throws BGException {
		String tids = getParameter("tids");
		LocalDate date1 = TimeUtils.convertDateToLocalDate(getDateParameter("date1"));
		LocalDate date2 = TimeUtils.convertDateToLocalDate(getDateParameter("date2"));
		String comment = getParameter("comment", "");
		int position = getIntParameter("pos", 0);

		// The period check runs on the raw date parameters before date1 is tested for null.
		TimeUtils.checkPeriod(getDateParameter("date1"), getDateParameter("date2"));

		if (date1 == null) {
			throw new BGIllegalArgumentException();
		}

		List<Integer> tariffs = Utils.toIntegerList(tids);

		// When the setup key check.double.tariff is "1", a pair is skipped if
		// checkDoubleTariffForContract reports it. Otherwise every pair is written.
		boolean checkDouble = setup.get("check.double.tariff", "0").equals("1");

		try (ContractTariffDao contractTariffDao = new ContractTariffDao(con)) {
			for (Integer contractId : contracts) {
				if (contractId != null && contractId > 0) {
					for (Integer tpid : tariffs) {
						if (tpid != null && tpid > 0) {

							if (!checkDouble || !contractTariffDao.checkDoubleTariffForContract(contractId, tpid, date1, date2)) {
								ContractTariff contractTariff = ContractTariff.builder()
										.setId(-1)
										.setContractId(contractId)
										.setTariffPlanId(tpid)
										.setPosition(position)
										.setPeriod(new Period(date1, date2))
										.setComment(comment)
										.setEntityModuleId(0)
										.setEntityId(0)
										.build();

								// The record is built with id -1 and passed to update. Two events
								// follow it: a tariff change for the contract and an update event
								// flagged true.
								contractTariffDao.update(contractTariff);
								context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
								context.publishAfterCommit(new ContractTariffUpdateEvent(userId, contractId, contractTariff, true));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the end date to "date" on each contract tariff that list(contractId, dateClose) returns
	 * and whose plan is in "tids". The position is replaced only when "pos" is positive; the
	 * default -1 leaves it unchanged.
	 */
	private void closeTariff(List<Integer> contracts) throws BGException {
		String tids = getParameter("tids");
		LocalDate dateClose = TimeUtils.convertDateToLocalDate(getDateParameter("date"));
		List<Integer> tariffs = Utils.toIntegerList(tids);
		int position = getIntParameter("pos", -1);

		if (dateClose == null) {
			throw new BGIllegalArgumentException();
		}

		for (Integer contractId : contracts) {
			if (contractId != null && contractId > 0) {
				// A new DAO is opened and closed for each contract, not once for the whole batch.
				try (ContractTariffDao contractTariffDao = new ContractTariffDao(con)) {
					List<ContractTariff> contractTarifs = contractTariffDao.list(contractId, dateClose);

					for (Integer tpid : tariffs) {
						if (tpid != null && tpid > 0) {
							for (ContractTariff contractTariff : contractTarifs) {
								if (tpid == contractTariff.getTariffPlanId()) {
									contractTariff.getPeriod().setLocalDateTo(dateClose);
									if (position > 0) {
										contractTariff.setPosition(position);
									}
									contractTariffDao.update(contractTariff);

									context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
									context.publishAfterCommit(new ContractTariffUpdateEvent(userId, contractId, contractTariff, false));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces plan tid1 with tid2 on each contract. Every record returned for date1 that has plan
	 * tid1 is closed on date1, and an open-ended tid2 period starting on date2 is written for it.
	 */
	private void changeTariff(List<Integer> contracts) throws BGException {
		int tidClose = getIntParameter("tid1", -1);
		int tidOpen = getIntParameter("tid2", -1);
		LocalDate dateClose = TimeUtils.convertDateToLocalDate(getDateParameter("date1"));
		LocalDate dateOpen = TimeUtils.convertDateToLocalDate(getDateParameter("date2"));
		String comment = getParameter("comment", "");
		int position = getIntParameter("pos", 0);

		TimeUtils.checkPeriod(getDateParameter("date1"), getDateParameter("date2"));

		if (dateClose == null || dateOpen == null || tidClose <= 0 || tidOpen <= 0) {
			throw new BGIllegalArgumentException();
		}

		for (Integer contractId : contracts) {
			if (contractId != null && contractId > 0) {
				try (ContractTariffDao contractTariffDao = new ContractTariffDao(con)) {
					List<ContractTariff> contractTarifs = contractTariffDao.list(contractId, dateClose);

					for (ContractTariff contractTariff : contractTarifs) {
						// Contracts with no tid1 record returned for date1 get nothing. Each
						// matching record opens its own tid2 period, so two matching records give
						// two new periods.
						if (tidClose == contractTariff.getTariffPlanId()) {
							contractTariff.getPeriod().setLocalDateTo(dateClose);
							contractTariffDao.update(contractTariff);
							ContractTariff contractTariffOpen = ContractTariff.builder()
									.setId(-1)
									.setContractId(contractId)
									.setTariffPlanId(tidOpen)
									.setPosition(position)
									.setPeriod(new Period(dateOpen, null))
									.setComment(comment)
									.setEntityModuleId(0)
									.setEntityId(0)
									.build();

							contractTariffDao.update(contractTariffOpen);
							context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
							// The closed record is published with flag false and the newly opened
							// one with flag true, along with the contract-level change event.
							context.publishAfterCommit(new ContractTariffUpdateEvent(userId, contractId, contractTariff, false));
							context.publishAfterCommit(new ContractTariffUpdateEvent(userId, contractId, contractTariffOpen, true));
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing unless templateId is positive. Every id in the list gets the template as
	 * title_pattern_id, with no positivity filter, and then a single CommentUpdater task is queued
	 * for that template.
	 */
	private void addContractTemplateComment(List<Integer> contracts) throws SQLException {
		int templateId = getIntParameter("templateId", -1);
		if (templateId > 0) {
			String query = "UPDATE contract SET title_pattern_id=? WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			for (Integer cid : contracts) {
				ps.setInt(1, templateId);
				ps.setInt(2, cid);
				ps.executeUpdate();
			}
			ps.close();
			new RunTaskDataManager(con).addTask(new CommentUpdater(templateId));
		}
	}

	/**
	 * Binds script "script" to each positive contract for the period date1..date2. Both a missing
	 * date1 and a missing script id are rejected.
	 */
	private void addScript(List<Integer> contracts) throws BGException {
		Calendar date1 = TimeUtils.convertDateToCalendar(getDateParameter("date1"));
		Calendar date2 = TimeUtils.convertDateToCalendar(getDateParameter("date2"));
		String comment = getParameter("comment", "");
		Boolean addOnlyMissing = getBooleanParameter("addOnlyMissing");
		int scriptId = getIntParameter("script", -1);

		TimeUtils.checkPeriod(getDateParameter("date1"), getDateParameter("date2"));

		if (date1 == null || scriptId == -1) {
			throw new BGIllegalArgumentException();
		}

		ContractScriptManager manager = new ContractScriptManager(con);

		for (Integer cid : contracts) {
			if (cid != null && cid > 0) {
				boolean mustAdd = true;

				// With addOnlyMissing set, contracts for which getContractScriptByScriptId returns
				// a record are skipped; otherwise a new binding is added even if one exists.
				if (addOnlyMissing) {
					ContractScript contractScript = manager.getContractScriptByScriptId(cid, scriptId);
					if (contractScript != null) {
						mustAdd = false;
					}
				}

				if (mustAdd) {
					ContractScript contractScript = new ContractScript();
					contractScript.setContractId(cid);
					contractScript.setScriptId(scriptId);
					// date1 is non-null at this point because of the earlier check; date2 may be
					// null, which gives an open end.
					contractScript.setPeriod(new Period(date1 != null ? date1.getTime() : null, date2 != null ? date2.getTime() : null));
					contractScript.setComment(comment);
					manager.updateContractScript(contractScript);
				}

			}
		}
	}

	private void deleteScript(List<Integer> contracts) throws BGException {
		int scriptId = getIntParameter("script", -1);

		if (scriptId == -1) {
			throw new BGIllegalArgumentException();
		}

		ContractScriptManager manager = new ContractScriptManager(con);
		// The whole id list goes to the manager in one call, with no per-id filtering here.
		manager.deleteScript(scriptId, contracts);
	}

	// разблокировать контракт
	private void unblockLimit(List<Integer> contracts) {
		int BLOCKED = 0;
		long gr = calcMids(Utils.toIntegerList(getParameter("mids")));

		try (ContractDao contractDao = new ContractDao(con, userId)) {

			LimitManager lm = new LimitManager(con);

			for (Integer cid : contracts) {
				if (cid != null && cid > 0) {
					Contract contract = contractDao.get(cid);

					long contractGroups = contract.getGroups();

					if (gr != 0 && (contractGroups & gr) != 0) {
						continue;
					}
					lm.setLimitManageMode(userId, cid, BLOCKED);
				}
			}
		} catch (BGException e) {
			e.printStackTrace();
		}
	}

	// добавить к группам
	private void addToGroup(List<Integer> contracts) throws SQLException, BGException {
		ServerContext serverContext = (ServerContext) ServerContext.get();
		ContractLabelService contractLabelService = serverContext.getService(ContractLabelService.class, 0);

		try (PreparedStatement ps = con.prepareStatement("UPDATE contract SET gr=gr|? WHERE id=?")) {

			long gr = calcMids(Utils.toIntegerList(getParameter("mids")));

			// A mask of 0 changes nothing. A mask with bit 63 set is negative, so it is skipped as
			// well.
			if (gr > 0) {
				for (Integer cid : contracts) {
					if (cid != null && cid > 0) {
						ps.setLong(1, gr);
						ps.setInt(2, cid);
						ps.executeUpdate();

						contractLabelService.syncLabelAndGroupContract(cid);
						context.publishAfterCommit(new ContractModifiedEvent(userId, cid));
					}
				}
			}
		}
	}

	// удалить из групп
	private void deleteFromGroup(List<Integer> contracts) throws SQLException, BGException {
		ServerContext serverContext = (ServerContext) ServerContext.get();
		ContractLabelService contractLabelService = serverContext.getService(ContractLabelService.class, 0);

		try (PreparedStatement ps = con.prepareStatement("UPDATE contract SET gr=gr&~? WHERE id=?")) {
			long gr = calcMids(Utils.toIntegerList(getParameter("mids")));

			if (gr > 0) {
				for (Integer cid : contracts) {
					if (cid != null && cid > 0) {
						ps.setLong(1, gr);
						ps.setInt(2, cid);
						ps.executeUpdate();

						contractLabelService.syncLabelAndGroupContract(cid);
						context.publishAfterCommit(new ContractModifiedEvent(userId, cid));
					}
				}
			}
		}
	}

	// рассчитать группы
	private long calcMids(List<Integer> groups) {
		long gr = 0;
		for (Integer mid : groups) {
			if (mid != null && mid > -1) {
				gr |= (1L << mid);
			}
		}
		return gr;
	}

}
