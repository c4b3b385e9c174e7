package ru.seltevo.bgbilling.kernel.container.managed;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Кэш описаний бинов с мягкими ссылками.
 *
 * @param <I> тип класса, содержащий конкретные реализации бинов 
 * @param <B> абстрактный тип классов бинов
 */
public abstract class AbstractManagedBeanInfoManager<I extends ManagedBeanInfo<B>, B>
{
    // Key = класс бина, Value = ссылка на ManagedBeanInfo класса бина
    private final ConcurrentMap<Class<? extends B>, ActionReference> actionMap = new ConcurrentHashMap<Class<? extends B>, ActionReference>( 64 );
    private final ReferenceQueue<I> actionReferenceQueue = new ReferenceQueue<I>();

    private AtomicInteger counter = new AtomicInteger();

    /**
     * Holds the class so a reference taken from the queue can be removed from the map by its key.
     */
    class ActionReference
        extends SoftReference<I>
    {
        final Class<? extends B> clazz;

        public ActionReference( I referent, ReferenceQueue<? super I> q, Class<? extends B> clazz )
        {
            super( referent, q );
            this.clazz = clazz;
        }
    }

    /**
     * Cache lookup per bean class; a cleared soft reference counts as a miss and the info is
     * rebuilt.
     */
    @SuppressWarnings( "unchecked" )
    public final I getManagedBeanInfo( Class<? extends B> clazz )
    {
        Reference<I> ref = actionMap.get( clazz );
        I instance;

        if( ref == null || (instance = ref.get()) == null ) {
            // Queue cleanup runs only on every 300th miss, so stale entries can remain in the map
            // until then.
            if( counter.incrementAndGet() % 300 == 0 ) {
                // удаляем из actionMap все собранные GC ссылки, помещённые сборщиком в ReferenceQueue
                ActionReference removed;
                while( (removed = (ActionReference) actionReferenceQueue.poll()) != null ) {
                    actionMap.remove( removed.clazz );
                }

                // The counter is reset so it cannot overflow.
                counter.set( 0 );
            }

            instance = newManagedBeanInfo( clazz );

            // Two threads missing at the same time may both build an instance; the later put wins,
            // which is harmless.
            actionMap.put( clazz, new ActionReference( instance, actionReferenceQueue, clazz ) );
        }

        return instance;
    }

    protected abstract I newManagedBeanInfo( Class<? extends B> clazz );
}
