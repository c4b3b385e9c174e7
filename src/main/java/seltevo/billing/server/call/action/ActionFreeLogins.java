/*
 * Reports which login numbers in the inclusive range from..to are unused. It starts with every
 * number in the range and removes each login already in the module. When ec is positive, it also
 * removes card codes with status 0 or 1 from the card module named by card.module.id. The count
 * attribute and a percent-separated, ascending text list describe what remains.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.XMLUtils;

/**
 * <output count="количество свободных логинов">
 * 	<logins>свободные логины, разделенные символом процент</logins>
 * </output>
 */
public class ActionFreeLogins extends ActionBase
{

	@Override
    public void doAction() throws SQLException, BGException
    {
        // A missing from or to is -1 and skips the range, so the output is count 0 with only the
        // header text.
        int from = getIntParameter("from", -1);
        int to = getIntParameter("to", -1);
        int exceptCard = getIntParameter("ec", -1);

        Set<Integer> logins = new HashSet<Integer>();

        if (from >= 0 && to >= 0)
        {
	        // For example, from=100 and to=103 gives four candidates. If from is greater than to,
	        // the set stays empty.
	        for (int i = from; i <= to; i++)
	            logins.add(i);

	        String query = "SELECT login FROM user_login_" + mid + " WHERE login>=? AND login <=?";
	        PreparedStatement ps = con.prepareStatement(query);
	
	        ps.setInt(1, from);
	        ps.setInt(2, to);
	        ResultSet rs = ps.executeQuery();
	        while (rs.next())
	        {
	            // Logins are compared as numbers, so a login stored with leading zeros still
	            // removes its numeric value.
	            logins.remove(rs.getInt(1));
	        }
	        rs.close();
	        ps.close();

        	if (exceptCard > 0)
        	{
                int cardMid = moduleSetup.getInt("card.module.id", -1);
                // The card exclusion cannot run without a positive card module id, so the whole
                // call fails with a message.
                if (cardMid <= 0)
					throw new BGMessageException("Параметр card.module.id не определен в конфигурации модуля!");

                query = "SELECT card_code FROM card_data_"+cardMid+" WHERE card_code>=? AND card_code<=? AND status IN (0, 1)";
		        ps = con.prepareStatement(query);

		        ps.setInt(1, from);
		        ps.setInt(2, to);
		        rs = ps.executeQuery();
		        while (rs.next())
		        {
		            logins.remove(rs.getInt(1));
		        }
		        rs.close();
		        ps.close();
        	}
        }

        rootNode.setAttribute("count", String.valueOf(logins.size()));

        Element loginsEl = createElement(rootNode, "logins");
        // For example, free logins 101 and 103 produce "Свободные логины:%101%103%".
        StringBuffer sb = new StringBuffer("Свободные логины:%");
        List<Integer> sortedLogins = new ArrayList<Integer>();
        sortedLogins.addAll(logins);
        // The HashSet has no order, so the numbers are sorted before output.
        Collections.sort(sortedLogins);
        for (int i = 0, size = sortedLogins.size(); i < size; i++)
        {
            sb.append(sortedLogins.get(i));
            sb.append("%");
        }
        XMLUtils.createTextNode(loginsEl, sb.toString());
    }
}
