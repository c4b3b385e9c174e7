/*
 * Checks and kills NAS connections by running external commands taken from the
 * nas.inspector.check.command and nas.inspector.kill.command settings. The constructor keeps each
 * non-blank template. sendCheckRequest and sendKillRequest both go through runProcess, which
 * builds the argument list with buildCommand from the template and the values getParams collects
 * from the connection's session and the NAS. A check waits for the script and maps its exit code
 * to the connection status, while a kill starts the script without waiting. When a template is
 * missing, either call only logs errors to the session.
 */
package ru.seltevo.bgbilling.kernel.network.radius.inspectors;

import seltevo.billing.server.processor.NASSession;
import seltevo.billing.server.radius.RadiusSetup;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnectionInspector;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.util.MacrosProcessor;

/**
 * Инициализирует запуск скрипта для проверки связи с клиентом.
 */
public class ScriptNasConnectionInspector extends NasConnectionInspector
{
    /**
     * Set only when the matching setting is non-blank, and the send methods test it for null to
     * decide whether a command exists; it renders the whole template only for the log line.
     */
    private MacrosProcessor checkMacros;
    private MacrosProcessor killMacros;
    /**
     * Raw templates, split into words and substituted word by word when the process is actually
     * started.
     */
    private String checkTemplate;
    private String killTemplate;

    public ScriptNasConnectionInspector(RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> cons,
            ParameterMap conf, NasConnectionInspector old)
    {
        super(setup, nasIPAddress, secret, cons, conf, old);

        String checkCommand;

        // A blank or absent setting leaves both check fields null, so sendCheckRequest logs an
        // error instead of running anything.
        checkCommand = conf.get("nas.inspector.check.command", "");
        if(Utils.notBlankString(checkCommand))
        {
            checkMacros = new MacrosProcessor(checkCommand);
            checkTemplate = checkCommand;
        }

        // The same local variable is reused for the kill template, with the same null rule for the
        // kill fields.
        checkCommand = conf.get("nas.inspector.kill.command", "");
        if(Utils.notBlankString(checkCommand))
        {
            killMacros = new MacrosProcessor(checkCommand);
            killTemplate = checkCommand;
        }
    }

    @Override
    protected void sendCheckRequest(NasConnection<?> nasCon)
    {
        // проверка - это получение кода завершения скрипта: 0 означает, что соединение работает
        NASSession ses = (NASSession)nasCon.getSession();

        if(checkMacros == null)
        {
            ses.addLogError("Can't run check script");
            ses.addLogError("Param nas.inspector.check.command is empty for ScriptNASConnectionInspector");
        }
        else
        {
            // The logged string substitutes macros into the whole template, while the process gets
            // its arguments from runProcess, which substitutes each word separately.
            String command = checkMacros.getProcessedString(getParams(nasCon));
            ses.addLogDebug("Execute check script " + command);

            Process process = runProcess(checkTemplate, nasCon);
            // A start failure has already been logged by runProcess, and the connection status is
            // left unchanged.
            if(process == null)
            {
                return;
            }
            try
            {
                // Blocks the calling thread until the script ends, so a script that never exits
                // stalls this check.
                process.waitFor();
            }
            catch(InterruptedException e)
            {
                ses.addLogError(e.getMessage());
                e.printStackTrace();
            }
            int retValue = process.exitValue();
            ses.addLogDebug("Return value: " + retValue);
            // Exit code 0 marks the connection working, and any other code, for example 1, marks
            // it suspended.
            if (retValue == 0)
            {
                nasCon.setStatus(NasConnection.Status.working);
            }
            else
            {
                nasCon.setStatus(NasConnection.Status.suspended);
            }
        }

    }

    @Override
    protected long sendKillRequest(NasConnection<?> nasCon)
    {
        NASSession ses = (NASSession)nasCon.getSession();

        if(killMacros == null)
        {
            ses.addLogError("Can't run kill script");
            ses.addLogError("Param nas.inspector.kill.command is empty for ScriptNASConnectionInspector");
        }
        else
        {
            String command = killMacros.getProcessedString(getParams(nasCon));
            ses.addLogInfo("Execute kill script " + command);
            // The kill script is started without waiting and its exit code is not inspected; the
            // method returns 0 in every case.
            runProcess(killTemplate, nasCon);
        }

        return 0;
    }

    private Process runProcess(String command, NasConnection<?> nasCon)
    {
        Process result = null;
        NASSession ses = (NASSession)nasCon.getSession();

        try
        {
            // The script's output is not read, so it is discarded instead of filling the pipe.
            result = new ProcessBuilder(buildCommand(command, getParams(nasCon)))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
            // Closing stdin gives the script end of input at once if it reads from it.
            result.getOutputStream().close();
        }
        catch(Exception e)
        {
            // Any start failure, for example a missing executable, is logged to the session and
            // null is returned.
            ses.addLogError(e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    private String[] buildCommand(String template, Map<String, String> params)
    {
        // Splitting uses StringTokenizer's default whitespace delimiters and no shell is involved,
        // so quotes, pipes and redirections are passed literally and a macro value containing
        // spaces stays one argument; a three-word template yields a three-element array.
        StringTokenizer st = new StringTokenizer(template);
        String[] result = new String[st.countTokens()];
        for(int i = 0; st.hasMoreTokens(); i++)
        {
            result[i] = new MacrosProcessor(st.nextToken()).getProcessedString(params);
        }
        return result;
    }

    private Map<String, String> getParams(NasConnection<?> nasCon)
    {
    	// The NAS address and identifier come from the inherited nas field, and the login,
    	// accounting session id and port come from the connection's session.
    	Map<String, String> result = new HashMap<String, String>(20);
		NASSession ses = (NASSession)nasCon.getSession();

		result.put("NAS_IP", nas.getNasIPAddress().getHostAddress());
		result.put("NAS_ID", nas.getNasIdentifier());
		result.put("USER_LOGIN", ses.getLoginName());
		result.put("USER_SESSION", ses.getAcctSessionId());
		result.put("USER_PORT", ses.getNasPort());

    	return result;
    }
}
