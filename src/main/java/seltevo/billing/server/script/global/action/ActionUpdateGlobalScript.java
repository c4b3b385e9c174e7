/*
 * Saves a global script's title and source under the given id, or, with validate set, only checks
 * the source and reports where it fails. The request values are copied into a new GlobalScript
 * together with the current user id. The saving path passes that object to
 * GlobalScriptManager.updateScript and then marshals its revision into the response.
 */
package seltevo.billing.server.script.global.action;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.script.global.bean.GlobalScript;
import seltevo.billing.server.script.global.bean.GlobalScriptManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptInstance;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.xml.JAXBUtils;

/**
 * Обновляет данные о скрипте
 *
 * @input id Идентификатор скрипта
 * @input title Наименование скрипта
 * @input code Исходный код скрипта
 * @input validate В случае установки параметра происходит только проверка исходного кода скрипта, но не его сохранение в базе данных
 */
public class ActionUpdateGlobalScript extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        // The id stays a string and is passed as such to updateScript; only a blank value is
        // rejected.
        String id = getParameter("id", null);
        String title = getParameter("title", null);
        // The code may be absent; nothing checks it before validation or saving.
        String code = getParameter("code", null);

        if (Utils.isBlankString(id)) {
            throw new BGIllegalArgumentException();
        }
        if (Utils.isBlankString(title)) {
            throw new BGMessageException("Не указано имя скрипта!");
        }

        GlobalScript gs = new GlobalScript();
        gs.setTitle(title);
        gs.setScript(code);
        gs.setUserId(userId);

        // Only a validate value above zero turns on check-only mode; an absent value means -1, and
        // the script is saved.
        boolean onlyValidate = getIntParameter("validate", -1) > 0;

        if (onlyValidate) {
            try {
                ScriptInstance.validateScript(gs);
            } catch(ScriptInstance.ValidationException e) {
                // A failed check raises no error. Its message and its begin and end line and
                // column go into response attributes, and a passing check adds nothing to the
                // response.
                rootNode.setAttribute("validationError", e.getMessage());
                rootNode.setAttribute("validationErrorBeginLine", String.valueOf(e.getBeginLine()));
                rootNode.setAttribute("validationErrorBeginColumn", String.valueOf(e.getBeginColumn()));
                rootNode.setAttribute("validationErrorEndLine", String.valueOf(e.getEndLine()));
                rootNode.setAttribute("validationErrorEndColumn", String.valueOf(e.getEndColumn()));
            }
        } else {
            DefaultContext context = ServerContext.get(DefaultContext.class);
            ConnectionSet connectionSet = context.getConnectionSet();

            GlobalScriptManager gsm = new GlobalScriptManager(connectionSet);
            gsm.updateScript(id, gs);

            JAXBUtils.marshal(gs.getRevision(), rootNode);
        }
    }
}
