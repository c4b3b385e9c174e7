/*
 * Removes each listed group from every contract that belongs to it, treating the gr column as a
 * bit set in which group n is bit n.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

@Deprecated
public class ActionDeleteContractGroup extends ActionBase {

    public void doAction() throws SQLException, BGException {
        String groups = getParameter("groups");

        if (Utils.isEmptyString(groups)) {
            throw new BGIllegalArgumentException();
        }
        // XOR clears the group's bit only on rows where that bit is set; for group 3 the mask is
        // 8, so a gr of 13 becomes 5 and a gr of 4 is not touched.
        PreparedStatement ps = con.prepareStatement("UPDATE contract SET gr=gr^(1<<?) WHERE (gr&(1<<?))>0");

        // One statement is reused, with both placeholders bound to the same group number for each
        // group.
        for (Integer gr : Utils.toIntegerList(groups)) {
            ps.setInt(1, gr);
            ps.setInt(2, gr);
            ps.executeUpdate();
        }
        ps.close();
    }
}
