/*
 * Reads an XML document that describes the tariff tree. Node types come from /data/tree/node, the
 * root type from the root attribute of /data/tree, and directories from /data/directory. The
 * constructor fills these into fields and maps, and every later lookup reads only those. Other
 * methods act as a factory: they create tree nodes, directories and menu items by reflection from
 * class names in the document. When creation fails, they log the error and return null or skip the
 * entry.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.TariffDirectory;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.util.StringCache;

public class ModuleTariffConfig
{
	/**
	 * Идентификатор корневого типа узлов.
	 */
	private String rootType;

	/**
	 * Тип => ссылка на элемент xml файла конфигурации
	 */
	private Map<String, Element> typesElements = new LinkedHashMap<String, Element>();

	/**
	 * Тип => класс объекта
	 */
	private Map<String, String> typesClasses = new HashMap<String, String>();

	/**
	 * Ключ справочника => ссылка на описатель справочника
	 */
	private Map<String, Dir> directories = new HashMap<String, Dir>();

	/**
	 * Static, so it is shared by all instances. Dir passes each directory type through it.
	 */
	private static final StringCache STRING_CACHE = new StringCache( 8 );

	/**
	 * Pairs a directory's class name with its type attribute. getDirectories reads both.
	 */
	class Dir
	{
		final String className;
		final String type;

		Dir( final String className, final String type )
		{
			this.className = className;
			this.type = STRING_CACHE.intern( type );
		}
	}

	/**
	 * Документ с описанием структуры дерева и полей.
	 */
	private Document doc;

	public ModuleTariffConfig( Document doc )
	{
		this.doc = doc;

		// Fills the type maps, the root type and the directories before any public method can run.
		loadNodeTypes();
		loadRootNode();
		initDirs();
	}

	/**
	 * Инициализация типов узлов и их классов.
	 */
	private void loadNodeTypes()
	{
		// An absolute path, so only node elements directly under /data/tree are read as types.
		Iterable<Element> elNodes = XMLUtils.selectElements( doc.getDocumentElement(), "/data/tree/node" );

		String type, className;
		for( Element el : elNodes )
		{
			type = el.getAttribute( "type" );
			className = el.getAttribute( "class1" );
			if( type != null )
			{
				// A repeated type replaces the stored element. A LinkedHashMap keeps the key's
				// first position, so iteration order follows where each type first appears.
				typesElements.put( type, el );

				if( className != null )
				{
					typesClasses.put( type, className );
				}
			}
		}
	}

	/**
	 * Инициализация идентификатора корневого типа узлов.
	 */
	private void loadRootNode()
	{
		rootType = XMLUtils.selectText( doc.getDocumentElement(), "/data/tree/@root" );
	}

	/**
	 * Инициализация справочников.
	 */
	private void initDirs()
	{
		Iterable<Element> dirs = XMLUtils.selectElements( doc.getDocumentElement(), "/data/directory" );

		String className, dirName, type;
		for( Element dir : dirs )
		{
			className = dir.getAttribute( "class" );
			dirName = dir.getAttribute( "name" );
			type = dir.getAttribute( "type" );

			if( className != null && dirName != null )
			{
				directories.put( dirName, new Dir( className, type ) );
			}
		}
	}

	/**
	 * Creates a node with the public no-argument constructor of the type's class. For an unknown
	 * type the class name is null, Class.forName throws, and the catch prints a message and
	 * returns null.
	 */
	public TariffTreeNode createNodeByType( String type )
	{
		TariffTreeNode result = null;

		String className = typesClasses.get( type );

		try
		{
			result = (TariffTreeNode)Class.forName( className ).getConstructor().newInstance();
		}
		catch( Exception ex )
		{
			System.err.println( "Can't create node TYPE => " + type + "; ClassName => " + className );
		}

		return result;
	}

	/**
	 * Создание корневого узла дерева.
	 * Если корневые узлы есть, то идентификатор и значение берутся из первого из них.
	 * @param nodes Дополнительные узлы дерева.
	 * @return новый корневой узел дерева типа rootType
	 */
	public TariffTreeNode getRootNode( int mtree, Map<Integer, List<Element>> nodes, TariffTree tree )
	{
		TariffTreeNode result = null;

		int rootId = -1;
		// Removes the list under key 0 from the caller's map, so the map passed to init no longer
		// holds the root entries. With a stored root, the id is parsed from the first element.
		// Otherwise tree.createNode makes one, with 0 as its last argument.
		List<Element> rootEl = nodes.remove( Integer.valueOf( 0 ) );
		if( rootEl == null )
		{
			rootId = tree.createNode( mtree, rootType, 0 );
		}
		else
		{
			rootId = Integer.parseInt( rootEl.get( 0 ).getAttribute( "id" ) );
		}
		result = createNodeByType( rootType );
		result.init( rootId, mtree, rootType, tree, this, null, nodes );
		// The root node is never editable. Its data attribute is applied only when it was loaded
		// from existing elements.
		result.setEditable( false );

		if( rootEl != null )
		{
			String data = rootEl.get( 0 ).getAttribute( "data" );
			result.setData( data );
		}
		return result;
	}

	/**
	 * Maps each child type to its title, in document order, taken from the direct node children of
	 * the type's element. A "directory" type with no such children offers every type whose
	 * category is not "deprecated" and whose title is not blank.
	 */
	public Map<String, String> getType_TitleChilds( String type )
	{
		Map<String, String> result = new LinkedHashMap<String, String>();

		String tp, title;
		String category;

		Element typeRef = typesElements.get( type );
		if( typeRef != null )
		{
			NodeList childs = typeRef.getChildNodes();
			int size = childs.getLength();
			Node node;
			for( int i = 0; i < size; i++ )
			{
				node = childs.item( i );
				if( node.getNodeName().equals( "node" ) )
				{
					Element el = (Element)node;
					tp = el.getAttribute( "type" );
					title = getTypeTitle( tp );
					result.put( tp, title );
				}
			}
			category = typeRef.getAttribute( "category" );
			if( result.size() == 0 && "directory".equals( category ) )
			{
				for( Element el : typesElements.values() )
				{
					category = el.getAttribute( "category" );
					if( category.equals( "deprecated" ) )
					{
						continue;
					}
					String typeName = el.getAttribute( "type" );
					String typeTitle = getTypeTitle( typeName );
					if( Utils.notBlankString( typeTitle ) )
					{
						result.put( typeName, typeTitle );
					}
				}
			}
		}

		return result;
	}

	public String getTypeTitle( String type )
	{
		// An unknown type gets this fixed placeholder title instead of null.
		String result = "Безымянный тип";
		Element typeRef = typesElements.get( type );
		if( typeRef != null )
		{
			result = typeRef.getAttribute( "title" );
		}
		return result;
	}

	/**
	 * Возвращает элемент <node> описывающий тип.
	 */
	public Element getTypeElement( String type )
	{
		return typesElements.get( type );
	}

	public Vector<Directory> getDirectories()
	{
		Vector<Directory> result = new Vector<Directory>();
		Directory directory;
		Dir dir;

		// directories is a HashMap, so the order of the returned directories is not fixed.
		for( String dirName : directories.keySet() )
		{
			dir = directories.get( dirName );
			try
			{
				Class<?> clazz = Class.forName( dir.className );
				// A class extending IdTitle is wrapped in a TariffDirectory with the Dir's type.
				// Any other class must be a Directory with a public no-argument constructor. An
				// exception skips that entry only.
				if( IdTitle.class.isAssignableFrom( clazz ) )
				{
					directory = new TariffDirectory<>( clazz.asSubclass( IdTitle.class ), dir.type );
					if( directory != null )
					{
						directory.setName( dirName );
						result.add( directory );
					}
				}
				else
				{
					directory = (Directory)Class.forName( dir.className ).getConstructor().newInstance();
					if( directory != null )
					{
						directory.setName( dirName );
						result.add( directory );
					}
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean childsSortNeed( String type )
	{
		boolean result = false;
		Element el = typesElements.get( type );
		// True only when sort_childs is exactly "true". An unknown type gives false.
		result = el != null && el.getAttribute( "sort_childs" ).equals( "true" );

		return result;
	}

	/**
	 * Возвращает описатели дополнительных пунктов PopupMenu для узла
	 */
	public TariffNodeMenuItem[] getMenuItems( String type )
	{
		TariffNodeMenuItem[] result = null;

		Element el = typesElements.get( type );
		if( el == null )
		{
			System.err.println( "ModuleTariffConfig::getMenuItems Can't find reference of " + type );
		}
		else
		{
			// getElementsByTagName finds menu elements at any depth under the type element. The
			// array stays null for an unknown type or when there are no menus, and a slot stays
			// null when its item cannot be created.
			NodeList nl = el.getElementsByTagName( "menu" );
			int length = nl.getLength();
			if( length > 0 )
			{
				result = new TariffNodeMenuItem[length];
				Element menuRef;
				String className, title;
				for( int i = 0; i < length; i++ )
				{
					menuRef = (Element)nl.item( i );
					className = menuRef.getAttribute( "class" );
					title = menuRef.getAttribute( "title" );
					try
					{
						TariffNodeMenuItem item = (TariffNodeMenuItem)Class.forName( className ).getConstructor().newInstance();
						item.setTitle( title );
						result[i] = item;
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
}
