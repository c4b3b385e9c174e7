/*
 * Fetches script source named by a bgbs URI and evaluates it in the calling BeanShell interpreter.
 * The URI host selects the source: the ScriptLibrary class name means a library looked up by name,
 * and the Function class name means a function looked up by numeric id, both taken from the first
 * path segment. Each branch borrows a pooled connection for the lookup and evaluation and returns
 * it in finally. Any other scheme or host, or a path without a first segment, does nothing.
 */
package ru.seltevo.bgbilling.kernel.script.server.bsh.commands;

import seltevo.billing.server.script.bean.Function;
import seltevo.billing.server.script.bean.FunctionManager;

import bsh.CallStack;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.UtilEvalError;

import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptLibraryManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

public class includeBGBS
{
	private static final Pattern slashPattern = Pattern.compile( "/" );
	static public void invoke( Interpreter env, CallStack callstack, String u )
		throws
			URISyntaxException,
			UtilEvalError,
			EvalError,
			BGException
	{
		URI uri = new URI( u );
			if( "bgbs".equals( uri.getScheme() ) )
			{
				if( ScriptLibrary.class.getName().equals( uri.getHost() ) )
				{
					// A path "/mylib/x" splits into ["", "mylib", "x"], so index 1 is the first
					// segment and later segments are ignored; an empty path gives fewer than two
					// parts.
					String path[] = slashPattern.split( uri.getPath() );
					
					if( path.length > 1 )
					{
						Setup setup = Setup.getSetup();
						Connection con = setup.getDBConnectionFromPool();
						try
						{
							ScriptLibrary library = new ScriptLibraryManager( con ).getByName( path[1] );
							
							if( library == null )
								throw new BGException( "Script library with name \"" + path[1] + "\" not found!" );
							
							// Evaluating in env's own namespace makes the library's definitions
							// visible to the including script, with library.toString() as the
							// source name in BeanShell error messages.
							env.eval( new StringReader( library.getScript() ), env.getNameSpace(), library.toString() );
						}
						finally
						{
							ServerUtils.closeConnection( con );
						}
					}
				}else if( Function.class.getName().equals( uri.getHost() ) )
				{
					String path[] = slashPattern.split( uri.getPath() );
					
					if( path.length > 1 )
					{
						int functionId = Utils.parseInt( path[1] );
						
						Setup setup = Setup.getSetup();
						Connection con = setup.getDBConnectionFromPool();
						try
						{
							Function function = new FunctionManager( con ).getFunctionById( functionId );
							
						    env.eval( function.getScript() );
						}
						finally
						{
							ServerUtils.closeConnection( con );
						}
					}
				}
			}		
	}
	
	public static void main( String[] args ) throws URISyntaxException
	{
		// For this sample the host is the Function class name, the path is "/1", the query is "ss"
		// and the fragment is null.
		URI uri = new URI( "bgbs://seltevo.billing.server.script.bean.Function/1?ss" );
		System.out.println( uri.getScheme() );
		System.out.println( uri.getSchemeSpecificPart() );
		System.out.println( uri.getHost() );
		System.out.println( uri.getPath() );
		System.out.println( uri.getFragment() );
		System.out.println( uri.getQuery() );
	}
}
