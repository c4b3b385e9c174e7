/*
 * Keeps string settings in a map and fills it from a UTF-8 key=value stream or file, an XML file
 * of param elements, a delimited string, or the config column of module_config, with a separate
 * map for arbitrary objects. Every text source ends in loadDataEntry, which skips comments, strips
 * a leading @ from keys, expands {@name} placeholders from entries already loaded, and lets a JVM
 * system property with the same key override the loaded value. Load order therefore matters,
 * because a placeholder resolves only against keys put earlier. Constructors pick plain or
 * concurrent maps and may leave the object map absent.
 */
package ru.seltevo.common;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Хранилище настроечных данных.
 * Источники данных:
 *   1. из переданных уже готовых данных.
 *   2. из XML конфигурационных файлов в виде списка параметров param.
 *   3. из файлов .properties (или по URL) в виде строк ключ=значение.
 *   4. из строки с параметрами, разделёнными заданным разделителем, возможно поверх переданных параметров.
 *   5. из поля config таблицы module_config.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public class Preferences extends ParameterMap
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Base path of the configuration: loadBundle turns its dots into slashes and appends .xml or
     * .properties; the URL constructor sets it to the URL's file part.
     */
    protected String bundleName;

	/**
	 * String settings; a ConcurrentHashMap unless a constructor got concurrent=false, and
	 * ConcurrentHashMap rejects null keys and values.
	 */
	protected final Map<String, String> data;
	/**
	 * Object values kept apart from the string settings; null when a constructor got
	 * objectMap=false, and then putObject, getObject and removeObject throw NullPointerException.
	 */
	private final Map<String, Object> objectMap;

	@Override
	public String get( String key, String def )
	{
		String result = data.get( key );
		return result != null ? result : def;
	}

	@Override
	public Set<Map.Entry<String, String>> entrySet()
	{
		return data.entrySet();
	}

	@Override
	protected void extract( final Map<String, String> data )
	{
		// Copies every current setting into the given map, overwriting its entries that have the
		// same keys.
		data.putAll( this.data );
	}

	public void set( String key, String value )
	{
		// Stored as given, with no placeholder expansion and no system property override, unlike
		// loaded entries.
		data.put( key, value );
	}

	/**
	 * Загрузка данных из переданной строки, по указанному разделителю.
	 * @param conf
	 * @param delim
	 */
	public void loadData( String conf, String delim )
	{
		// Each character of delim is a separator and empty tokens are skipped, so with delim ";"
		// the text "a=1;;b={@a}" adds a=1 and then b=1.
		StringTokenizer st = new StringTokenizer( Utils.maskNull( conf ), delim );
		while( st.hasMoreTokens() )
			loadDataEntry( data, st.nextToken().trim() );
	}

	public Preferences()
	{
		this.data = new ConcurrentHashMap<>();
		this.objectMap = new ConcurrentHashMap<>();
	}

	public Preferences( boolean concurrent, boolean objectMap )
	{
		this.data = concurrent ? new ConcurrentHashMap<String, String>() : new HashMap<String, String>();
		this.objectMap = objectMap ? (concurrent ? new ConcurrentHashMap<String, Object>() : new HashMap<String, Object>()) : null;
	}

	public Preferences( String bundleName )
	{
	    this.data = new ConcurrentHashMap<>();
		this.objectMap = new ConcurrentHashMap<>();

		this.bundleName = bundleName;
		// bundleName must be set before this call because loadBundle builds the file paths from
		// it; a missing bundle only logs an error and leaves the map empty.
		loadBundle( data );
	}

	public Preferences( URL url )
	{
		this.data = new ConcurrentHashMap<>();
		this.objectMap = new ConcurrentHashMap<>();

		try
		{
			if( url != null ){
				// A failure to open or read the URL is printed to standard error and leaves the
				// settings empty or partly filled; a null URL leaves them empty with no bundle
				// name.
				this.bundleName = url.getFile();
				loadFromInputStream( url.openStream(), data );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param data	текстовый блок данных
	 * @param delim	разделитель строк с данными
	 */
	public Preferences( String data, String delim )
	{
		this.data = new ConcurrentHashMap<>();
		this.objectMap = new ConcurrentHashMap<>();

		loadData( data, delim, this.data );
	}

	/**
	 * @param setup	стартовый набор параметров, переопределяемый данными из data
	 * @param data
	 * @param delim	разделитель строк с данными
	 */
	public Preferences( ParameterMap setup, String data, String delim )
	{
		this.data = new ConcurrentHashMap<>();
		this.objectMap = new ConcurrentHashMap<>();

		// Setup entries go in first, so the parsed text overrides them and its placeholders can
		// refer to them.
		for( Map.Entry<String, String> e : setup.entrySet() )
			this.data.put( e.getKey(), e.getValue() );

		loadData( data, delim, this.data );
	}

	/**
	 * @param setup	стартовый набор параметров, переопределяемый данными из data
	 * @param data
	 * @param delim разделитель строк с данными
	 */
	public Preferences( ParameterMap setup, String data, String delim, boolean concurrent, boolean objectMap )
	{
        this.data = concurrent ? new ConcurrentHashMap<String, String>() : new HashMap<String, String>();
        this.objectMap = objectMap ? (concurrent ? new ConcurrentHashMap<String, Object>() : new HashMap<String, Object>()) : null;

		for( Map.Entry<String, String> e : setup.entrySet() )
			this.data.put( e.getKey(), e.getValue() );

		loadData( data, delim, this.data );
	}

	/**
	 * @param data	стартовый набор параметров
	 */
	public Preferences( Map<String, String> data )
	{
		this.data = new ConcurrentHashMap<>();
		this.objectMap = new ConcurrentHashMap<>();

		// The entries are copied in, so later changes to the given map do not show here.
		this.data.putAll( data );
	}

	public Preferences( Map<String, String> data, boolean concurrent, boolean objectMap )
	{
        this.data = concurrent ? new ConcurrentHashMap<String, String>() : new HashMap<String, String>();
        this.objectMap = objectMap ? (concurrent ? new ConcurrentHashMap<String, Object>() : new HashMap<String, Object>()) : null;

		this.data.putAll( data );
	}

	public final void putObject( String key, Object val )
	{
		objectMap.put( key, val );
	}

	public final Object getObject( String key, Object def )
	{
		Object result = objectMap.get( key );
		return result != null ? result : def;
	}

	public final Object getObject( String key )
	{
		return objectMap.get( key );
	}

	public final Object removeObject( String key )
	{
		return objectMap.remove( key );
	}

	protected void loadBundle( Map<String, String> data )
	{
		try{
			// Example: bundle name conf.billing looks for conf/billing.xml relative to the working
			// directory, and for conf/billing.properties only if that XML file is absent.
			File file = new File( bundleName.replace( '.', '/' ) + ".xml" );
			if( file.exists() ){
				final Document doc = XMLUtils.parseDocument( new InputSource( new FileInputStream( file ) ), XMLUtils.ErrorShowType.EXCEPTION );
				final NodeList nodes = doc.getDocumentElement().getChildNodes();
				for( int i = 0, length = nodes.getLength(); i < length; i++ ){
					final Node node = nodes.item( i );
					// Only direct children of the root element named param are read; other
					// elements are ignored.
					if( node.getNodeType() == Node.ELEMENT_NODE && "param".equals( node.getNodeName() ) ){
						final Element paramElement = (Element) node;
						final String name = paramElement.getAttribute( "name" );
						// The value attribute wins over element text; XML values get no {@name}
						// expansion, but a system property named like the param still overrides
						// them.
						final String value = paramElement.hasAttribute( "value" ) ? paramElement.getAttribute( "value" ) : paramElement.getTextContent().trim();
						data.put( name, System.getProperty( name, value ) );
					}
				}
			}
			else{
				file = new File( bundleName.replace( '.', '/' ) + ".properties" );
				if( file.exists() ){
					loadFromInputStream( new FileInputStream( file ), data );
				}
				else{
					log.error( "not found config bundle \"" + bundleName + "\"" );
				}
			}
		}
		catch( Exception e )
		{
			// Parse and read errors are logged, not thrown, so params read before the error stay
			// in the map.
			log.error( "error load bundle \"" + bundleName + "\"", e );
		}
	}

    protected void loadFromInputStream( InputStream inputStream, Map<String, String> data ) throws IOException
    {
        // Decoded as UTF-8; each line is trimmed and handled as one entry.
        BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream, "UTF-8" ) );
        String line = null;
        while( (line = reader.readLine()) != null )
            loadDataEntry( data, line.trim() );
        inputStream.close();
    }

	protected void loadData( String conf, String delim, Map<String, String> data )
	{
		StringTokenizer st = new StringTokenizer( Utils.maskNull( conf ), delim );
		while( st.hasMoreTokens() )
			loadDataEntry( data, st.nextToken().trim() );
	}

	protected void loadDataEntry( Map<String, String> data, String line )
	{
		// Comment lines are skipped, and a line without '=' (an empty one too) is ignored.
		if( line.startsWith( "#" ) )
			return;

		int pos = line.indexOf( '=' );
		if( pos > -1 ){
			// Split at the first '=' only, and the halves are not trimmed: "a = x=y" gives key "a
			// " and value " x=y".
			String key = line.substring( 0, pos );
			String value = line.substring( pos + 1 );

			if( key.startsWith( "@" ) )
				key = key.substring( 1 );
			if( "billing.server.http.url".equals( key ) )
				log.debug( "key={}", key );

			// Placeholders expand against entries already in the target map; then a JVM system
			// property with the same key, if set, replaces the whole result.
			data.put( key, System.getProperty( key, insertVariablesValues( value, data ) ) );
		}
	}

	private static final Pattern variablePattern = Pattern.compile( "\\{@([\\w\\.]+)\\}" );

	private String insertVariablesValues( String value, Map<String, String> data )
	{
		// A placeholder with a known key is replaced by its value, quoted so that $ and \ in it
		// stay literal; an unknown placeholder stays in the text. Example: with host=h1,
		// "{@host}:{@port}" becomes "h1:{@port}".
		final Matcher m = variablePattern.matcher( value );
		if( m.find() ){
			final StringBuffer newValue = new StringBuffer( value.length() + 16 );

			final String varName = m.group( 1 );
			String var = data.get( varName );
			if( var != null ){
				var = Matcher.quoteReplacement( var );
				m.appendReplacement( newValue, var );
			}

			while( m.find() ){
				var = data.get( m.group( 1 ) );
				if( var != null ){
					var = Matcher.quoteReplacement( var );
					m.appendReplacement( newValue, var );
				}
			}
			m.appendTail( newValue );
			return newValue.toString();
		}
		return value;
	}

	/**
	 * Plain string order of keys, so prefix.10 sorts before prefix.2.
	 */
	private static final Comparator<Map.Entry<String, String>> entryComparator = new Comparator<Map.Entry<String,String>>() {
		@Override
		public int compare( Map.Entry<String, String> o1, Map.Entry<String, String> o2 )
		{
			return o1.getKey().compareTo( o2.getKey() );
		}
	};

	@Deprecated
	public List<Object> getOrderedValues( String prefix )
	{
		// Values of all keys starting with prefix, ordered by full key; the returned list carries
		// no keys.
		List<Map.Entry<String, String>> entries = new ArrayList<>( entrySet() );

		Collections.sort( entries, entryComparator );

		List<Object> result = new ArrayList<>( entries.size() );

		for( Map.Entry<String, String> e : entries ){
			if( e.getKey().startsWith( prefix ) )
				result.add( e.getValue() );
		}

		return result;
	}

	/**
	 * Группирует параметры с префиксом prefix вида номер.ключ в объекты по номеру,
	 * например [1.name] добавится в Map ["id"]="1" ["name"]=value.
	 * Список объектов упорядочен по номеру.
	 */
	@Deprecated
	public List<Map<String, String>> parseObjects( String prefix )
	{
		Map<Integer,Map<String,String>> tmpMap = new HashMap<>();
		// Each key of sub(prefix) is split at its first dot into a numeric group and a field, and
		// keys with no dot or a leading dot are skipped. Example: 2.name=x and 2.type=y give one
		// map {id=2, name=x, type=y}.
		for( Map.Entry<String, String> value : sub( prefix ).entrySet() ){
			Integer id = null;
			String key = null;
			int pos = value.getKey().indexOf( '.' );
			if( pos <= 0 )
				continue;
			id = Utils.parseInt( value.getKey().substring( 0, pos ) );
			key = value.getKey().substring( pos + 1 );
			Map<String,String> data = tmpMap.get( id );
			if( data == null ){
				data = new HashMap<String,String>();
				data.put( "id", String.valueOf( id ) );
				tmpMap.put( id, data );
			}
			data.put( key, value.getValue() );
		}
		List<Map<String, String>> res = new ArrayList<Map<String,String>>();
		res.addAll( tmpMap.values() );
		Collections.sort( res, new Comparator<Map<String, String>>(){
			@Override
            public int compare( Map<String, String> o1, Map<String, String> o2 )
			{
				Integer id1 = Utils.parseInt( o1.get( "id" ) );
				Integer id2 = Utils.parseInt( o2.get( "id" ) );
				return id1 - id2;
			}} );
		return res;
	}

	/**
	 * Группирует параметры с префиксом prefix вида номер.ключ в объекты по номеру,
	 * например [1.name] [2.name] добавятся в
	 * Map ["1"]["id"]="1" ["1"]["name"]=name ["2"]["id"]="2" ["2"]["name"]=name
	 */
	@Deprecated
	public Map<String, Map<String, String>> parseObjectsNoOrder( String prefix )
	{
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		for( Map.Entry<String, String> value : sub( prefix ).entrySet() ){
			String id = null;
			String key = null;
			int pos = value.getKey().indexOf( '.' );
			if( pos <= 0 )
				continue;
			// The group id stays a string here, so "01.a" and "1.a" land in different groups.
			id = value.getKey().substring( 0, pos );
			key = value.getKey().substring( pos + 1 );
			Map<String,String> data = result.get( id );
			if( data == null ){
				data = new HashMap<String,String>();
				data.put( "id", String.valueOf( id ) );
				result.put( id, data );
			}
			data.put( key, value.getValue() );
		}
		return result;
	}

	protected void loadModuleSetup( Connection con, int moduleId, Map<String, String> data )
	{
		// Takes one active config row of the module and loads its text line by line like a
		// properties file; when no row exists, data is left unchanged, and database errors are
		// only logged.
		final String query = "SELECT config FROM module_config WHERE mid=? AND active=1 LIMIT 1";
		try( PreparedStatement ps = con.prepareStatement( query ) ){
			ps.setInt( 1, moduleId );
			final ResultSet rs = ps.executeQuery();
			if( rs.next() )
				loadData( rs.getString( 1 ), "\n", data );
			rs.close();
		}
		catch( Exception ex )
		{
			log.error( "error load module setup (moduleId=" + moduleId + ")", ex );
		}
	}

	protected void updateData( Map<String, String> data )
	{
		// putAll then retainAll make this map equal to the given one: new and changed keys are
		// applied and keys missing from it are removed. Between the two steps, readers can see the
		// union of the old and new keys.
		this.data.putAll( data );
		this.data.keySet().retainAll( data.keySet() );
	}

	@Override
	public Map<String, String> getMap(){
		// Returns the live map, not a copy, so changes made through it change these settings.
		return data;
	}
}
