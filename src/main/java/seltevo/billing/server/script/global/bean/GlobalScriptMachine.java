/*
 * Runs one prepared script instance against a connection set and collects what it prints.
 * runScript sends the script's standard and error output into in-memory buffers and calls
 * runScriptImpl, which evaluates the script and its optional main method. It records any thrown
 * error with its stack trace and writes the captured text to the application log. When asked, it
 * also stores a run record in the monthly process log table and returns what that write returns.
 */
package seltevo.billing.server.script.global.bean;

import bsh.BshMethod;
import bsh.Interpreter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.server.bean.GlobalScriptLogDao;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptInstance;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Класс исполнения глобальных сценариев.
 */
public class GlobalScriptMachine {
    private static final Logger log = LogManager.getLogger("global.script");

    private ScriptInstance function;
    private ConnectionSet connectionSet;

    public GlobalScriptMachine(ScriptInstance function, ConnectionSet connectionSet) {
        this.function = function;

        // Building the debug message calls toString on the function; any failure there is only
        // printed, so construction still completes.
        try {
            if (log.isDebugEnabled()) {
                log.debug("Creating script machine for function: " + function.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.connectionSet = connectionSet;
    }

    /**
     * Выполняет указанный исполняемый скрипт.
     * 
     * @return отчёт о выполнении, если включено логирование, иначе null
     */
    public Object runScript(DefaultServerSetup setup, boolean logProcess) {
        Object result = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();

        PrintStream outPrintStream = new PrintStream(out);
        PrintStream errPrintStream = new PrintStream(err);

        StringBuilder warnings = new StringBuilder();
        
        StringWriter exceptions = new StringWriter();

        // The master and slave connections are each fetched once and handed to the script for the
        // whole run.
        Connection con = connectionSet.getConnection();
        Connection conSlave = connectionSet.getSlaveConnection();

        Calendar startTime = new GregorianCalendar();
        try {
            try {
                runScriptImpl(setup, con, conSlave, outPrintStream, errPrintStream);

                // The deprecation check runs only when the script finished without throwing.
                ScriptInstance.DeprecatedCheker.checkOnDeprecated(
                        function.getInterpreter(), function, warnings);
            } catch (Throwable ex) {
                log.error("Eval error: " + ex.getMessage(), ex);
                // Catching Throwable keeps script errors from escaping. For an error with message
                // m, the exceptions text starts with m and a newline, followed by the full stack
                // trace.
                exceptions.append(ex.getMessage()).append("\n");
                ex.printStackTrace(new PrintWriter(exceptions));
            }

            // The streams are flushed before the buffers are read, so all printed text is counted
            // by size and returned by toString.
            outPrintStream.flush();
            errPrintStream.flush();
            if (out.size() > 0) {
                log.info(out.toString());
            }
            if (err.size() > 0) {
                log.error(err.toString());
            }

            if (logProcess) {
                String tableName = ServerUtils.getMonthTableName("log_gscript_process", new GregorianCalendar().getTime());
                Connection trashCon = Setup.getSetup().getDBTrashOrMasterConnectionFromPool(tableName);

                try (GlobalScriptLogDao logDao = new GlobalScriptLogDao(trashCon, tableName)) {
                    result = logDao.writeLog(function.getScript().getTitle(),
                            out.toString(), err.toString(), exceptions.toString(), startTime);
                } catch (Exception e) {
                    // A failed log write is wrapped and then caught by the outer handler below, so
                    // the method logs it and returns null instead of throwing.
                    throw new BGException(e);
                } finally {
                    ServerUtils.closeConnection(trashCon);
                }
            }
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
        }

        return result;
    }

    /**
     * Parameter types of the main method looked up in the script: setup first, then the master and
     * slave connections.
     */
    private static final Class<?>[] methodOnEventArgs = new Class<?>[]{
            DefaultServerSetup.class,
            Connection.class, Connection.class};

    /**
     * Внутренняя реализация выполнения сценария.
     */
    protected void runScriptImpl(DefaultServerSetup setup, Connection con, Connection conSlave,
            PrintStream outPrintStream, PrintStream errPrintStream) throws Exception {
        Map<String, Object> vars = new HashMap<>();
        vars.put("setup", setup);
        vars.put("con", con);
        vars.put("conSlave", conSlave);

        function.eval(outPrintStream, errPrintStream, vars);
        final Interpreter it = function.getInterpreter();

        // If the script declares main with exactly these parameter types, main is called after the
        // top-level code has run; otherwise running the top-level code is the whole execution.
        BshMethod method = it.getNameSpace().getMethod("main", methodOnEventArgs);
        if (method != null) {
            // не раскрывать переменные бина и методы
            it.unset("setup");
            it.unset("con");
            it.unset("conSlave");

            function.invoke("main", new Object[] {setup, con, conSlave}, outPrintStream, errPrintStream);
        }
    }
}
