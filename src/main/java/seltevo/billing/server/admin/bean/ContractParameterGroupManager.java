/*
 * Maintains a table linking a group id (gid) to parameter ids (pid), with calls to remove all of a
 * group's rows, insert a list of pids and read them back as a set. Replacing a group's contents
 * means calling the delete before the insert. The write methods print and swallow errors, while
 * the read wraps SQLException in BGException.
 */
package seltevo.billing.server.admin.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

/**
 * Управление группами параметров договора
 */
@Deprecated
public class ContractParameterGroupManager
{
	public static final String TABLE_CONTRACT_PARAMETER_GROUP = "contract_parameter_group";

	protected Connection con = null;

	protected DefaultServerSetup setup = null;

	public ContractParameterGroupManager(Connection con)
	{
		this.con = con;
	}

	public ContractParameterGroupManager(Connection con, DefaultServerSetup setup)
	{
		this.con = con;
		this.setup = setup;
	}

	/**
	 * Removes every pid row of the group. Afterwards the group reads back as an empty set.
	 */
	public void deleteAllParameterInGroup(int groupId)
	{
		try
		{
			PreparedStatement ps = null;

			StringBuilder query = new StringBuilder("DELETE FROM ");
			query.append(TABLE_CONTRACT_PARAMETER_GROUP);
			query.append(" WHERE gid=?");

			ps = con.prepareStatement(query.toString());

			ps.setInt(1, groupId);

			ps.executeUpdate();

			ps.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * One statement is reused: gid is bound once and each pid is bound and run separately. A
	 * repeated pid gives a repeated insert. If one insert fails, earlier rows stay, since no
	 * transaction is handled here.
	 */
	public void addParameterInGroup(int groupId, List<Integer> pids)
	{
		try
		{
			PreparedStatement ps = null;

			StringBuilder query = new StringBuilder("INSERT INTO ");
			query.append(TABLE_CONTRACT_PARAMETER_GROUP);
			query.append(" SET gid=?, pid=?");

			ps = con.prepareStatement(query.toString());

			ps.setInt(1, groupId);
			for (Integer pid : pids)
			{
				ps.setInt(2, pid);

				ps.executeUpdate();
			}

			ps.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns an empty set when the group has no rows. Duplicate pid rows collapse into one entry.
	 */
	public Set<Integer> getParameterSetInGroup(int groupId)
		throws BGException
	{
		Set<Integer> parameterSet = new HashSet<Integer>();
		try
		{
			StringBuilder query = new StringBuilder("SELECT pid FROM ");
			query.append(TABLE_CONTRACT_PARAMETER_GROUP);
			query.append(" WHERE gid=");
			query.append(groupId);

			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(query.toString());
			while (rs.next())
				parameterSet.add(rs.getInt(1));
			rs.close();
			st.close();
		}
		catch (SQLException ex)
		{
			throw new BGException(ex);
		}
		return parameterSet;
	}
}
