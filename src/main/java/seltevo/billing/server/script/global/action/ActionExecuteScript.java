/*
 * Runs a stored global script in one of two ways. In debug mode it runs synchronously and returns
 * its report in the response. Otherwise it runs in a detached background thread with its own
 * server context and connection set, which are committed only after the script returns without a
 * BGException.
 */
package seltevo.billing.server.script.global.action;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.script.global.bean.GlobalScriptManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Запускает на выполнение скрипт
 * @param id Идентификатор скрипта
 */
public class ActionExecuteScript extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException, BGException {
        int id = getIntParameter("id", -1);
        boolean isDebug = getBooleanParameter("debug", false);
        // An absent id defaults to -1 and is rejected along with any negative id.
        if (id < 0) {
            throw new BGIllegalArgumentException();
        }

        if (isDebug) {
            // Debug mode waits for the script to finish and puts the returned report text into the
            // log attribute of the response.
            String log = (String)new GlobalScriptManager(context.getConnectionSet()).executeGlobalScript(id);
            rootNode.setAttribute("log", log);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The new thread builds its own connection set from setup instead of using the
                    // request's context.
                    ServerContext newContext = new ServerContext(
                            setup,
                            ConnectionSet.newInstance(setup, false),
                            0, 0
                    );
                    ThreadContext parentContext = ThreadContext.push(newContext);
                    try {
                        new GlobalScriptManager(
                                newContext.getConnectionSet()
                        ).executeGlobalScript(id);
                        // The commit happens only when execution returns normally. A BGException
                        // skips it and is only logged, while the finally block always restores the
                        // previous thread context.
                        newContext.commit();
                    } catch (BGException ex) {
                        log.error("", ex);
                    } finally {
                        ThreadContext.pop(newContext, parentContext);
                    }
                }
            }).start();
        }
    }
}
