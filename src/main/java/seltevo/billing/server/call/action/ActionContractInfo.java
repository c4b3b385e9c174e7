/*
 * Lists the child logins of one contract in a module as a table of rows, optionally limited to a
 * single object_id. doAction reads the logins ordered by login and start date and writes one row
 * per login. While doing so it records each login id in a comma-separated id list and in an
 * id-to-row map. getAliases then uses both to look up every alias of those logins and fill the
 * alias column of the rows already built.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.TimeUtils;

/**
 * Параметры дочерних логинов контракта
 * входные параметры - mid, cid, object_id (the optional field)
 * <table>
 * 	<data>
 * 		<row
 * 			f0="id"
 * 			f1="Логин"
 * 			f2="Псевдонимы"
 * 			f3="Период действия"
 * 			f4="Сессии"
 * 			f5="Статус"
 * 			f6="Коментарий"
 * 		/>
 * 	</data>
 * </table>
 */
public class ActionContractInfo extends ActionBase
{

	public void doAction() throws SQLException, BGException
	{        
		// Both the module and the contract must be positive; there is no partial result for a
		// missing one.
		if( mid < 1 || cid < 1 ) throw new BGIllegalArgumentException();

        // The default 0 means no object filter, so only a positive object_id narrows the query.
        int object_id = getIntParameter("object_id", 0);

		Element table = createElement(rootNode, "table");
		Element data  = createElement(table, "data");

		//alias
		StringBuilder buf = new StringBuilder();
		// buf accumulates the ids as text for the later IN list, for example "5, 7". The ids map
		// lets getAliases reach each login's row without searching the DOM.
		HashMap<Integer, Element> ids = new HashMap<Integer, Element>();
		String query = "SELECT id, login, date1, date2, session, status, comment FROM user_login_"+mid+" WHERE cid=? ";
		if (object_id > 0)
		{
			query += " AND object_id=" + object_id + " ";
		}
		query += "ORDER BY login, date1";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, cid);
		ResultSet rs = ps.executeQuery();
		while(rs.next())
		{
			int id = rs.getInt(1);

			Element element = createElement(data, "row");
			element.setAttribute("f0", String.valueOf(id));
			element.setAttribute("f1", rs.getString(2));
			// This starts empty and is overwritten by getAliases only for logins that have at
			// least one alias.
			element.setAttribute("f2", "");
			element.setAttribute("f3", TimeUtils.formatPeriod(rs.getDate(3), rs.getDate(4)));
			// A stored session value of "0" is shown as "не ограничено"; any other value is shown
			// as it is.
			element.setAttribute("f4", rs.getString(5).equals("0") ? "не ограничено" : rs.getString(5));
			element.setAttribute("f5", rs.getInt(6) == 0 ? "разрешен" : "запрещен");
			element.setAttribute("f6", rs.getString(7));

			if (buf.length()>0)
			{
				buf.append(", ");
			}
			buf.append(id);
			ids.put(id, element);
		}
		rs.close();
		ps.close();
		// This must run after the result set is fully read, because it needs the complete id list
		// and every row element.
		getAliases(mid, buf, ids, "f2");
	}

	/**
	 * Fills the given attribute of each row with that login's aliases, space-separated and in
	 * alphabetical order because the query sorts by alias. For example, aliases "b" and "a" for
	 * login 5 become "a b". Ids with no alias keep the value set earlier.
	 */
	protected void getAliases(int mid, StringBuilder buf, HashMap<Integer, Element> ids, String column) throws SQLException
	{
        // список псевдонимов
        HashMap<Integer, StringBuilder> aliases = new HashMap<Integer, StringBuilder>();

		// With no logins the IN list would be empty, so the query is skipped and no row changes.
		if (buf.length()>0)
		{
			String query = "SELECT login_id, login_alias FROM user_alias_"+mid+" WHERE login_id IN ( "+buf.toString()+" ) ORDER BY login_alias";
			PreparedStatement ps = con.prepareStatement(query);

			ResultSet rs = ps.executeQuery();
			while(rs.next())
			{
				Integer id = rs.getInt(1);

				// From here buf is reused as the per-login accumulator; the caller's id list is no
				// longer needed.
				buf = aliases.get(id);
				if (buf==null)
				{
					buf = new StringBuilder();
					aliases.put(id, buf);
				}
				buf.append( rs.getString(2) );
				buf.append( " " );
			}
			rs.close();
			ps.close();

			for (Map.Entry<Integer, StringBuilder> e : aliases.entrySet())
			{
				Integer id = e.getKey();
				buf = e.getValue();

				Element element = ids.get(id);

				// Every id comes from the IN list built from ids, so the lookup finds a row; trim
				// removes the trailing space appended above.
				element.setAttribute(column, buf.toString().trim());
			}
		}		
	}

}
