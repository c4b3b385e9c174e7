/*
 * Deletes a global script by its id. The request id is checked first, then the script's backups of
 * the global kind are removed, and then GlobalScriptManager deletes the script row itself.
 */
package seltevo.billing.server.script.global.action;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.script.global.bean.GlobalScriptManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptBackupManager;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Удаление скрипта
 *
 * @input id Идентификатор скрипта
 */
public class ActionDeleteGlobalScript extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        int id = getIntParameter("id", -1);
        // A missing id defaults to -1, so an absent id is rejected here along with any negative
        // one.
        if (id < 0) {
            throw new BGIllegalArgumentException();
        }

        DefaultContext context = ServerContext.get(DefaultContext.class);
        ConnectionSet connectionSet = context.getConnectionSet();

        // The backups are removed before the script itself is deleted.
        new ScriptBackupManager(con).deleteBackups(id, ScriptBackup.GLOBAL);

        GlobalScriptManager gsm = new GlobalScriptManager(connectionSet);
        gsm.deleteScript(id);
    }
}
