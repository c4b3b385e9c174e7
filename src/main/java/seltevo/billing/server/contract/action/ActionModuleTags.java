/*
 * Lists the rows of a per-module tag table, chosen by the mid parameter, as id/title items under a
 * tags element appended to rootNode.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionModuleTags extends ActionBase
{

	@Override
	public void doAction() throws java.sql.SQLException, ru.seltevo.bgbilling.common.BGException
	{
		int mid = getIntParameter("mid",-1);
		rootNode.appendChild(getListTags(mid));
	}
	
	/**
	 * The table name is gorod_tag_ followed by mid, so mid 3 reads gorod_tag_3. The first two
	 * columns become id and title, so this depends on the table's column order.
	 */
	protected Element getListTags(int mid) throws SQLException
   {
       Element tags = createElement(null, "tags");
       
       String query = "SELECT * FROM gorod_tag_"+mid+" ORDER BY title";
       PreparedStatement ps = con.prepareStatement(query);
       ResultSet rs = ps.executeQuery();
       while(rs.next())
       {
           addListItem(tags, rs.getString(1), rs.getString(2));
       }
       rs.close();
       ps.close();
       return tags;
   }

}
