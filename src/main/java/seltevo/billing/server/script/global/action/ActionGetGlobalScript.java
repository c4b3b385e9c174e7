/*
 * Returns one global script to the client in one of two forms. One is only its revision
 * properties, marshalled into the response root. The other is its title, source code, author user
 * id and revision time, written as attributes of a script element.
 */
package seltevo.billing.server.script.global.action;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.script.global.bean.GlobalScript;
import seltevo.billing.server.script.global.bean.GlobalScriptManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.xml.JAXBUtils;

public class ActionGetGlobalScript extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        int id = getIntParameter("id", -1);
        // Any revision value above zero selects the revision-only reply; an absent parameter
        // defaults to -1 and gives the full script.
        boolean onlyRevision = getIntParameter("revision", -1) > 0;
        if (id < 0) {
            throw new BGIllegalArgumentException();
        }

        DefaultContext context = ServerContext.get(DefaultContext.class);
        ConnectionSet connectionSet = context.getConnectionSet();

        GlobalScriptManager gsm = new GlobalScriptManager(connectionSet);

        if (onlyRevision) {
            JAXBUtils.marshal(gsm.getRevisionProperties(id), rootNode);
        } else {
            // getScriptById returns null for an unknown id, which is rejected as an illegal
            // argument.
            GlobalScript gs = gsm.getScriptById(id);
            if (gs == null) {
                throw new BGIllegalArgumentException();
            }
            // The element is created directly under rootNode, so the full reply holds exactly one
            // script element.
            Element script = createElement( rootNode, "script");
            script.setAttribute("title", gs.getTitle());
            script.setAttribute("code", gs.getScript());
            script.setAttribute("userId", String.valueOf(gs.getUserId()));
            // The revision time is written as text with the year first and the time after a space,
            // down to the second.
            script.setAttribute("timeRevision", TimeUtils.format(gs.getTimeRevision(), "yyyy-MM-dd HH:mm:ss"));
        }
    }
}
