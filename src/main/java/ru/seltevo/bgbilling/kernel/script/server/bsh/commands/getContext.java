/*
 * Gives BeanShell scripts a single call that returns a ScriptingContext bundling the current
 * Setup, the connection read from Scripting.threadConnection and a logger shared by all such
 * contexts.
 */
package ru.seltevo.bgbilling.kernel.script.server.bsh.commands;

import bsh.CallStack;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.UtilEvalError;

import java.net.URISyntaxException;
import java.sql.Connection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.exslt.Scripting;
import ru.seltevo.common.worker.ThreadContext;

public class getContext
{
	/**
	 * Контекст выполнения скрипта: настройки, соединение потока и логгер.
	 */
	public static class ScriptingContext extends ThreadContext
	{
		/**
		 * Shared by every context that invoke builds, as its log field.
		 */
		private static final Logger logger = LogManager.getLogger();
		
		public final Setup setup;
		public final Connection con;
		public final Logger log;
		
		public ScriptingContext( Setup setup, Connection con, Logger log )
		{
			this.setup = setup;
			this.con = con;
			this.log = log;
		}
	}
	
	static public Object invoke( Interpreter env, CallStack callstack )
		throws
			URISyntaxException,
			UtilEvalError,
			EvalError
	{
		// The connection is read at call time, so each context holds whatever
		// Scripting.threadConnection returns for the caller at that moment.
		return new ScriptingContext( Setup.getSetup(), Scripting.threadConnection.get(), ScriptingContext.logger );
	}
}
