/*
 * Loads the RADIUS attribute dictionary once, in the static initialiser, into three tables:
 * standard attributes indexed by type code, one node per vendor holding its attributes, and a
 * case-insensitive name index. Lookups by code or name feed the factory methods, which pick the
 * attribute class from the description, and two parsers: one turns a text of name=value pairs into
 * attributes, the other walks the attributes of a received packet and expands Vendor-Specific
 * attributes into their sub-attributes. Codes missing from the dictionary get a generic binary
 * description, so packets with unknown attributes still parse.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo.RadiusAttributeHeader;
import ru.seltevo.bgbilling.kernel.network.radius.info.AbinaryInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.BinaryInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.ByteInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.EapInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.IntegerInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.IpAddrInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.Ipv6AddrInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.Ipv6PrefixInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.LongInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.ShortInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.StringInfo;
import ru.seltevo.bgbilling.kernel.network.radius.info.TlvInfo;

/**
 * Словарь RADIUS-атрибутов: стандартные атрибуты и атрибуты вендоров (Vendor-Specific, 26).
 * Читается из data/dictionary.xml рабочего каталога сервера, а если его нет - из словаря,
 * поставляемого с программой. Формат: attributes/attribute и vendors/vendor/attribute с полями
 * code, name, type (string, integer, ipaddr, octets, abinary, byte, short, long, ipv6addr,
 * ipv6prefix, tlv, eap), add, tag, typeSize, lengthSize, continuation; атрибут типа tlv содержит вложенные.
 */
public class RadiusDictionary
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Index is the attribute type, 0..255; a null slot is a code the dictionary lacks.
	 */
	private static final RadiusAttributeInfo<?>[] standart = new RadiusAttributeInfo<?>[256];
	/**
	 * Maps a vendor id to a node whose children are that vendor's attributes.
	 */
	private static final Map<Integer, RadiusAttributeInfo<?>> vendors = new HashMap<>();
	/**
	 * Maps a lower-cased name to its description, with standard and vendor attributes mixed.
	 */
	private static final Map<String, RadiusAttributeInfo<?>> names = new HashMap<>();

	static
	{
		// A missing or unreadable dictionary is only logged; the tables stay empty, and every code
		// is then treated as unknown.
		try( InputStream in = open() )
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The parser rejects any document with a DOCTYPE declaration.
			factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			load( factory.newDocumentBuilder().parse( in ) );
		}
		catch( Exception e )
		{
			logger.error( "Error loading RADIUS dictionary", e );
		}
	}

	private static InputStream open()
		throws Exception
	{
		// The path is relative to the working directory; a file there overrides the resource
		// bundled next to this class.
		File file = new File( "data" + File.separatorChar + "dictionary.xml" );
		if( file.exists() )
		{
			return new FileInputStream( file );
		}
		return RadiusDictionary.class.getResourceAsStream( "dictionary.xml" );
	}

	private static void load( Document doc )
	{
		Element root = doc.getDocumentElement();
		for( Element attributes : children( root, "attributes" ) )
		{
			// Vendor -1 marks standard attributes; a later attribute with the same code replaces
			// an earlier one.
			for( RadiusAttributeInfo<?> info : loadAttributes( -1, attributes, null ) )
			{
				standart[info.type] = info;
			}
		}
		// This loop variable shadows the static vendors map, hence the qualified put below.
		for( Element vendors : children( root, "vendors" ) )
		{
			for( Element vendor : children( vendors, "vendor" ) )
			{
				int code = Integer.parseInt( vendor.getAttribute( "code" ) );
				List<RadiusAttributeInfo<?>> list = loadAttributes( code, vendor, vendor );
				// The vendor's typeSize and lengthSize, 1 when absent, go to its node, whose
				// readTypeLength later reads the headers of this vendor's sub-attributes.
				RadiusAttributeInfo<?> node = new BinaryInfo( code, -1, vendor.getAttribute( "name" ), 0, size( vendor, "typeSize" ), size( vendor, "lengthSize" ), false, false, list );
				// Each vendor attribute gets its vendor node as parent.
				for( RadiusAttributeInfo<?> info : list )
				{
					((RadiusAttributeInfo)info).setParent( node );
				}
				RadiusDictionary.vendors.put( code, node );
			}
		}
		// the standard attributes are put last, so they win a name clash with a vendor attribute
		for( RadiusAttributeInfo<?> node : vendors.values() )
		{
			for( RadiusAttributeInfo<?> info : node )
			{
				// Among vendors, which one wins a shared name depends on HashMap iteration order.
				names.put( info.name.toLowerCase(), info );
			}
		}
		for( RadiusAttributeInfo<?> info : standart )
		{
			if( info != null )
			{
				names.put( info.name.toLowerCase(), info );
			}
		}
	}

	private static int size( Element element, String name )
	{
		String value = element.getAttribute( name );
		// getAttribute returns an empty string for an absent attribute, so absent means 1; a
		// non-numeric value throws NumberFormatException and aborts the load.
		return value.isEmpty() ? 1 : Integer.parseInt( value );
	}

	private static List<Element> children( Element parent, String name )
	{
		List<Element> result = new ArrayList<>();
		// Only direct children are taken, unlike getElementsByTagName, so nested tlv attributes
		// are not mistaken for top-level ones.
		for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( node instanceof Element && name.equals( node.getNodeName() ) )
			{
				result.add( (Element)node );
			}
		}
		return result;
	}

	/**
	 * @param vendorElement описание вендора, размеры полей типа и длины которого наследуют его атрибуты
	 */
	private static List<RadiusAttributeInfo<?>> loadAttributes( int vendor, Element parent, Element vendorElement )
	{
		List<RadiusAttributeInfo<?>> result = new ArrayList<>();
		for( Element attr : children( parent, "attribute" ) )
		{
			if( vendorElement != null )
			{
				for( String size : new String[] { "typeSize", "lengthSize" } )
				{
					// An attribute without its own typeSize or lengthSize inherits the vendor's
					// value, written onto the element that is then passed to the info constructor.
					if( !attr.hasAttribute( size ) && vendorElement.hasAttribute( size ) )
					{
						attr.setAttribute( size, vendorElement.getAttribute( size ) );
					}
				}
			}
			int code = Integer.parseInt( attr.getAttribute( "code" ) );
			String name = attr.getAttribute( "name" );
			// Nested attributes, such as those of a tlv, are loaded recursively with no vendor
			// element, so they don't inherit the vendor sizes.
			List<RadiusAttributeInfo<?>> children = loadAttributes( vendor, attr, null );
			RadiusAttributeInfo<?> info = switch( attr.getAttribute( "type" ) )
			{
				// A date is held as an integer and integer64 as a long; any other or missing type,
				// string included, becomes a string.
				case "integer", "date" -> new IntegerInfo( vendor, code, name, attr, children );
				case "ipaddr" -> new IpAddrInfo( vendor, code, name, attr, children );
				case "octets" -> new BinaryInfo( vendor, code, name, attr, children );
				case "abinary" -> new AbinaryInfo( vendor, code, name, attr, children );
				case "byte" -> new ByteInfo( vendor, code, name, attr, children );
				case "short" -> new ShortInfo( vendor, code, name, attr, children );
				case "long", "integer64" -> new LongInfo( vendor, code, name, attr, children );
				case "ipv6addr" -> new Ipv6AddrInfo( vendor, code, name, attr, children );
				case "ipv6prefix" -> new Ipv6PrefixInfo( vendor, code, name, attr, children );
				case "tlv" -> new TlvInfo( vendor, code, name, attr, children );
				case "eap" -> new EapInfo( vendor, code, name, attr, children );
				default -> new StringInfo( vendor, code, name, attr, children );
			};
			// Children point back to the attribute that contains them.
			for( RadiusAttributeInfo<?> child : children )
			{
				((RadiusAttributeInfo)child).setParent( info );
			}
			result.add( info );
		}
		return result;
	}

	/**
	 * @param vendor -1 для стандартного атрибута
	 * @return описание атрибута или null, если его нет в словаре
	 */
	@SuppressWarnings( "unchecked" )
	public static <V> RadiusAttributeInfo<V> getAttributeInfo( int vendor, int type )
	{
		if( vendor < 0 )
		{
			// Out-of-range types give null rather than an exception.
			return type >= 0 && type < standart.length ? (RadiusAttributeInfo<V>)standart[type] : null;
		}
		RadiusAttributeInfo<?> node = vendors.get( vendor );
		// Null for an unknown vendor; otherwise the type is looked up among the vendor node's
		// children.
		return node != null ? (RadiusAttributeInfo<V>)node.getChild( type ) : null;
	}

	/**
	 * Поиск описания по имени без учёта регистра.
	 */
	public static RadiusAttributeInfo<?> findAttributeInfo( String name )
	{
		// A null name gives null.
		return name != null ? names.get( name.toLowerCase() ) : null;
	}

	/**
	 * Атрибут того класса, что соответствует типу значения: строка, целое, IP-адрес, abinary или
	 * общий.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <V> RadiusAttribute<?> newRadiusAttribute( RadiusAttributeInfo<V> info, int tag, ByteBuffer data )
	{
		// The first matching class wins, checked in this order; any other description class gets
		// the generic attribute.
		if( info instanceof StringInfo )
		{
			return new RadiusAttribute.RadiusAttributeString( (StringInfo)info, tag, data );
		}
		if( info instanceof AbinaryInfo )
		{
			return new RadiusAttribute.RadiusAttributeAbinary( (AbinaryInfo)info, tag, data );
		}
		if( info instanceof IpAddrInfo )
		{
			return new RadiusAttribute.RadiusAttributeIpAddr( (IpAddrInfo)info, tag, data );
		}
		if( info instanceof IntegerInfo )
		{
			return new RadiusAttribute.RadiusAttributeInteger( (IntegerInfo)info, tag, data );
		}
		return new RadiusAttribute( info, tag, data );
	}

	/**
	 * Атрибут по коду; для атрибута, которого нет в словаре, значение хранится как есть.
	 */
	public static RadiusAttribute<?> newRadiusAttribute( int vendor, int type, ByteBuffer data )
	{
		RadiusAttributeInfo<?> info = getAttributeInfo( vendor, type );
		if( info == null )
		{
			// An unknown code gets a fresh generic binary description, so this method never
			// returns null.
			info = unknown( vendor, type );
		}
		return newRadiusAttribute( info, 0, data );
	}

	/**
	 * Атрибут по имени (без учёта регистра, можно с тегом: "Имя:тег") и значению в текстовом виде.
	 *
	 * @return null, если имени нет в словаре или значение не разбирается
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static RadiusAttribute<?> newRadiusAttribute( String name, String value )
	{
		int tag = 0;
		int pos = name.indexOf( ':' );
		// A tag is taken only when the colon is not the first character; example: "Tunnel-Type:1"
		// gives name Tunnel-Type and tag 1.
		if( pos > 0 )
		{
			tag = Integer.parseInt( name.substring( pos + 1 ).trim() );
			name = name.substring( 0, pos );
		}
		RadiusAttributeInfo info = findAttributeInfo( name.trim() );
		if( info == null || value == null )
		{
			return null;
		}
		try
		{
			// The text becomes a typed value first, then wrapValue turns it into the buffer data
			// the attribute holds.
			return newRadiusAttribute( info, tag, info.wrapValue( parseValue( info, value.trim() ) ) );
		}
		catch( Exception e )
		{
			// Any parse failure, such as a bad number, bad hex or a host name that doesn't
			// resolve, is logged and gives null.
			logger.error( "Wrong value of RADIUS attribute " + name + ": " + value );
			return null;
		}
	}

	private static Object parseValue( RadiusAttributeInfo<?> info, String value )
		throws Exception
	{
		// Surrounding double quotes are removed; a lone quote character is kept.
		if( value.length() > 1 && value.startsWith( "\"" ) && value.endsWith( "\"" ) )
		{
			value = value.substring( 1, value.length() - 1 );
		}
		return switch( info.valueType )
		{
			// Long.decode accepts decimal, 0x or # hex and leading-zero octal; the value is cut to
			// 32 bits, so 4294967295 becomes -1, the same bits as unsigned.
			case RadiusAttributeInfo.TYPE_INTEGER -> (int)Long.decode( value ).longValue();
			case RadiusAttributeInfo.TYPE_LONG -> Long.decode( value );
			// Likewise cut to 16 and 8 bits: 65535 becomes (short) -1 and 255 becomes (byte) -1.
			case RadiusAttributeInfo.TYPE_SHORT -> (short)Integer.decode( value ).intValue();
			case RadiusAttributeInfo.TYPE_BYTE -> (byte)Integer.decode( value ).intValue();
			case RadiusAttributeInfo.TYPE_IPADDR -> ByteBuffer.wrap( InetAddress.getByName( value ).getAddress() ).getInt();
			case RadiusAttributeInfo.TYPE_IPV6ADDR -> InetAddress.getByName( value ).getAddress();
			// String and EAP descriptions keep the text; other octets are hex with an optional 0x
			// prefix, e.g. 0x0102 gives bytes 1 and 2.
			case RadiusAttributeInfo.TYPE_OCTETS -> info instanceof StringInfo || info instanceof EapInfo ? value
				: HexFormat.of().parseHex( value.startsWith( "0x" ) ? value.substring( 2 ) : value );
			case RadiusAttributeInfo.TYPE_STRING, RadiusAttributeInfo.TYPE_ABINARY -> value;
			default -> throw new IllegalArgumentException( "value type " + info.valueType );
		};
	}

	/**
	 * Разбор строки атрибутов, разделённых пробелами: <pre>Acct-Interim-Interval=200 Session-Timeout=3600</pre>
	 * Значение в кавычках может содержать пробелы. Неизвестные атрибуты пропускаются.
	 */
	public static List<RadiusAttribute<?>> parseAttributes( String attributes )
	{
		List<RadiusAttribute<?>> result = new ArrayList<>();
		if( attributes == null )
		{
			return result;
		}
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		// Runs one past the end with a pretend space, so the last token is flushed like the
		// others.
		for( int i = 0, n = attributes.length(); i <= n; i++ )
		{
			char c = i < n ? attributes.charAt( i ) : ' ';
			if( c == '"' )
			{
				// Quotes only toggle the state and stay in the token, where parseValue strips
				// them; example: Reply-Message="a b" Session-Timeout=3600 gives two tokens.
				quoted = !quoted;
			}
			if( !quoted && Character.isWhitespace( c ) )
			{
				int pos = token.indexOf( "=" );
				// A token with no '=' or starting with '=' is dropped without a log.
				if( pos > 0 )
				{
					RadiusAttribute<?> ra = newRadiusAttribute( token.substring( 0, pos ), token.substring( pos + 1 ) );
					if( ra != null )
					{
						result.add( ra );
					}
					else
					{
						logger.error( "Unknown RADIUS attribute: " + token );
					}
				}
				token.setLength( 0 );
			}
			else
			{
				token.append( c );
			}
		}
		return result;
	}

	/**
	 * Разбор атрибутов пакета: с текущей позиции до конца пакета длиной length (считая от начала
	 * пакета, 20 байт заголовка уже прочитаны). Данные атрибутов ссылаются на буфер пакета.
	 *
	 * @return false, если длина пакета или атрибута не сходится с данными
	 */
	public static boolean parseAttributes( ByteBuffer bb, int length, Map<Integer, List<RadiusAttribute<?>>> standartAttributes,
										   Map<Integer, Map<Integer, List<RadiusAttribute<?>>>> vendorAttributes )
	{
		// The position is taken to be 20 bytes past the packet start, so end is the packet end:
		// position 20 and length 100 give end 100.
		int end = bb.position() - 20 + length;
		if( length < 20 || end > bb.limit() )
		{
			return false;
		}
		int limit = bb.limit();
		// The limit is narrowed to the packet and restored in finally on every return path.
		bb.limit( end );
		try
		{
			RadiusAttributeHeader header = new RadiusAttributeHeader();
			while( bb.hasRemaining() )
			{
				if( bb.remaining() < 2 )
				{
					return false;
				}
				int type = bb.get() & 0xFF;
				// The length byte counts the 2 header bytes, so a value below 2 is rejected.
				int attrLength = (bb.get() & 0xFF) - 2;
				if( attrLength < 0 || attrLength > bb.remaining() )
				{
					return false;
				}
				if( type != 26 )
				{
					header.vendor = -1;
					header.type = type;
					header.length = attrLength;
					header.tag = 0;
					RadiusAttributeInfo<?> info = standart[type];
					if( info == null )
					{
						// Unknown standard types still parse, as raw bytes.
						info = unknown( -1, type );
					}
					add( standartAttributes, info.read( bb, header ) );
					continue;
				}
				// Vendor-Specific needs at least the 4-byte vendor id.
				if( attrLength < 4 )
				{
					return false;
				}
				int vendor = bb.getInt();
				int vsaEnd = bb.position() + attrLength - 4;
				RadiusAttributeInfo<?> node = vendors.get( vendor );
				// A map is created for every vendor met, known or not.
				Map<Integer, List<RadiusAttribute<?>>> map = vendorAttributes.computeIfAbsent( vendor, k -> new HashMap<>() );
				// For an unknown vendor the rest of the VSA is kept as one raw attribute with type
				// -1, so it is filed under key -1.
				if( node == null )
				{
					header.vendor = vendor;
					header.type = -1;
					header.length = attrLength - 4;
					header.tag = 0;
					add( map, unknown( vendor, -1 ).read( bb, header ) );
					continue;
				}
				int vsaLimit = bb.limit();
				// Sub-attributes are read only within this VSA.
				bb.limit( vsaEnd );
				try
				{
					while( bb.hasRemaining() )
					{
						header.vendor = vendor;
						header.tag = 0;
						((RadiusAttributeInfo)node).readTypeLength( bb, header, bb.remaining(), true );
						// The node's readTypeLength has filled header.type and header.length; a
						// length beyond what is left fails the whole packet.
						if( header.length < 0 || header.length > bb.remaining() )
						{
							return false;
						}
						RadiusAttributeInfo<?> info = node.getChild( header.type );
						if( info == null )
						{
							info = unknown( vendor, header.type );
						}
						// an attribute with continuation reads its next parts from the whole packet
						bb.limit( info.continuation ? end : vsaEnd );
						add( map, info.read( bb, header ) );
						// Back to the VSA end; if a continuation read went past it, the limit is
						// set to the position, so this loop ends and the outer loop carries on
						// from there.
						bb.limit( Math.max( vsaEnd, bb.position() ) );
					}
				}
				finally
				{
					// Restores the packet end for the next attribute.
					bb.limit( vsaLimit );
				}
			}
			return true;
		}
		finally
		{
			bb.limit( limit );
		}
	}

	private static RadiusAttributeInfo<?> unknown( int vendor, int type )
	{
		// A generic binary description with type and length sizes of 1, named for example
		// UNKNOWN[-1-200] for standard type 200; each call makes a new one.
		return new BinaryInfo( vendor, type, "UNKNOWN[" + vendor + "-" + type + "]", 0, 1, 1, false, false, null );
	}

	private static void add( Map<Integer, List<RadiusAttribute<?>>> map, RadiusAttribute<?> attribute )
	{
		// Attributes are grouped by description type in arrival order, and repeats of a type share
		// one list.
		map.computeIfAbsent( attribute.info.type, k -> new ArrayList<>( 3 ) ).add( attribute );
	}
}
