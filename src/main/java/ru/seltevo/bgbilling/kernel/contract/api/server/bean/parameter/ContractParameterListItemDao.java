/*
 * Stores the selectable values of a list-type contract parameter in
 * contract_parameter_type_7_values; each value is tied to its parameter through pid and flagged by
 * inUse. A DAO built with a positive parameterTypeId lists only that parameter's values. Deletion
 * checks contract_parameter_type_7 first, so a value a contract still holds cannot be removed.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * DAO для работы со значениями выпадающего списка (поля договора: список).
 */
public class ContractParameterListItemDao
	extends AbstractIdDao<ContractParameterListItem> implements Directory<ContractParameterListItem>
{
	/**
	 * Filter for list(); zero or a negative value means no filter. It has no effect on get, update
	 * or delete.
	 */
	private int parameterTypeId;

	public ContractParameterListItemDao(Connection con, int parameterTypeId)
	{
		super(con, 0, "contract_parameter_type_7_values");

		this.parameterTypeId = parameterTypeId;
	}

	@Override
	protected ContractParameterListItem getFromRS(ResultSet rs) throws SQLException, BGException
	{
		ContractParameterListItem result = new ContractParameterListItem();
		result.setId(rs.getInt("id"));
		result.setTitle(rs.getString("title"));
		result.setParameterId(rs.getInt("pid"));
		result.setInUse(rs.getBoolean("inUse"));

		return result;
	}

	@Override
	protected void updateImpl(ContractParameterListItem contractParameterListItem) throws BGException, SQLException
	{
		boolean update = contractParameterListItem.getId() > 0;
		// An id above zero updates that row; otherwise a new row is inserted. Title, pid and inUse
		// are bound in that order at positions 1 to 3, and the id, when present, at 4.
		String query = (update ? "UPDATE " : "INSERT INTO ") + tableName + " SET title=?, pid=?, inUse=?" + (update ? " WHERE id=?" : "");
		try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
		{
			int index = 1;
			ps.setString(index++, contractParameterListItem.getTitle());
			ps.setInt(index++, contractParameterListItem.getParameterId());
			ps.setBoolean(index++, contractParameterListItem.isInUse());

			if (update)
				ps.setInt(index++, contractParameterListItem.getId());

			ps.executeUpdate();

			// A fresh insert stores the generated key in the bean.
			if (!update)
				contractParameterListItem.setId(ServerUtils.lastInsertId(ps));
		}
	}

	@Override
	protected int deleteImpl(int id) throws BGException, SQLException
	{
		// A value cannot be deleted while a contract has it. The exception carries a message key
		// for the client.
		try (PreparedStatement ps = con.prepareStatement("SELECT cid FROM contract_parameter_type_7 WHERE val=? LIMIT 1"))
		{
			boolean isUsed = false;

			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// Any single matching row is enough, which is why the query stops at LIMIT 1.
				isUsed = rs.next();
			}

			if (isUsed) {
				throw new BGException("Нельзя удалить данное значение, т.к. оно используется.", "list.value.deleteError.isUsed");
			}
		}

		// Reached only when no contract holds the value.
		return super.deleteImpl(id);
	}

	@Override
	public ContractParameterListItem get(String title) throws BGException
	{
		return super.get("title=?", title);
	}

	@Override
	public List<ContractParameterListItem> list() throws BGException
	{
		// With parameterTypeId 3 only rows with pid=3 come back; with 0, the values of every list
		// parameter do. No order is requested in either case.
		return parameterTypeId > 0 ?
				super.list("pid=?", null, parameterTypeId) :
				super.list(null, null);
	}

}
