/*
 * Server-side cache of XML documents keyed by name, each stamped with the time it was built as its
 * version. The constructor fills a key-to-loader-class map from plugin and module extensions.
 * getXML then parses the client's key:version list, rebuilds a document through its loader when it
 * is absent or its version differs from the client's, and appends one document element per key to
 * the response. Setup, request, response and servlet context are held in fields that init sets at
 * the start of getXML and getCacheItem reads later, so loading only happens inside that
 * synchronized call.
 */
package seltevo.billing.common.cache;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPluginManagerBase;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;

public class CacheManager {

	/**
	 * Created on the first getCacheManager call, so loader discovery in the constructor runs once.
	 */
	private static CacheManager cacheManager=null;

	private static final Logger logger = LogManager.getLogger();
	/**
	 * removeDocument is not synchronized, so this map is read and changed outside getXML as well.
	 */
	private Map<String, CacheItem> cacheMap = new ConcurrentHashMap<>();
	/**
	 * Loader class name by key, filled once in the constructor; for a key given by several
	 * extensions the last one read wins.
	 */
	private Map<String, String> docLoadersMap = new HashMap<String, String>();

	/**
	 * Context of the current getXML call, overwritten on each call and handed to loaders.
	 */
	Setup setup;
	HttpServletRequest request;
	HttpServletResponse response;
	ServletContext servletContext;

	private CacheManager()
	{
		loadDocLoaders();
	}

	private void init(final Setup setup, final HttpServletRequest request, final HttpServletResponse response, final ServletContext servletContext)
	{
		this.setup = setup;
		this.request = request;
		this.response = response;
		this.servletContext = servletContext;
	}

	public static CacheManager getCacheManager()
	{
		if(cacheManager == null)
		{
			cacheManager = new CacheManager();
		}
		return cacheManager;
	}

	public boolean removeDocument(final String key)
	{
		boolean result = false;
		if(key != null)
		{
			final CacheItem cacheItem = cacheMap.remove(key);
			result = cacheItem != null;
		}
		return result;
	}

	/**
	 * Returns the cached item when its version equals the client's; otherwise rebuilds it, so a
	 * client sending any stale or unknown version (such as 0) triggers a fresh build with a new
	 * timestamp. If the key has no loader or the build fails, the earlier entry or null comes
	 * back.
	 */
	private CacheItem getCacheItem(final String key, final long version)
	{
		CacheItem cacheItem = get(key);
		if(cacheItem == null || !checkVersion(cacheItem, version))
		{
			loadDocument(key, setup, request, response, servletContext);
			cacheItem = get(key);
		}
		return cacheItem;
	}


	public synchronized void getXML(final Setup setup, final Element rootNode, final HttpServletRequest request, final HttpServletResponse response, final ServletContext servletContext)
	{
		init(setup, request, response, servletContext);

		// The parameter lists entries as key:version separated by semicolons, e.g.
		// tariffs:0;services:42 gives two lookups.
		String dirList = request.getParameter(CacheConstants.REQUEST_PARAM);
		if(dirList!=null)
		{
			String[] dirs = dirList.split(";");

			// All document elements go under one element named like the parameter, which
			// CacheManagerClient searches under.
			Element xml = XMLUtils.createElement(rootNode, CacheConstants.REQUEST_PARAM);
			for (int i = 0; i < dirs.length; i++) {
				String[] dir = dirs[i].split(":");
				// An entry without a colon or with a non-numeric version throws out of getXML and
				// skips the entries after it.
				loadXML(xml, dir[0], Long.valueOf(dir[1]));
			}
		}
	}

	private void loadXML(final Element xml, final String key, final long version)
	{
		final CacheItem item = getCacheItem(key, version);
		// Keys with no loader and no cached item produce no element at all.
		if(item != null)
		{
			final Element docElement = XMLUtils.createElement(xml, "document");
			docElement.setAttribute("key", key);
			docElement.setAttribute("version", String.valueOf(item.getVersion()));

			// Content is sent only when the client's version differs; a matching version yields an
			// empty element that just confirms the version.
			if(item.getVersion()!=version)
			{
				final Document itemDocument = item.getDocument();
				if(itemDocument != null)
				{
					final Document ownerDocument = docElement.getOwnerDocument();
					// The data root of the cached document is deep-copied into the response's
					// document, since DOM nodes cannot be appended across documents.
					final Node d = ownerDocument.importNode(itemDocument.getFirstChild(), true);
					docElement.appendChild(d);
				}
			}
		}
	}


	private CacheItem loadDocument(final String key, final Setup setup, final HttpServletRequest request, final HttpServletResponse response, final ServletContext servletContext)
	{
		CacheItem cacheItem = null;
		String className = null;
		try
		{
			className = docLoadersMap.get(key);
			if(className != null)
			{
				// A new loader instance is created for each build through its public no-argument
				// constructor.
				final CacheDocumentLoader loader = (CacheDocumentLoader) Class.forName(className).getConstructor().newInstance();
				Document doc = XMLUtils.newDocument();
				Element rootNode = doc.createElement("data");
				doc.appendChild(rootNode);

				loader.loadDocument(key, setup, rootNode, request, response, servletContext);

				cacheItem = new CacheItem();
				cacheItem.setDocument(doc);
				cacheItem.setKey(key);
				// The build time becomes the version the client sends back on later requests.
				cacheItem.setVersion(System.currentTimeMillis());
				put(cacheItem);
			}
		}
		catch (Exception ex)
		{
			// Any failure, not only a missing class, lands here; nothing is put, so an earlier
			// entry for the key stays in the cache.
			logger.error("Class not found [" + className +"]" );
			ex.printStackTrace();
		}
		return cacheItem;
	}

	private void put(final CacheItem cacheItem)
	{
		if(cacheItem != null)
		{
			cacheMap.put(cacheItem.getKey(), cacheItem);
		}
	}

	private CacheItem get(final String key)
	{
		CacheItem cacheItem = null;
		if(key != null)
		{
			cacheItem = cacheMap.get(key);
		}
		return cacheItem;
	}

	private long getVersion(final String key)
	{
		final CacheItem cacheItem = get(key);
		return getVersion(cacheItem);
	}

	private long getVersion(final CacheItem cacheItem)
	{
		// -1 marks an absent item.
		long version = -1;
		if(cacheItem != null)
		{
			version = cacheItem.getVersion();
		}
		return version;
	}

	public boolean checkVersion(final String key, final long version)
	{
		// True only when the key is cached with exactly this version, or when it is absent and
		// version is -1.
		return version == getVersion(key);
	}

	public boolean checkVersion(final CacheItem cacheItem, final long version)
	{
		return version == getVersion(cacheItem);
	}

	private void loadDocLoaders()
	{
		// Plugin extensions are read before installed modules, so a module's loader replaces a
		// plugin's loader with the same key.
		for(BGPlugInElement extension : BGPluginManagerBase.getManager().getExtensions("seltevo.billing.common.cache.CacheManager", false))
		{
			loadDocLoader(extension.getElement());
		}

		for(BGInstalledModule instModule : ModuleCache.getInstance().getInstalledModulesList())
		{
			final Element extension = instModule.getServerExtensionMap().get("seltevo.billing.common.cache.CacheManager");
			if(extension != null)
			{
				loadDocLoader(extension);
			}
		}
	}

	private  void loadDocLoader(Element element)
	{
		for(Element loader : XMLUtils.selectElements(element, "loader"))
		{
			String key = loader.getAttribute("key");
			String className = loader.getAttribute("class");
			if(key != null && className != null) 
			{
				docLoadersMap.put(key, className);
			}
		}
	}
}
