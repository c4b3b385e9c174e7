/*
 * Builds a table of every global script returned by GlobalScriptManager.getScripts, with one row
 * per script holding its id and title and no paging.
 */
package seltevo.billing.server.script.global.action;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.script.global.bean.GlobalScript;
import seltevo.billing.server.script.global.bean.GlobalScriptManager;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.common.sql.ConnectionSet;

public class ActionGlobalScriptTable extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException, BGException {
        DefaultContext context = ServerContext.get(DefaultContext.class);
        ConnectionSet connectionSet = context.getConnectionSet();

        GlobalScriptManager gsm = new GlobalScriptManager(connectionSet);

        List<GlobalScript> scriptList = gsm.getScripts();

        Element table = createElement(rootNode, "table");

        // The rows sit under a data element inside the table, the same table, data and row layout
        // the log listing action produces.
        Element data = createElement(table, "data");
        for (GlobalScript gs : scriptList) {
            Element row = createElement(data, "row");
            row.setAttribute("id", String.valueOf(gs.getId()));
            row.setAttribute("title", gs.getTitle());
        }
    }
}
