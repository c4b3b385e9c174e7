/*
 * Manager that refreshes its class cache whenever a ScriptUpdatedEvent is published: it empties
 * the cache, then eagerly loads every class named in the event through one new
 * DatabaseClassLoader, so those classes share a loader and resolve each other consistently. Names
 * missing from the event are loaded lazily later by loadClass.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.server.event.ScriptUpdatedEvent;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;

public class ReadOnlyClassManager
    extends DynamicClassManager
{
    public ReadOnlyClassManager(ClassLoader parentClassLoader) {
        super(parentClassLoader);
    }

    @Override
    protected void addListeners() throws BGException {
        EventProcessor.getInstance().addListener( new EventListener<ScriptUpdatedEvent>()
        {
            @Override
            public void notify( ScriptUpdatedEvent e, EventListenerContext ctx )
                throws BGException
            {
                try {
                    flushLoadedClassCache();
                    ClassLoader loader = new DatabaseClassLoader(parentClassLoader);
                    for( String className : e.getClassNames() ) {
                        Class<?> loaded = loader.loadClass( className );
                        addLoadedClass( className, loaded );
                    }
                } catch (ClassNotFoundException ex) {
                    throw new BGException(ex);
                }
            }
        }, ScriptUpdatedEvent.class );
    }
}
