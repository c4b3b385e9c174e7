/*
 * Adds output helpers and an external-process bridge to event scripts. print and error write
 * straight to the streams injected by the setters, and doExternalScript uses both, so both must be
 * set first. doExternalScript sends the event as JSON to the process's standard input, reads its
 * standard output as UTF-8, and replays its R: lines against the event.
 */
package ru.seltevo.bgbilling.kernel.script.server.dev;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.Utils;

/**
 * Базовый класс обработчика событий.
 * 
 * Дополняет базовый интерфес методом для вызова внешнего скрипта с передачей ему события.
 */
public abstract class EventScriptBase<E extends Event>
	implements EventScript<E>
{
	protected PrintStream out;
	protected PrintStream err;
	
	public void setOutputStream( PrintStream out )
	{
		this.out = out;
	}
	
	public void setErrorStream( PrintStream err )
	{
		this.err = err;
	}
	
	/**
	 * Вывод в поток out.
	 * 
	 * @param message
	 */
	protected void print( Object message )
	{
		out.println( message );
	}

	/**
	 * Вывод в поток err.
	 * 
	 * @param message
	 */
	protected void error( Object message )
	{
		err.println( message );
	}

	
	
	/**
	 * Передача события в другой скрипт.
	 * 
	 * @param event событие
	 * @param command параметры команды запуска другого скрипта
	 */
	protected String doExternalScript( E event, List<String> command )
	{
		String result = null;
		
		try
		{
			ProcessBuilder processBuilder = new ProcessBuilder( command );
			
			Process process = processBuilder.start();
	
			// org.json builds the object from the event's public getters.
			JSONObject eventJsonObject = new JSONObject( event );
	
			OutputStream outputStream = process.getOutputStream();
			
			//Пишем в процесс
			outputStream.write( eventJsonObject.toString().getBytes( "UTF-8" ) );
			// Closing standard input tells the process no more data follows, so it can finish
			// before its output is read.
			outputStream.close();
			
			ByteArrayOutputStream processOutputStream = new ByteArrayOutputStream();
			// Only standard output is collected; the process's error stream is not read here.
			Utils.flush( process.getInputStream(), processOutputStream );
	
			result = new String( processOutputStream.toByteArray(), "UTF-8" ); 
		}catch( Exception ex ){
			// Any failure here leaves result null, so no R: lines are replayed and null is
			// returned.
			ex.printStackTrace( err );
		}
		
		print( "result = " + result );
		//строки ответа вида R:<метод>[TAB<параметр>] вызывают метод события

		if( result != null )
		{
			for( String line : result.split( "\n" ) )
			{
				if( line.startsWith( "R:") )
				{
					try
					{
						// For "R:setComment\thello" the tokens are ["setComment", "hello"], so a
						// public method setComment with one parameter receives "hello".
						String[] tokens = line.substring( 2 ).split( "\t" );
						
						for( Method method : event.getClass().getMethods() )
						{										
							if( method.getName().equals( tokens[0]) )
							{
								// Methods match by name and parameter count only; the first one in
								// getMethods order is invoked and the search stops.
								if( method.getParameterCount() == tokens.length - 1 )
								{
									int index = 1;

									List<Object> args = new ArrayList<Object>();
									for( Parameter parameter : method.getParameters() )
									{
										Class<?> clazz = parameter.getType();
										// Only String, int and BigDecimal parameters are converted
										// from text; a malformed number throws and is reported to
										// err.
										if( clazz.equals( String.class ) )
											args.add( String.valueOf( tokens[index] ));
										else
										if( clazz.equals( int.class ) )
											args.add( Integer.parseInt( tokens[index] ));
										else
										if( clazz.equals( BigDecimal.class ) )
											args.add( new BigDecimal( tokens[index] ));
										
										index++;
									}
							
									method.invoke( event, args.toArray() );
									break;
								}
							}
						}
					}catch( Exception ex ){
						// A failing line is reported, and the remaining lines are still processed.
						ex.printStackTrace( err );
					}
				}
			}

		}

		return result;
	}
}
