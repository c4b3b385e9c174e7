/*
 * Exports the geographic codes of module mid, optionally narrowed by the from_prefix parameter,
 * and writes the exported text into the response root node as lines.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.GeographicCodeManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionGeographicCodeExport extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        if (mid <= 0) {
            throw new BGIllegalArgumentException();
        }
        String fromPrefix = getParameter("from_prefix");

        GeographicCodeManager man = new GeographicCodeManager(con, mid);
        // Every tab in the exported text is replaced with the " x000A " marker before the text is
        // split into lines.
        stringToLines(rootNode, man.exportToFile(fromPrefix).replaceAll("\t", " x000A "));
    }
}
