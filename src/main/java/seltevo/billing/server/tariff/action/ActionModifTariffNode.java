/*
 * Applies one editing command to a node of a module tariff tree. It reads the request parameters
 * and picks the TariffTreeBuilder call that matches the command string, all on the shared
 * connection. Any new node id or check result is written as an attribute of rootNode. After any
 * non-null command, even one that is unknown or whose parameter checks failed, it creates a
 * personal tariff tree update event for the user.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

public class ActionModifTariffNode extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        String command = getParameter("command");
        int id = getIntParameter("id", -1);
        int id2 = getIntParameter("id2", -1);
        int parent = getIntParameter("parent", -1);
        int mtree_id = getIntParameter("mtree_id", -1);
        String type = getParameter("type");
        String data = getParameter("data");

        TariffTreeBuilder ttb = new TariffTreeBuilder(con);

        if (command != null)
        {
            // Each branch runs only when its ids are positive, except create, whose parent may be
            // 0 because it is checked with >= 0.
            if (command.equals("delete") && id > 0)
            {
                ttb.deleteMtreeNode(id);
            }
            else if (command.equals("create") && type != null && parent >= 0 && mtree_id > 0)
            {
                int node_id = ttb.createMtreeNode(mtree_id, parent, type);
                rootNode.setAttribute("id", String.valueOf(node_id));
            }
            else if (command.equals("update") && data != null && id > 0)
            {
                ttb.updateMtreeNode(id, data);
            }
            else if (command.equals("setpos") && id > 0)
            {
                // pos is read only for this command, and the -1 default leaves the node where it
                // is.
                int pos = getIntParameter("pos", -1);
                if (pos >= 0)
                    ttb.setNodePos(id, pos);
            }
            else if (command.equals("change_parent"))
            {
                int value = getIntParameter("value", -1);
                if (id > 0 && value > 0)
                    ttb.changeParent(id, value);
            }
            else if (command.equals("changepos") && id > 0 && id2 > 0)
            {
                // Both positions are read before either is written, so the second setNodePos gets
                // the original position of id; positions 2 and 5 become 5 and 2, and a negative
                // position skips the swap.
                int pos = ttb.getNodePos(id);
                int pos2 = ttb.getNodePos(id2);
                if (pos >= 0 && pos2 >= 0)
                {
                    ttb.setNodePos(id, pos2);
                    ttb.setNodePos(id2, pos);
                }
            }
            else if (command.equals("checkForSwap") && id > 0 && id2 > 0)
            {
                rootNode.setAttribute("result", String.valueOf(ttb.checkOneTree(id, id2)));
            }
            else if (command.equals("check") && id > 0 && mtree_id > 0)
            {
                rootNode.setAttribute("result", String.valueOf(ttb.checkOrderChildren(id, mtree_id)));
            }
            else if (command.equals("fix") && id > 0 && mtree_id > 0)
            {
                ttb.fixOrder(id, mtree_id);
            }

            // This runs for every non-null command, with id and mtree_id still -1 when they were
            // not sent.
            ttb.createPersonalTariffTreeUpdateEvent(userId, id, mtree_id, -1, context);
        }
    }
}
