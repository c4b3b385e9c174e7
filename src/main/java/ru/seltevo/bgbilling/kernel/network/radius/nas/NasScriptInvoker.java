package ru.seltevo.bgbilling.kernel.network.radius.nas;

import bsh.EvalError;

import java.sql.Connection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptInstance;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

public abstract class NasScriptInvoker {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Вызов скрипта для пакета
     *
     * @param request  запрос RADIUS
     * @param response ответ
     * @param con      Соединение
     * @param conSlave соединение с репликой БД
     * @param setup    конфигурация
     * @return Результат выполнения скрипта
     */
    public Object processRequest(final RadiusPacket request, final RadiusPacket response, Connection con, Connection conSlave, DefaultServerSetup setup) {
        // Any error, including Error, is logged and raised as an alarm, and null is returned so
        // request handling goes on.
        try {
            return processRequestImpl(request, response, con, conSlave, setup);
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);

            String key = "radius.request.preprocess";
            String message = "Запрос:" + request.toString();
            // Every failure is reported under the preprocess key, even from post-processing
            // handlers.
            AlarmSender.sendAlarm(key, 10L, "Ошибка BGBS скрипта предобработки RADIUS запроса", message, e);
            return null;
        }
    }

    /**
     * Вызов скрипта для пакета
     *
     * @param request  запрос RADIUS
     * @param response ответ
     * @param con      Соединение
     * @param conSlave соединение с репликой БД
     * @param setup    конфигурация
     * @return Результат выполнения скрипта
     */
    protected abstract Object processRequestImpl(final RadiusPacket request, final RadiusPacket response, Connection con, Connection conSlave, DefaultServerSetup setup) throws EvalError;

    static final class Invoker extends NasScriptInvoker {
        private final ScriptInstance instance;
        private final String method;

        Invoker(ScriptInstance instance, String method) {
            this.instance = instance;
            this.method = method;
        }

        @Override
        public Object processRequestImpl(RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave, DefaultServerSetup setup) throws EvalError {
            Object result = null;
            // Arguments are passed in this order: request, response, setup, con, conSlave, which
            // differs from this method's own order.
            result = instance.invoke(method, new Object[]{request, response, setup, con, conSlave});
            logger.info("REQUEST_AFTER_SCRIPT:\n" + request.toString());
            return result;
        }
    }
}
