/*
 * Follows the same pattern as the single-list DAO, but for multi-list contract parameters. Values
 * live in contract_parameter_type_multilist_values, usage is looked up in
 * contract_parameter_type_multilist_item, and list() always sorts by title. A positive
 * parameterTypeId narrows the listing to values whose pid matches.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * DAO для работы со значениями для мультисписков поля договора.
 */
public class ContractParameterMultiListItemDao
	extends AbstractIdDao<ContractParameterMultiListItem> implements Directory<ContractParameterMultiListItem>
{
	/**
	 * Used only by list(); a value of zero or below lists the values of all multi-list parameters.
	 */
	private int parameterTypeId;

	public ContractParameterMultiListItemDao(Connection con, int parameterTypeId)
	{
		super(con, 0, "contract_parameter_type_multilist_values");

		this.parameterTypeId = parameterTypeId;
	}

	@Override
	protected ContractParameterMultiListItem getFromRS(ResultSet rs) throws SQLException, BGException
	{
		ContractParameterMultiListItem result = new ContractParameterMultiListItem();
		result.setId(rs.getInt("id"));
		result.setTitle(rs.getString("title"));
		result.setParameterId(rs.getInt("pid"));
		result.setInUse(rs.getBoolean("inUse"));

		return result;
	}

	@Override
	protected void updateImpl(ContractParameterMultiListItem contractParameterMultiListItem) throws BGException, SQLException
	{
		boolean update = contractParameterMultiListItem.getId() > 0;
		// Inserts when the id is zero or negative and updates otherwise. Parameters 1 to 3 are
		// title, pid and inUse; parameter 4 is the id, bound on update only.
		String query = (update ? "UPDATE " : "INSERT INTO ") + tableName + " SET title=?, pid=?, inUse=?" + (update ? " WHERE id=?" : "");
		try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
		{
			int index = 1;
			ps.setString(index++, contractParameterMultiListItem.getTitle());
			ps.setInt(index++, contractParameterMultiListItem.getParameterId());
			ps.setBoolean(index++, contractParameterMultiListItem.isInUse());

			if (update)
				ps.setInt(index++, contractParameterMultiListItem.getId());

			ps.executeUpdate();

			// After an insert the bean receives the generated key, so callers can use its id right
			// away.
			if (!update)
				contractParameterMultiListItem.setId(ServerUtils.lastInsertId(ps));
		}
	}

	@Override
	protected int deleteImpl(int id) throws BGException, SQLException
	{
		boolean isUsed = false;

		// A value that a contract has blocks deletion.
		try (PreparedStatement ps = con.prepareStatement("SELECT cid FROM contract_parameter_type_multilist_item WHERE val=? LIMIT 1"))
		{
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// True as soon as one contract row holds the value.
				isUsed = rs.next();
			}
		}

		if (isUsed)
			throw new BGException("Нельзя удалить данное значение, т.к. оно используется.", "list.value.deleteError.isUsed");

		return super.deleteImpl(id);
	}

	@Override
	public ContractParameterMultiListItem get(String title) throws BGException
	{
		return super.get("title=?", title);
	}

	@Override
	public List<ContractParameterMultiListItem> list() throws BGException
	{
		// For example, parameterTypeId 4 gives the values with pid=4 ordered by title, while 0
		// gives all values, still ordered by title.
		if (parameterTypeId > 0)
			return super.list("pid=?", "title", parameterTypeId);

		return super.list(null, "title");
	}

}
