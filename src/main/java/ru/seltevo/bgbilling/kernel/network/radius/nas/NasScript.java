/*
 * Turns a NAS's script into four NasScriptInvoker handlers, run before and after access and
 * accounting RADIUS requests. If the script declares any of the recognised method names, it is
 * evaluated once with nas and nasVendor bound, and each handler calls its own method, falling back
 * to processRequest or to INVOKER_NULL. Otherwise the whole script text is re-interpreted on each
 * request by the two pre-processing handlers, while both post-processing handlers do nothing. An
 * evaluation error leaves all four handlers as INVOKER_NULL.
 */
package ru.seltevo.bgbilling.kernel.network.radius.nas;

import bsh.EvalError;
import bsh.Interpreter;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.script.common.bean.Script;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptInstance;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.logging.BGNestedContext;

/**
 * Объект скрипта NAS
 */
public class NasScript {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Overrides processRequest itself, so it returns null without reaching processRequestImpl or
     * the alarm path.
     */
    public static final NasScriptInvoker INVOKER_NULL = new NasScriptInvoker() {
        @Override
        public Object processRequest(final RadiusPacket request, final RadiusPacket response, Connection con, Connection conSlave, DefaultServerSetup setup) {
            return null;
        }

        @Override
        public Object processRequestImpl(RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave, DefaultServerSetup setup) throws EvalError {
            return null;
        }
    };

    /**
     * Объект скрипта
     */
    final Script script;

    /**
     * Код вендора
     */
    final Integer nasVendor;

    /**
     * Every path of the constructor assigns all four, so none of them is ever null.
     */
    public final NasScriptInvoker preprocessAccessRequest;
    public final NasScriptInvoker postprocessAccessRequest;
    public final NasScriptInvoker preprocessAccountingRequest;
    public final NasScriptInvoker postprocessAccountingRequest;

    /**
     * Создание объекта обработчика скриптов. Скрипт с методами обработки выполняется при создании объекта, при ошибке выдается сообщение в лог.
     */
    public NasScript(final Script scr, Nas<?, ?, ?> nas) {
        script = scr;
        nasVendor = nas.getVendorCode();

        // Locals hold the handlers until the end because each final field must be assigned exactly
        // once, whichever branch runs.
        NasScriptInvoker preprocessAccessRequest, postprocessAccessRequest, preprocessAccountingRequest, postprocessAccountingRequest;
        // The declared method names decide which of the two modes below is used.
        Set<String> methods = ScriptInstance.methodNames(script);
        if (methods.contains("processRequest") ||
                methods.contains("preprocessAccessRequest") ||
                methods.contains("postprocessAccessRequest") ||
                methods.contains("preprocessAccountingRequest") ||
                methods.contains("postprocessAccountingRequest")) {
            try {
                Map<String, Object> vars = new HashMap<String, Object>(8);
                vars.put("nas", nas);
                vars.put("nasVendor", nasVendor);
                ScriptInstance instance = new ScriptInstance(script);
                // Runs the script's top-level code once, printing to the process streams; all
                // invokers below share this one instance, so any state the script keeps is shared
                // across handlers and requests.
                instance.eval(System.out, System.err, vars);

                NasScriptInvoker processRequest;
                if (methods.contains("processRequest")) {
                    // Example: a script defining only processRequest and
                    // postprocessAccountingRequest makes the other three handlers call
                    // processRequest, while accounting post-processing calls its own method.
                    processRequest = new NasScriptInvoker.Invoker(instance, "processRequest");
                } else {
                    processRequest = INVOKER_NULL;
                }
                if (methods.contains("preprocessAccessRequest")) {
                    preprocessAccessRequest = new NasScriptInvoker.Invoker(instance, "preprocessAccessRequest");
                } else {
                    preprocessAccessRequest = processRequest;
                }
                if (methods.contains("postprocessAccessRequest")) {
                    postprocessAccessRequest = new NasScriptInvoker.Invoker(instance, "postprocessAccessRequest");
                } else {
                    postprocessAccessRequest = processRequest;
                }
                if (methods.contains("preprocessAccountingRequest")) {
                    preprocessAccountingRequest = new NasScriptInvoker.Invoker(instance, "preprocessAccountingRequest");
                } else {
                    preprocessAccountingRequest = processRequest;
                }
                if (methods.contains("postprocessAccountingRequest")) {
                    postprocessAccountingRequest = new NasScriptInvoker.Invoker(instance, "postprocessAccountingRequest");
                } else {
                    postprocessAccountingRequest = processRequest;
                }
            } catch (EvalError e) {
                // Evaluation failed, so no method can be trusted to exist; every handler becomes a
                // no-op and the error is logged.
                NasScriptInvoker processRequest = INVOKER_NULL;
                preprocessAccessRequest = processRequest;
                postprocessAccessRequest = processRequest;
                preprocessAccountingRequest = processRequest;
                postprocessAccountingRequest = processRequest;
                logger.error(e.getMessage(), e);
            }
        } else {
            NasScriptInvoker processRequest;
            // A blank script gives a no-op handler instead of an interpreter run on empty text.
            if (Utils.notBlankString(script.getScript())) {
                processRequest = new NasScriptInvoker() {
                    @Override
                    public Object processRequestImpl(RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave, DefaultServerSetup setup) throws EvalError {
                        Object result = null;

                        // The log context is pushed before interpretation and popped in finally,
                        // so it stays balanced even when the script throws.
                        BGNestedContext.push("script");
                        try {
                            // создание интерпретатора и передача параметров
                            Interpreter it = new Interpreter();
                            it.set("request", request);
                            it.set("response", response);

                            it.set("con", con);
                            it.set("conSlave", conSlave);
                            it.set("setup", setup);
                            it.set("nasVendor", nasVendor);
                            // The value of the last evaluated statement becomes the result; an
                            // EvalError propagates to NasScriptInvoker.processRequest, which logs
                            // it, raises an alarm and returns null.
                            result = it.eval(script.getScript());
                        } finally {
                            BGNestedContext.pop();
                        }
                        // The request is logged only after a successful run, so any changes the
                        // script made to it are visible.
                        logger.info("REQUEST_AFTER_SCRIPT:\n" + request.toString());

                        return result;
                    }
                };
            } else {
                processRequest = INVOKER_NULL;
            }
            // In this mode the same body runs before both access and accounting requests, while
            // the post-processing handlers are no-ops.
            preprocessAccessRequest = processRequest;
            postprocessAccessRequest = INVOKER_NULL;
            preprocessAccountingRequest = processRequest;
            postprocessAccountingRequest = INVOKER_NULL;
        }


        this.preprocessAccessRequest = preprocessAccessRequest;
        this.postprocessAccessRequest = postprocessAccessRequest;
        this.preprocessAccountingRequest = preprocessAccountingRequest;
        this.postprocessAccountingRequest = postprocessAccountingRequest;
    }
}
