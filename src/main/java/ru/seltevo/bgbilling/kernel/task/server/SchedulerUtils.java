package ru.seltevo.bgbilling.kernel.task.server;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.common.Utils;

public class SchedulerUtils {

    /**
     *  Проверка конфигурации задачи расписания.
     *  Построена следующим образом: первым делом идет проверка на тип задачи (ядро или модуль).
     *  Если поля id еще не определно, то происходит опредение по предоставленному уид либо по полю mid. (Старый вариант конфигурации)
     * @return TRUE, если все ок
     */
    public static final boolean checkExistModule(boolean isPlugin, int id, String className, String taskParams) throws BGException {
        boolean result = true;
        if (id == -1) {
            String mid = TaskCache.getInstance().isKernelTask(className) ? "0" : null;
            if (Utils.isBlankString(mid)) {
                mid = TaskCache.getInstance().getPluginUid(className);
                isPlugin = Utils.notBlankString(mid);
                if (isPlugin) {
                    id = Utils.parseInt(mid.substring(1));
                }
            }
            if (Utils.isBlankString(mid)) {
                // Lines are split on "\n" only, so a trailing "\r" stays in the value and the
                // parse fails, falling back to -1. A null taskParams throws NullPointerException.
                String[] params = taskParams.split("\n");
                for (String param : params) {
                    if (param.startsWith("mid=")) {
                        id = Utils.parseInt(param.split("=")[1], -1);
                        break;
                    }
                }
            }
        }
        if (isPlugin) {
            if (BGPluginManagerServer.getManager().getPluginByUID(id) == null) {
                result = false;
            }
        } else {
            if (id > 0 && ModuleCache.getInstance().getModule(id) == null) {
                result = false;
            }
        }
        return result;
    }
}
