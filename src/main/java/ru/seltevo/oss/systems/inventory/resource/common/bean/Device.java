/*
 * Abstract generic node of a device tree. Each node holds its own connection settings, validity
 * dates and a list of child nodes of the same concrete type D, so a whole hierarchy can be walked
 * from any root. The self-referencing parameter D lets shared code return and collect the concrete
 * subclass: my() performs the unchecked cast, and findCodePath casts each child back to Device to
 * reach the private recursive helper. The host string is parsed on demand by getHosts and
 * getHostsAsString rather than stored as addresses. As a Transferable, a node offers one data
 * flavor and hands over itself, so a drag-and-drop receiver gets the live object.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.TreeNode;
import ru.seltevo.common.xml.JAXBUtils;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;

/**
 * Генерилизованное устройство
 *
 */
public abstract class Device<D extends Device<D, T>, T extends DeviceType> extends Entity implements TreeNode<D>, Transferable
{
	/**
	 * Used only to record host-list entries that throw while being parsed; those entries are then
	 * left out of the result.
	 */
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Each instance holds one flavor keyed to the Device class. isDataFlavorSupported compares
	 * only against element 0, so any further flavor added here would be listed but refused by
	 * getTransferData.
	 */
	private final DataFlavor[] dataFlavors = { new DataFlavor( Device.class, "Device" ) };
	
	/**
	 * Ordering key that defaults to 0; nothing in this class sorts by it.
	 */
	private int sort = 0;
	protected int deviceTypeId;
	protected transient T deviceType;
	protected String identifier;
	/**
	 * Comma-separated entries, each either a bare host or "host:port"; parsed by getHosts and
	 * getHostsAsString.
	 */
	protected String host;
	protected Set<Integer> deviceGroupIds;
	private String username;
	private String password;
	protected String secret;
	protected String config;
	protected String comment;
	/**
	 * Parent id, kept apart from the children list; setting either one does not update the other.
	 */
	protected int parentId;
	protected List<D> children;
	/**
	 * Volatile, so a value written by one thread is seen by readers in other threads without
	 * locking. uptime and uptimeTime are set by separate calls, not as one unit.
	 */
	protected volatile String uptime;
	protected volatile Date uptimeTime;
	protected Date dateFrom;
	protected Date dateTo;
	protected boolean orderManagerDisabled;

	@XmlAttribute
	public int getSort()
	{
		return sort;
	}

	public void setSort( int sort )
	{
		this.sort = sort;
	}

	@XmlAttribute
	public int getDeviceTypeId()
	{
		return deviceTypeId;
	}

	public void setDeviceTypeId( int deviceTypeId )
	{
		this.deviceTypeId = deviceTypeId;
	}

	@XmlAttribute
	public int getParentId()
	{
		return parentId;
	}
	public void setParentId( int parentId )
	{
		this.parentId = parentId;
	}

	@XmlTransient
	public T getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType( T nodeType )
	{
		this.deviceType = nodeType;
	}

	/**
	 * Serialized under the attribute name "ident", so renaming it changes the XML format.
	 */
	@XmlAttribute( name = "ident" )
	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier( String identifier )
	{
		this.identifier = identifier;
	}

	@XmlAttribute
	public Set<Integer> getDeviceGroupIds()
	{
		return deviceGroupIds;
	}

	public void setDeviceGroupIds( Set<Integer> nodeGroupIds )
	{
		this.deviceGroupIds = nodeGroupIds;
	}

	public String getHost()
	{
		return host;
	}

	/**
	 * Splits host on commas, dropping the whitespace around them, and skips blank entries and
	 * entries wrapped in double quotes at both ends. An entry with exactly one colon becomes host
	 * plus parsed port. Any other entry, such as a bare name or an IPv6 address with several
	 * colons, is used whole with port 0. For "core:161, edge" the result is core port 161 and edge
	 * port 0. Building an InetSocketAddress from a name tries to resolve it, and an exception for
	 * one entry is logged and drops only that entry.
	 */
	@XmlTransient
	public List<InetSocketAddress> getHosts()
	{
		List<InetSocketAddress> result = new ArrayList<InetSocketAddress>();
		String [] hosts = getHost() == null ? new String[0] : getHost().split( "\\s*,\\s*" );
		for( int i = 0; i < hosts.length; i++ )
		{
			try
			{
				// An entry is kept unless it both starts and ends with a quote, so "\"x\"" is
				// skipped but "\"x" is kept.
				if( Utils.notBlankString( hosts[i] ) && (!hosts[i].startsWith( "\"" ) || !hosts[i].endsWith( "\"" )) )
				{
					String[] hostPort = hosts[i].split( ":" );
					if( hostPort.length == 2 )
					{
						String host = hostPort[0].trim();
						int port = Utils.parseInt( hostPort[1].trim() );
						result.add( new InetSocketAddress( host, port ) );
					}
					else
					{
						result.add( new InetSocketAddress( hosts[i], 0 ) );
					}
				}
			}
			catch( Exception ex )
			{
				logger.error( ex.getMessage(), ex );
			}
		}
		return result;
	}

	public static void main( String[] args )
	{
		InetSocketAddress addr = new InetSocketAddress( "203.0.113.92", 0 );
		System.out.println( addr.getHostName() );
		System.out.println( addr.getAddress() );
		System.out.println( addr.getAddress().getHostName() );
		System.out.println( addr.getAddress().getCanonicalHostName() );
		System.out.println( addr.getAddress().getHostAddress() );
	}

	/**
	 * Uses the same filtering and splitting as getHosts but returns raw {host, port} string pairs,
	 * without trimming the parts and without resolving names. Entries without exactly one colon
	 * get port "0". For example, "core : 161" yields {"core ", " 161"}.
	 */
	@XmlTransient
	public List<String[]> getHostsAsString()
	{
		List<String[]> result = new ArrayList<String[]>();
		String [] hosts = getHost() == null ? new String[0] : getHost().split( "\\s*,\\s*" );
		for( int i = 0; i < hosts.length; i++ )
		{
			try
			{
				if( Utils.notBlankString( hosts[i] ) && (!hosts[i].startsWith( "\"" ) || !hosts[i].endsWith( "\"" )) )
				{
					final String[] hostPort = hosts[i].split( ":" );
					//ipv6 может содержать ":"
					if( hostPort.length == 2 )
					{
						String host = hostPort[0];
						result.add( new String[]{ host, hostPort[1] } );
					}
					else
					{
						result.add( new String[]{ hosts[i], "0" } );
					}
				}
			}
			catch( Exception ex )
			{
				logger.error( ex.getMessage(), ex );
			}
		}
		return result;
	}

	public void setHost( String ip )
	{
		this.host = ip;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername( String user )
	{
		this.username = user;
	}

	@XmlAttribute
	public String getPassword()
	{
		return password;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	/**
	 * Дополнительные атрибуты для работы с данным устройством.
	 */
	@XmlAttribute
	public String getSecret()
	{
		return secret;
	}

	public void setSecret( String secret )
	{
		this.secret = secret;
	}


	public String getConfig()
	{
		return config;
	}

	public void setConfig( String config )
	{
		this.config = config;
	}

	@Override
	public List<D> getChildren()
	{
		return children;
	}

	public void setChildren( List<D> children )
	{
		this.children = children;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment( String comment )
	{
		this.comment = comment;
	}

	public String getUptime()
	{
		return uptime;
	}
	public void setUptime( String uptime )
	{
		this.uptime = uptime;
	}
	public Date getUptimeTime()
	{
		return uptimeTime;
	}
	public void setUptimeTime( Date uptimeCheckTime )
	{
		this.uptimeTime = uptimeCheckTime;
	}

	/**
	 * A null type is passed on as a null type title.
	 */
	public static String generateTitle( Device<?,?> device, DeviceType type )
	{
		String identifier = device.getIdentifier();
		String host = device.getHost();
		return generateTitle( identifier, host, type != null ? type.getGuiTitle() : null );
	}

	/**
	 * If host is not blank, it is appended in brackets to the identifier, or stands alone when the
	 * identifier is blank. A non-empty result is prefixed by the type and ": ". For example,
	 * ("r1", "h", "Switch") gives "Switch: r1 [h]", (null, "h", null) gives ": [h]", ("", null,
	 * "T") gives "T", and all nulls give "".
	 */
	public static String generateTitle( String identifier, String host, String type )
	{
		String title = identifier;
		if( Utils.notBlankString( host ) )
		{
			title = Utils.notBlankString( identifier ) ? identifier + " [" + host + "]" : "[" + host + "]";
		}
		if( Utils.notEmptyString( title ) )
		{
			return (type == null ? "" : type) + ": " + title;
		}
		return type == null ? "" : type.toString();
	}

	/**
	 * Возвращает путь от этого устройства до устройства с кодом pid, начиная с корня.
	 */
	@SuppressWarnings( "unchecked" )
	public D [] findCodePath( int pid )
	{
		// The helper collects the target first and its ancestors after it, so the copy loop
		// reverses the list. For root 1 → 2 → 3 and pid 3, the list is [3, 2, 1] and the array is
		// [1, 2, 3]. If pid is not in this subtree, the array is empty.
		List<D> result = new ArrayList<D>();
		findCodePath( pid, result );
		int size = result.size();
		// The array's component type is this node's runtime class, so every node on the path must
		// be an instance of it; otherwise the store throws ArrayStoreException.
		D [] r = (D[])Array.newInstance( this.getClass(), size );
		for( int i = 0; i < size; i++ )
		{
			r[i] = result.get( size - i - 1 );
		}
		return r;
	}
	
	/**
	 * Depth-first search. path must be empty on entry, because a non-empty path after a child's
	 * call is the only signal that the target was found below it. Only the first match in child
	 * order is followed.
	 */
	@SuppressWarnings( "unchecked" )
	private void findCodePath( int pid, List<D> path )
	{
		if( pid == getId() )
		{
			path.add( (D)this );
			return;
		}

		if( children != null )
			for( D item : children )
			{
				((Device<D, T>)item).findCodePath( pid, path );
				// Once the target is found below, this node is appended as the next ancestor and
				// the remaining siblings are not searched.
				if( !path.isEmpty() )
				{
					path.add( (D)this );
					return;
				}
			}
	}


	/**
	 * Validity dates are written through JAXBUtils.DateTimeAdapter rather than the default Date
	 * mapping.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter( JAXBUtils.DateTimeAdapter.class )
	public Date getDateFrom()
	{
		return dateFrom;
	}

	public void setDateFrom( Date dateFrom )
	{
		this.dateFrom = dateFrom;
	}

	@XmlAttribute
	@XmlJavaTypeAdapter( JAXBUtils.DateTimeAdapter.class )
	public Date getDateTo()
	{
		return dateTo;
	}

	public void setDateTo( Date dateTo )
	{
		this.dateTo = dateTo;
	}

	/**
	 * Serialized as the attribute "omDisabled".
	 */
	@XmlAttribute( name = "omDisabled" )
	public boolean isOrderManagerDisabled()
	{
		return orderManagerDisabled;
	}

	public void setOrderManagerDisabled( boolean orderManagerDisabled )
	{
		this.orderManagerDisabled = orderManagerDisabled;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return dataFlavors;
	}

	@Override
	public boolean isDataFlavorSupported( DataFlavor flavor )
	{
		// A null flavor is rejected before equals is called.
		return flavor != null && flavor.equals( dataFlavors[0] );
	}

	@Override
	public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
	{
		if( !isDataFlavorSupported( flavor ) )
		{
			throw new UnsupportedFlavorException( flavor );
		}
		// Returns this node itself, not a copy, so a receiver that changes it changes the tree.
		return my();
	}
	
	/**
	 * Flattens the tree in pre-order: this node first, then each child's subtree in list order. A
	 * node whose children list is null contributes only itself.
	 */
	public List<Device<D, T>> toList()
	{
		List<Device<D, T>> list = new ArrayList<Device<D, T>>();
		toList( my(), list );
		return list;
	}
	
	/**
	 * Recursion depth equals the depth of the tree below the starting node.
	 */
	private void toList( Device<D, T> device, List<Device<D, T>> list )
	{
		list.add( device );
		if( device.children != null )
		{
			for( D d : device.children )
			{
				toList( d, list );
			}
		}
	}
	
	/**
	 * The unchecked cast holds only when the subclass declares itself as D, as the bound D extends
	 * Device<D, T> expects.
	 */
	@SuppressWarnings( "unchecked" )
	private D my()
	{
		return (D)this;
	}
}
