/*
 * Loads every row of the script table, ordered by title, into Script beans that carry only id and
 * title; getScriptMap builds on the same list through Id.newMap. A query failure is printed, not
 * thrown, so callers get the rows read before it, or an empty list.
 */
package seltevo.billing.server.script.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.script.common.bean.Script;
import ru.seltevo.common.model.Id;

/**
 * Reads the contract scripts (table script): the sets of functions that contracts are given through contract_script.
 */
public class ScriptManager
{
	private Connection con;

	public ScriptManager(Connection con)
	{
		this.con = con;
	}

	public List<Script> getScriptList()
	{
		List<Script> result = new ArrayList<>();
		try (PreparedStatement ps = con.prepareStatement("SELECT id, title FROM script ORDER BY title");
			 ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				Script script = new Script();
				script.setId(rs.getInt("id"));
				script.setTitle(rs.getString("title"));
				result.add(script);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	public Map<Integer, Script> getScriptMap()
	{
		return Id.newMap(getScriptList());
	}
}
