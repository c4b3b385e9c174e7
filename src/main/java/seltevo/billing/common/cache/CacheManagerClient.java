/*
 * Client-side copy of the server cache: it keeps documents by key with the versions the server
 * assigned, and getVersion reports 0 for keys it has never seen. getDocument reads a response
 * built by CacheManager.getXML, replaces the local copy when the server's version for the key
 * differs, and returns the stored document.
 */
package seltevo.billing.common.cache;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.common.XMLUtils;

public class CacheManagerClient {

	private static CacheManagerClient cacheManager=null;

	private Map<String, CacheItem> cacheMap = new HashMap<>();


	private CacheManagerClient()
	{
	}

	public static CacheManagerClient getCacheManager()
	{
		if(cacheManager == null)
		{
			cacheManager = new CacheManagerClient();
		}
		return cacheManager;
	}

	public long getVersion(final String key)
	{
		final CacheItem item = get(key);
		if(item != null)
		{
			return item.getVersion();
		}
		return 0L;
	}

	
	public boolean removeDocument(final String key)
	{
		boolean result = false;
		if(key != null)
		{
			final CacheItem cacheItem = cacheMap.remove(key);
			result = (cacheItem!=null);
		}
		return result;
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

	private void put(final CacheItem cacheItem)
	{
		if(cacheItem != null)
		{
			cacheMap.put(cacheItem.getKey(), cacheItem);
		}
	}

	public Document getDocument(Document doc, final String key) 
	{
		
		if(doc==null)
		{
			// With no response document the key must already be cached, otherwise get returns null
			// and this line throws NullPointerException.
			return get(key).getDocument();
		}

		long ourVersion = getVersion(key);
		
		for(Element item: XMLUtils.selectElements(doc.getDocumentElement(), 
				CacheConstants.REQUEST_PARAM + "/document"))
		{

			String itemKey = item.getAttribute("key");
			if(itemKey.equals(key))
			{
				long version = Long.valueOf(item.getAttribute("version"));
				if(ourVersion!=version)
				{
					CacheItem cacheItem = new CacheItem();
					cacheItem.setKey(key);
					cacheItem.setVersion(version);
					// The first child is the server's data element, deep-copied into a fresh
					// document so the stored copy no longer depends on the response.
					Node cacheData = item.getFirstChild();
					Document cacheDoc = XMLUtils.newDocument();
					cacheDoc.appendChild( cacheDoc.importNode(cacheData, true));
					cacheItem.setDocument(cacheDoc);
					
					put(cacheItem);
				}
				return  get(key).getDocument();
			}
		}
		// Null when the response has no entry for this key.
		return null;
	}
}
