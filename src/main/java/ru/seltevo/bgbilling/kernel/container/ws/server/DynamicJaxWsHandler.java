/*
 * Loads endpoint classes through a DatabaseClassLoader layered on the given parent, leaving URL
 * parsing, adapter caching and invocation to AbstractJaxWsHandler; subclasses still supply
 * endpoint lookup and URL patterns.
 */
package ru.seltevo.bgbilling.kernel.container.ws.server;

import jakarta.servlet.ServletContext;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.server.DatabaseClassLoader;

public abstract class DynamicJaxWsHandler extends AbstractJaxWsHandler
{
	public DynamicJaxWsHandler(ServletContext servletContext) throws BGException
    {
		super(servletContext);
    }

	@Override
	protected ClassLoader getClassLoader( ClassLoader parentClassLoader)
	{
		return new DatabaseClassLoader( parentClassLoader);
	}
}
