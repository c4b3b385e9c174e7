/*
 * Reads, saves and deletes contract parameter groups through the inherited id-based DAO and also
 * serves them as a Directory. Each group row becomes a ContractParameterGroup whose attribute list
 * comes from a ContractParameterGroupAttrDao on the same connection. Saving inserts or updates by
 * id. Deletion is refused while any contract or contract pattern still points at the group through
 * pgid.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ContractParameterGroupDao
	extends AbstractIdDao<ContractParameterGroup> implements Directory<ContractParameterGroup>
{
	/**
	 * Created in the constructor on the same connection. getFromRS calls it once per group row, so
	 * every list() result costs one extra attribute lookup per group.
	 */
	private ContractParameterGroupAttrDao attrDao;

	public ContractParameterGroupDao(Connection con)
	{
		super(con, 0, "contract_parameter_group_name");
		this.attrDao = new ContractParameterGroupAttrDao(con);
	}

	@Override
	protected ContractParameterGroup getFromRS(ResultSet rs) throws SQLException, BGException
	{
		int id = rs.getInt("id");

		return ContractParameterGroup.builder()
				.setId(id)
				.setTitle(rs.getString("title"))
				.setAttributeList(attrDao.list(id))
				.build();
	}

	@Override
	protected void updateImpl(ContractParameterGroup contractParameterGroup) throws BGException, SQLException
	{
		boolean update = contractParameterGroup.getId() > 0;
		// An id above zero selects UPDATE, otherwise INSERT. Id 0 gives "INSERT INTO <table> SET
		// title=?", while id 7 gives "UPDATE <table> SET title=? WHERE id=?" with 7 bound as the
		// second parameter.
		String query = (update ? "UPDATE " : "INSERT INTO ") + tableName + " SET title=?" + (update ? " WHERE id=?" : "");
		try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
		{
			int i = 1;
			ps.setString(i++, contractParameterGroup.getTitle());
			if (update)
				ps.setInt(i++, contractParameterGroup.getId());
			ps.executeUpdate();
			// Only a new row writes the generated key back, so the caller's bean carries its
			// database id after the insert.
			if (!update)
				contractParameterGroup.setId(ServerUtils.lastInsertId(ps));
		}
	}

	@Override
	protected int deleteImpl(int id) throws BGException, SQLException
	{
		// Both checks run before anything is deleted, so a group still in use leaves the database
		// unchanged and the user gets the BGMessageException text.
		checkContractUsed(id);
		checkContractPatternUsed(id);

		int result = super.deleteImpl(id);

		// Once the group row itself is gone, rows in contract_parameter_group that reference it
		// through gid are removed as well.
		String query = "DELETE FROM contract_parameter_group WHERE gid=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, id);
			ps.executeUpdate();
		}

		return result;
	}

	private void checkContractUsed(int id) throws SQLException, BGMessageException
	{
		boolean found = false;
		String query = "SELECT id FROM contract WHERE pgid=? LIMIT 1";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
					found = true;
			}
		}
		if (found)
			throw new BGMessageException("Удаление невозможно, группа используется в договорах.");
	}

	private void checkContractPatternUsed(int id) throws SQLException, BGMessageException
	{
		boolean found = false;
		String query = "SELECT id FROM contract_pattern WHERE pgid=? LIMIT 1";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
					found = true;
			}
		}
		if (found)
			throw new BGMessageException("Удаление невозможно, группа используется в шаблонах договора.");
	}

	@Override
	public ContractParameterGroup get(String title) throws BGException
	{
		return super.get("title=?", title);
	}

	@Override
	public List<ContractParameterGroup> list() throws BGException
	{
		// No filter and no ordering, so every group is returned.
		return super.list(null, null);
	}

}
