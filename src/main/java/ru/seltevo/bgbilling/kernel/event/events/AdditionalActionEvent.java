/*
 * Carries one additional action run against a contract through the event system: listeners append
 * text to a report, and an HTTP request, once set, backs a lazily built parameter map. getParams
 * builds that map only on its first call with a request present, so setRequest has to come before
 * it; setParams replaces the map outright and skips the lazy build.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.server.util.ServletUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.common.Utils;

@XmlRootElement
public class AdditionalActionEvent
	extends LocalEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( AdditionalActionEvent.class );

	private int actionId;

	/**
	 * Collects every addReport call in order; getReport returns the concatenation, or an empty
	 * string if nothing was added.
	 */
	private StringBuilder report = new StringBuilder();

	private HttpServletRequest request;
	
	private ParameterMap params;

	/**
	 * Create instance only to resolve events class references.
	 */
	protected AdditionalActionEvent()
	{
	}

	public AdditionalActionEvent( int cid, int actionId, int userId )
	{
		super( 0, cid, userId );
		this.actionId = actionId;
	}

	public int getActionId()
	{
		return actionId;
	}

	/**
	 * Добавляет к отчету переданное значение.
	 */
	public void addReport( String value )
	{
		report.append( value );
	}

	/**
	 * Возвращает текст отчета, полученный в результате выполнения.
	 */
	public String getReport()
	{
		return report.toString();
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public void setRequest( HttpServletRequest request )
	{
		this.request = request;
	}

	/**
	 * Мапа параметров: сначала ищутся параметры запроса, затем дополнительные параметры (remoteAddr).
	 * @return параметры
	 */
	public ParameterMap getParams()
	{
		// The map is built once: a request set after the map exists is not reflected, and with
		// neither a request nor a map the method returns null.
		if( params == null && request != null )
		{
			params = new ParameterMap() {
				@Override public String get(String key, String def) {
					final String result = request.getParameter( key );
					// Blank values fall back to def, so for a request with a= the call get("a",
					// "x") yields x.
					return Utils.isBlankString( result ) ? def : result;
				}

				@Override public Set<Map.Entry<String, String>> entrySet() {
					// Keeps only the first value of each parameter and drops parameters whose
					// value array is null or empty, so a=1&a=2 yields the single entry a=1.
					return request.getParameterMap().entrySet().stream()
							.filter( e -> e.getValue() != null && e.getValue().length != 0 )
							.map( e -> (Map.Entry<String, String>)new AbstractMap.SimpleEntry<>( e.getKey(), e.getValue()[ 0 ] ))
							.collect( Collectors.toSet() );
				}
			};

			final Map<String, String> add = new HashMap<>();
			add.put( "remoteAddr", ServletUtils.getIpFromHeader( request, Setup.getSetup() ) );

			params = params.inherit( new ParameterMap.DefaultParameterMap( add ) );
		}
		return params;
	}

	public void setParams( ParameterMap params )
	{
		this.params = params;
	}
}
