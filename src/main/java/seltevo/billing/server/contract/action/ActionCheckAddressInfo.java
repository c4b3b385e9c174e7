/*
 * Checks whether any other contract already holds an address with the same house, flat and room.
 * The check runs only when house.need_check, or failing that address.unique.check, is positive and
 * a flat is given. On a match, the root node gets status "error", the match count, and up to three
 * contract titles. With more than three matches the titles are cleared and only the count remains.
 * With no match the root node is left unchanged.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

public class ActionCheckAddressInfo extends ActionBase
{
	
	@Override
	public void doAction() throws SQLException, BGException
	{
        int pid = getIntParameter("pid", -1);
        // This local cid comes from the request and shadows the inherited field.
        int cid = getIntParameter("cid", -1);

        String flat = getParameter("flat");
        int hid = getIntParameter("hid", -1);
        // Room defaults to "" and is trimmed, and is then compared exactly against cp.room.
        String room = getParameter("room", "").trim();
        
        int need_check = setup.getInt("house.need_check", 0);
        // address.unique.check is used only when house.need_check is zero or negative.
        if(need_check <= 0)
        	need_check = setup.getInt("address.unique.check", 0);

        if(pid >= 0 && cid >= 0 && hid != -1)
        {

            if(need_check > 0 && flat != null && flat.length() > 0 )
        	{
        		
                String query = 
                	"SELECT contract.title FROM contract_parameter_type_2 AS cp " +
                	"LEFT JOIN contract ON cp.cid=contract.id " +
                	"WHERE " +
                	" cp.cid!=? " +
                	" AND cp.hid=? AND cp.flat=? AND cp.room=?";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setInt(1, cid);
                ps.setInt(2, hid);
                ps.setString(3, flat);
                ps.setString(4, room);
                ResultSet rs = ps.executeQuery();
                StringBuilder contract = new StringBuilder();
                int cnt = 0;
                
                while(rs.next())
                {
                	// Counting continues past three, so cnt is the full total; for example, 5
                	// matches give cnt 5, but only the first three titles are collected.
                	if(++cnt < 4)
                	{
                		if( contract.length() > 0)
                			contract.append(", ");
                		contract.append(rs.getString(1));
                	}
                }
                rs.close();
                ps.close();
                // Above three matches no titles are reported, only the count.
                if(cnt > 3)
                	contract = new StringBuilder();
                if( cnt > 0)
                {
                	rootNode.setAttribute("status", "error");
                	rootNode.setAttribute("count", String.valueOf(cnt));
                	rootNode.setAttribute("contract", contract.toString());
                }
        	}
        }
	}
}
