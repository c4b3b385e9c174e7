/*
 * Base for global scripts holding output and error streams and a parameter map, all set from
 * outside; print and error fall back to System.out and System.err when no stream was set.
 */
package ru.seltevo.bgbilling.kernel.script.server.dev;

import java.io.PrintStream;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.common.ParameterMap;

/**
 * Базовый класс для написания глобальных скриптов
 */
public abstract class GlobalScriptBase
	extends
		BGLogger
	implements
		GlobalScript
{
	private PrintStream out;
	private PrintStream err;
	/**
	 * Null until setParams is called.
	 */
	private ParameterMap params;

	public void setOutputStream( PrintStream out )
	{
		this.out = out;
	}

	public PrintStream getOutputStream()
	{
		return out;
	}

	public void setErrorStream( PrintStream err )
	{
		this.err = err;
	}

	public PrintStream getErrorStream()
	{
		return err;
	}

	/**
	 * Вывод в поток out.
	 * 
	 * @param message
	 */
	protected void print( Object message )
	{
		if( out != null )
			out.println( message );
		else
			System.out.println( message );
	}

	/**
	 * Вывод в поток err.
	 * 
	 * @param message
	 */
	protected void error( Object message )
	{
		if( err != null )
			err.println( message );
		else
			System.err.println( message );
	}

	public ParameterMap getParams()
	{
		return params;
	}

	public void setParams( ParameterMap params )
	{
		this.params = params;
	}

}
