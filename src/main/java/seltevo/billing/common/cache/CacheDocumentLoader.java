/*
 * Base for cache loaders: loadDocument first initialises the inherited action state from the given
 * setup, request, response and context, then has the subclass fill the given root element through
 * doDocument, wrapping any exception in BGException. doAction is empty because work enters through
 * loadDocument instead.
 */
package seltevo.billing.common.cache;

import seltevo.billing.server.ActionBase;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;

public abstract class CacheDocumentLoader extends ActionBase {

	public void loadDocument(final String key, final Setup setup, final Element rootNode, final HttpServletRequest request, final HttpServletResponse response, ServletContext servletContext) throws BGException 
	{
		try 
		{
			super.init(setup, rootNode, request, response,servletContext);
			doDocument(key);
		} 
		catch (Exception ex) 
		{
			throw new BGException(ex);
		}
		finally 
		{
			// Runs whether doDocument succeeds or throws, so the connection is released either
			// way.
			super.freeConnection();
		}
	}

	@Override
	public void doAction()
	{
		
	}

	abstract protected void doDocument(final String key) throws BGException;
	
}
