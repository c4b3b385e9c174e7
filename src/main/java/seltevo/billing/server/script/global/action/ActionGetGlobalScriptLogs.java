/*
 * Deprecated action that lists global script run logs for a date period, one page at a time,
 * through GlobalScriptService. The result is a table element that carries the page index, page
 * count and record count. Under it sits one row per log entry, holding the entry's time, title and
 * output text.
 */
package seltevo.billing.server.script.global.action;

import seltevo.billing.server.ActionBase;

import jakarta.xml.ws.Holder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;
import ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/**
 * Возвращает лог работы скриптов
 * @param start начало периода 
 * @param end конец периода
 */
@Deprecated
public class ActionGetGlobalScriptLogs extends ActionBase {

    /**
     * Matches every line feed character in the log text.
     */
    private Pattern line = Pattern.compile("\n", Pattern.MULTILINE);

    @Override
    public void doAction() throws SQLException, BGException {
        //получим фильтр для поиска
        Date end = getDateParameter("end");
        Date start = getDateParameter("start");
        Page page = getPage();

        GlobalScriptService globalScriptService = context.getService(GlobalScriptService.class, 0);
        //получаем лист
        List<GlobalScriptLog> scriptLogList = globalScriptService.getGlobalScriptLogList(
                new Period(start, end),
                null,
                new Holder<>(page));
        //создаём таблицу и записываем в неё данные о странице
        Element table = createElement(rootNode, "table");
        // The paging numbers are read from the same Page object that was wrapped in the Holder for
        // the service call.
        table.setAttribute("pageIndex", String.valueOf(page.getPageIndex()));
        table.setAttribute("pageCount", String.valueOf(page.getPageCount()));
        table.setAttribute("recordCount", String.valueOf(page.getRecordCount()));
        Element data = createElement(table, "data");

        for(GlobalScriptLog scriptLog : scriptLogList){
            Element row = createElement(data, "row");
            row.setAttribute("time", TimeUtils.format(scriptLog.getDate(), "dd.MM.yyyy HH:mm:ss"));
            row.setAttribute("title", scriptLog.getTitle());
            // Each line feed is replaced by the five-character text u000A, so log data of a, line
            // feed, b becomes au000Ab and fits in one attribute.
            row.setAttribute("data", line.matcher(scriptLog.getData()).replaceAll("u000A"));
        }
    }
}
