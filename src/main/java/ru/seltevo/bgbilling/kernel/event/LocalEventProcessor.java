/*
 * Keeps in-process listeners grouped by event class, module id and plugin id, and delivers each
 * requested event to them synchronously on the caller's thread. Registrations live in a concurrent
 * map from a LocalEventKey to a copy-on-write list, so dispatch can iterate a list while listeners
 * are added or removed. request looks up the exact key first and then keys where the module or
 * plugin id is -1, which act as wildcards. A new processor can take over the map of a previous one
 * and so keep all of its registrations.
 */
package ru.seltevo.bgbilling.kernel.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Обработчик локальных событий
 *
 */
final class LocalEventProcessor
{
	private static final Logger logger = LogManager.getLogger();

	private final Setup setup;
	private final String applicationName;
    /**
     * Shared with any processor built from this one; removeListener drops a list from it once that
     * list loses its last listener.
     */
    final ConcurrentMap<LocalEventKey, CopyOnWriteArrayList<EventListener<? super Event>>> local;

    /**
     * Lookup key for the map; -1 in moduleId or pluginId is the wildcard value that request also
     * queries.
     */
    static class LocalEventKey
    {
    	final Class<? extends Event> clazz;
    	final int moduleId;
    	final int pluginId;
    	private String toString = null;

        public LocalEventKey(Class<? extends Event> clazz, int moduleId, int pluginId)
        {
        	this.clazz = clazz;
			this.moduleId = moduleId;
			this.pluginId = pluginId;
		}

        @Override
		public final int hashCode()
        {
			// Only the class goes into the hash, so keys of one event class for different modules
			// or plugins share a bucket and equals tells them apart; this stays consistent because
			// equals also requires equal classes.
			return clazz.hashCode();
		}

        @Override
		public boolean equals(Object obj)
        {
			if (this == obj) {
				return true;
			}

			if (obj instanceof LocalEventKey) {
				LocalEventKey other = (LocalEventKey) obj;
				return clazz.equals(other.clazz) && moduleId == other.moduleId && pluginId == other.pluginId;
			}

			return false;
		}

        @Override
		public String toString()
        {
        	// Built once and cached; removeListener compares it with the exceptKeys strings, so
        	// those strings must use this exact format to protect a key.
        	if (toString == null) {
        		String query = EventProcessor.getQuery(moduleId, pluginId, null);
				if (query != null) {
					toString = "BG.LocalEvent." + clazz.getName() + " WHERE " + query;
				} else {
					toString = "BG.LocalEvent." + clazz.getName();
				}
        	}

			return toString;
		}
	}

	public LocalEventProcessor(Setup setup, String applicationName, LocalEventProcessor old)
	{
		this.setup = setup;
		this.applicationName = applicationName;

		// Reusing the old map keeps every listener registered on it.
		if (old != null) {
			this.local = old.local;
		} else {
			this.local = new ConcurrentHashMap<>();
		}
    }

	/**
	 * Добавляет слушатель локальных событий.
	 *
	 * @param l     слушатель
	 * @param clazz класс события
	 * @return true, если существующий слушатель был заменён
	*/
	@SuppressWarnings("unchecked")
    <E extends Event> boolean addListener(EventListener<? super E> l, Class<E> clazz,
		int moduleId, int pluginId, boolean update) throws BGException
    {
		if (logger.isDebugEnabled()) {
			logger.debug("addListener for {}", clazz.getName());
		}

		LocalEventKey key = new LocalEventKey(clazz, moduleId, pluginId);

		// get first avoids allocating a list on the common path; putIfAbsent then settles a race
		// so that concurrent callers for the same key all end up with one shared list.
		CopyOnWriteArrayList<EventListener<? super Event>> listeners = local.get(key);
		if (listeners == null) {
			CopyOnWriteArrayList<EventListener<? super Event>> newList = new CopyOnWriteArrayList<>();
			listeners = local.putIfAbsent(key, newList);
			if (listeners == null) {
				listeners = newList;
			}
		}

		// With update, a listener equal to one already in the list replaces it in place and the
		// method returns true; otherwise it is appended, even if an equal one is already there.
		if (update) {
			int index = listeners.indexOf(l);
			if (index >= 0) {
				if (logger.isDebugEnabled()) {
					logger.debug("Updating listener " + l + " to " + key);
				}
				listeners.set(index, (EventListener<? super Event>) l);
				return true;
			}
		}

		logger.debug("Add listener {} to {}, map size: {}", l, key, local.size());

		listeners.add((EventListener<? super Event>) l);
		return false;
	}

	/**
	 * Удаляет слушатель локальных событий.
	 */
	void removeListener(EventListener<?> l, Collection<String> exceptKeys) throws BGException
	{
		// Walks every key; keys whose toString is in exceptKeys keep the listener.
		Iterator<Map.Entry<LocalEventKey, CopyOnWriteArrayList<EventListener<? super Event>>>> iter = local.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<LocalEventKey, CopyOnWriteArrayList<EventListener<? super Event>>> e = iter.next();
			CopyOnWriteArrayList<EventListener<? super Event>> listeners = e.getValue();

			if (!exceptKeys.contains(e.getKey().toString())) {
				// Only a list that has just lost its last listener is dropped from the map.
				if (listeners.remove(l) && listeners.size() == 0) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Запрос на генерацию локального события.
	 *
	 * @param e
	 * @throws EventProcessorException
	 */
	<E extends Event> E request(final E e) throws EventProcessorException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Event request: {}", e);
		}

		// сначала обслуживаем только тот фильтр, который указан
		LocalEventKey key = new LocalEventKey(e.getClass(), e.getModuleId(), e.getPluginId());
		// For module 3 and plugin 5 the keys tried are (3,5), (-1,5) and (3,-1), so (-1,-1) is not
		// reached; for module -1 and plugin 5 they are (-1,5) and (-1,-1).
		request0(e, key);

		if (e.getModuleId() >= 0) {
			LocalEventKey key2 = new LocalEventKey(e.getClass(), -1, e.getPluginId());
			request0(e, key2);
		}

		if (e.getPluginId() >= 0) {
			LocalEventKey key2 = new LocalEventKey(e.getClass(), e.getModuleId(), -1);
			request0(e, key2);
		}

		return e;
	}

	/**
	 * Ядро генерации события.
	 */
	private <E extends Event> void request0(final E e, final LocalEventKey key) throws EventProcessorException
	{
		List<EventListener<? super Event>> listeners = local.get(key);
		// With no listeners the thread context is never checked, so a request made outside a
		// ServerContext just returns.
		if (listeners == null) {
			return;
		}

		ThreadContext parent = ThreadContext.get();
		if (!(parent instanceof ServerContext)) {
			throw new EventProcessorException("Local event must be generated in ServerContext!");
		}

		// One child context is shared by all listeners of this key.
		final EventListenerThreadContext ctx = new EventListenerThreadContext((ServerContext)parent, applicationName);

		try {
			// Listeners run in list order; the first BGException stops the remaining ones and is
			// rethrown wrapped.
			for (EventListener<? super Event> l : listeners) {
				l.notify(e, ctx);
			}
		} catch (BGException ex) {
			throw new EventProcessorException(ex);
		}
    }

	/**
	 * Возвращает список генерируемых событий
	 */
	public List<EventKey> getListeningEventKeys()
	{
		List<EventKey> events = new ArrayList<>();
		for (LocalEventKey c : local.keySet()) {
			// Builds a snapshot of the keys present now; later registrations are not reflected in
			// the returned list.
			events.add(new EventKey(c.clazz, c.moduleId, c.pluginId, null));
		}
		return events;
	}
}
