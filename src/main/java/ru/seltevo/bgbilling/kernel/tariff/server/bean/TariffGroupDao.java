/*
 * Reads and writes tariff groups in tariff_group, keeping each group's dated plan list in
 * tariff_group_tariff. AbstractIdDao's generic get, list and update paths call back into getFromRS
 * and updateImpl. getFromRS runs a second query per group through a statement prepared on first
 * use and held until close. Saving writes the group row first, so a new group has its generated
 * id, and then replaces its whole plan list. The older map-returning lookups print errors and
 * return partial or empty maps, and getTariffGroupById logs the error and returns null, instead of
 * throwing.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class TariffGroupDao extends AbstractIdDao<TariffGroup> implements Directory<TariffGroup> {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Created lazily by getFromRS, reused for every group row this DAO reads, and closed in close.
	 */
	private PreparedStatement loadPlanListPS;

	public TariffGroupDao(Connection con) {
		// The table name becomes tableName, which updateImpl builds its SQL from.
		super(con, 0, "tariff_group");
	}

	public List<TariffGroup> getTariffGroupList(int domainId) throws BGException {
		// Filters on domain_id and orders by title through the inherited list helper.
		return list("domain_id", "title", domainId);
	}

	/**
	 * @deprecated используйте list
	 */
	@Deprecated
	public Map<Integer, TariffGroup> getTariffGroupMap() {
		Map<Integer, TariffGroup> result = new HashMap<>();
		String query = "SELECT * FROM tariff_group";
		try (PreparedStatement ps = con.prepareStatement(query);
				ResultSet rs = ps.executeQuery();) {
			while (rs.next()) {
				TariffGroup tpg = getFromRS(rs);
				result.put(tpg.getId(), tpg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * работает в обход стандартной логики
	 */
	public Map<Integer, TariffGroup> getTariffGroupMap(String ids) {
		Map<Integer, TariffGroup> result = new HashMap<>();
		// ids подставляется в запрос, поэтому допускаются только числа через запятую
		if (ids == null || !ids.matches("[0-9,\\s-]+")) {
			return result;
		}
		String query = "SELECT * FROM tariff_group WHERE id IN (" + ids + ")";
		try (PreparedStatement ps = con.prepareStatement(query);
				ResultSet rs = ps.executeQuery();) {
			while (rs.next()) {
				TariffGroup tpg = getFromRS(rs);
				result.put(tpg.getId(), tpg);
			}
		} catch (Exception ex) {
			// Any failure prints the stack trace and returns whatever groups were read before it.
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * @deprecated используйте get
	 */
	@Deprecated
	public TariffGroup getTariffGroupById(int id) {
		try {
			// A BGException from get is logged and becomes a null result.
			return get(id);
		} catch (BGException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * @deprecated используйте getTariffGroupList
	 */
	@Deprecated
	public Map<Integer, TariffGroup> getTariffGroupMask() {
		Map<Integer, TariffGroup> result = new HashMap<>();
		try {
			String query = "SELECT * FROM tariff_group";
			PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				TariffGroup group = getFromRS(rs);
				result.put(group.getId(), group);
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// обновление списка тарифов
	private void updateGroupTariffList(TariffGroup tariffGroup) throws SQLException {
		// The plan list is replaced wholesale: all existing rows for the group are deleted first,
		// so a null plan list leaves the group with no plans.
		deleteGroupTariffList(tariffGroup.getId());

		if (tariffGroup.getPlanList() != null) {
			String query = "INSERT INTO tariff_group_tariff (tgid, tpid, date1, date2, comment) "
					+ "VALUES (?, ?, ?, ?, ?)";
			PreparedStatement ps = con.prepareStatement(query);
			// The group id is bound once and kept for every row; only parameters 2 to 5 change per
			// plan.
			ps.setInt(1, tariffGroup.getId());
			
			for (TariffGroupTariff plan: tariffGroup.getPlanList()) {
				ps.setInt(2, plan.getId());
				ps.setDate(3, TimeUtils.convertDateToSqlDate(plan.getDate1()));
				ps.setDate(4, TimeUtils.convertDateToSqlDate(plan.getDate2()));
				ps.setString(5, plan.getComment());

				ps.executeUpdate();
			}
			ps.close();
		}
	}

	// удаляем тарифы группы из БД
	private void deleteGroupTariffList(int tariffGroupId) throws SQLException {
		String query = "DELETE FROM tariff_group_tariff WHERE tgid=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, tariffGroupId);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public TariffGroup get(String title) throws BGException {
		return super.get("title=?", title);
	}

	@Override
	public List<TariffGroup> list() throws BGException {
		return super.list(null, "title");
	}
	
	@Override
	protected TariffGroup getFromRS(ResultSet rs) throws SQLException, BGException {
		TariffGroup tariffGroup = new TariffGroup();
		tariffGroup.setId(rs.getInt("id"));
		tariffGroup.setTitle(rs.getString("title"));
		tariffGroup.setTransferMode(rs.getInt("tm"));
		tariffGroup.setDaysForward(rs.getInt("df"));
		tariffGroup.setPos(rs.getInt("pos"));
		tariffGroup.setDomainId(rs.getInt("domain_id"));

		// Preparing once per DAO avoids re-preparing the statement for each row when a list call
		// reads many groups. The statement runs while the caller's group result set is still open.
		if (loadPlanListPS == null) {
			loadPlanListPS = con.prepareStatement("SELECT `group`.tpid, tariff.title, `group`.date1, `group`.date2, `group`.comment "
				+ "FROM tariff_group_tariff as `group` "
				+ "LEFT JOIN tariff_plan as `tariff` ON tariff.id=`group`.tpid "
				+ "WHERE `group`.tgid=?");
		}
		
		loadPlanListPS.setInt(1, tariffGroup.getId());
		// A fresh list means the group holds only the plans read for its own id, and an empty list
		// when none are found.
		tariffGroup.setPlanList(new ArrayList<>());
		ResultSet planListRS = loadPlanListPS.executeQuery();
		while (planListRS.next()) {
			int tariffId			= planListRS.getInt(1);
			String tariffTitle		= planListRS.getString(2);
			Date date1				= TimeUtils.convertSqlDateToDate(planListRS.getDate(3));
			Date date2				= TimeUtils.convertSqlDateToDate(planListRS.getDate(4));
			String comment			= planListRS.getString(5);
			
            tariffGroup.addPlanList(tariffId, tariffTitle, date1, date2, comment);
		}
		planListRS.close();
		return tariffGroup;
	}

	@Override
	protected void updateImpl(TariffGroup tariffGroup) throws BGException, SQLException {
		// An id below 1 marks a new group: id 0 inserts a row, while id 5 updates row 5.
		boolean insert = tariffGroup.getId() < 1;
		// Uses the INSERT ... SET form, so one column list serves both statements, and the id
		// parameter is appended only for UPDATE.
		String query = (insert ? "INSERT INTO " : "UPDATE ") + tableName
				+ " SET title=?, tm=?, df=?, pos=?, domain_id=?"
				+ (insert ? "" : " WHERE id=?");
		PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
		
		int parameterIndex = 1;
		ps.setString(parameterIndex++, tariffGroup.getTitle());
		ps.setInt(parameterIndex++, tariffGroup.getTransferMode());
		ps.setInt(parameterIndex++, tariffGroup.getDaysForward());
		ps.setInt(parameterIndex++, tariffGroup.getPos());
		ps.setInt(parameterIndex++, tariffGroup.getDomainId());
		if (!insert) {
			ps.setInt(parameterIndex++, tariffGroup.getId());
		}
		ps.executeUpdate();
		if (insert) {
			// The generated key is stored in the bean before the plan list is written, because
			// those rows are keyed by the group id.
			tariffGroup.setId(ServerUtils.lastInsertId(ps));
		}
		ps.close();
		
		updateGroupTariffList(tariffGroup);
	}

	@Override
	public void close() throws BGException {
		// Superclass resources are closed first; a SQLException from closing the cached statement
		// is rethrown as BGException.
		super.close();

		try {
			if (loadPlanListPS != null && !loadPlanListPS.isClosed()) {
				loadPlanListPS.close();
			}
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}
}
