/*
 * Lists archived contract files in a folder (default "/"), optionally filtered by a file mask.
 * Each file becomes a table row with its name and its last-modified time. Files modified before
 * date1 or after date2 are skipped; either bound may be absent.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.ContractRemover;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.XMLUtils;

//  архив договоров
public class ActionArchiveInfo extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        Date date1      = getDateParameter("date1");                    // начальная дата поиска
        Date date2      = getDateParameter("date2");                    // конечная дата поиска
        String folder   = getParameter("folder", "/");
        String fileMask   = getParameter("mask", "");
        // An empty mask becomes null, so the remover gets no filter at all.
        if(fileMask.length() == 0)
            fileMask = null;

        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        // try-with-resources closes the remover even if reading the archive fails.
        try(ContractRemover cr = new ContractRemover(con, folder))
        {
            List<File> files = cr.getContractsFromArchive(fileMask);

            for (File arch : files) {

                String name = arch.getName();
                Date createTime = new Date(arch.lastModified());
                String lastModif = TimeUtils.format(createTime, "dd.MM.yyyy HH:mm:ss");

                // Both bounds are inclusive: a file modified exactly at date1 or date2 is kept,
                // because after and before are strict.
                if (date1 != null && date1.after(createTime)
                        || date2 != null && date2.before(createTime))
                    continue;

                Element row = XMLUtils.createElement(data, "row");
                row.setAttribute("f0", name);
                row.setAttribute("f1", lastModif);
            }
        }
    }
}
