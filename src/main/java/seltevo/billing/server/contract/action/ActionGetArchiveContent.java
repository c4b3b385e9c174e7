package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.ContractRemover;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Отдает в xml базовом представлении строки архива для файла
 * Параметры:
 * file - имя файла в архиве
 * folder - имя папки архива
 */
public class ActionGetArchiveContent extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        String file = getParameter("file");
        String folder = getParameter("folder");
        // Both file and folder must be non-empty, or the response has no archive element.
        if(file != null && folder != null && file.length() > 0 && folder.length() > 0) {
            ContractRemover cr = new ContractRemover(con, folder);
            String archive = cr.getArchiveContent(file);
            Element archiveEl = createElement(rootNode, "archive");
            stringToLines(archiveEl, archive);
        }
    }
}
