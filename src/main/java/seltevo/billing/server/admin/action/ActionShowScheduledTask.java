/*
 * Lists scheduled tasks as item rows with positional attributes f0 to f11. The rows come from
 * scheduled_tasks left-joined to scheduled_class, optionally filtered by module. For each row the
 * task class and description are resolved, the five schedule columns unpacked, the module id
 * turned into a name, and status and priority turned into text. The table also gets run_count from
 * RunTaskDataManager.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.task.server.TaskCache;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTaskDataManager;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Список заданий по расписанию
 */
public class ActionShowScheduledTask extends ActionBase {

    public void doAction()
            throws SQLException,BGException {
        // "-1" is the default and means no module filter. Only a blank value given explicitly
        // skips the whole listing.
        String id = getParameter("id", "-1");

        if(Utils.notBlankString(id)){
            Element table = createElement(rootNode, "table");

            Element data = createElement(table, "data");

            StringBuilder query = new StringBuilder();
            query.append(" SELECT st.id, st.mm, st.hh, st.dm, st.dw, st.min, st.date1, st.date2, st.status, st.class_id, st.class, st.module_id, st.prior, st.comment, sc.class, sc.title")
                .append(" FROM scheduled_tasks AS st")
                .append(" LEFT JOIN scheduled_class AS sc ON st.class_id=sc.id");

            // The same id test guards both adding the WHERE clause and binding its parameter, so
            // the placeholder and the bind stay in step.
            if(!id.equals("-1"))
                query.append(" WHERE st.module_id=?");

            PreparedStatement ps = con.prepareStatement(query.toString());

            if(!id.equals("-1"))
                ps.setString(1, id);

            ResultSet rs = ps.executeQuery();

            while(rs.next()){
                Element element = createElement(data, "item");

                element.setAttribute("f0", rs.getString("st.id"));

                // The task's own class column takes precedence; the joined scheduled_class.class
                // is used only when it is blank.
                String classId = rs.getString("st.class");

                if(Utils.isBlankString(classId))
                    classId = rs.getString("sc.class");

                // A description from TaskCache wins. The joined sc.title is the fallback when the
                // cache returns blank.
                String taskDescription = TaskCache.getInstance().getTaskDescription(classId);

                if(Utils.isBlankString(taskDescription))
                    taskDescription = rs.getString("sc.title");

                element.setAttribute("f1", taskDescription);
                element.setAttribute("f2", rs.getString("st.comment"));
                element.setAttribute("f3", TimeUtils.formatPeriod(rs.getDate("st.date1"), rs.getDate("st.date2")));

                // The packed schedule columns are unpacked with Utils.unpackValues: 1 is passed
                // for mm, dm and dw, and 0 for hh and min.
                element.setAttribute("f4", Utils.unpackValues(rs.getLong("st.mm"), 1));
                element.setAttribute("f5", Utils.unpackValues(rs.getLong("st.dm"), 1));
                element.setAttribute("f6", Utils.unpackValues(rs.getLong("st.dw"), 1));
                element.setAttribute("f7", Utils.unpackValues(rs.getLong("st.hh"), 0));
                element.setAttribute("f8", Utils.unpackValues(rs.getLong("st.min"), 0));

                String moduleName = "";
				String moduleId = rs.getString("st.module_id");

				if (!Utils.isBlankString(moduleId)) {
					// A "p" prefix marks a plugin UID, such as "p12" for plugin 12, and "0" means
					// the kernel. An unknown plugin UID or an unknown module shows
					// "??? [ID#n]".
					if (moduleId.startsWith("p")) {
						moduleName = BGPluginManagerServer.getManager().optPluginByUID(Integer.valueOf(moduleId.replace("p", ""))).map(plugin -> plugin.getName()).orElse("??? [ID#" + moduleId + "]");
					} else if (moduleId.equals("0")) {
						moduleName = "Ядро";
					} else {
						moduleName = ModuleCache.getInstance().optModule(Integer.valueOf(moduleId)).map(module -> module.getTitle()).orElse("??? [ID#" + moduleId + "]");
					}
				}

                element.setAttribute("f9", moduleName);

                // Status 1 is shown as "работает"; every other value as "не работает".
                element.setAttribute("f10", rs.getInt("st.status") == 1 ? "работает" : "не работает");
                // Priority 0 shows "минимальный", 1 shows "нормальный", and any other value shows
                // "максимальный".
                element.setAttribute("f11", rs.getInt("st.prior") == 0 ? "минимальный" : rs.getInt("st.prior") == 1 ? "нормальный" : "максимальный");
            }

            rs.close();
            ps.close();

            // Read after rs and ps are closed, as a fresh query on the same connection; stored on
            // table, not on each row.
            int runCount = new RunTaskDataManager(con).getTaskCount();

            table.setAttribute("run_count", String.valueOf(runCount));
        }
    }
}
