/*
 * Marshals an object to an XML Result through a pluggable strategy. It first builds a class set
 * that depends on the object's shape: lists are wrapped in the common Result model, and the
 * classes of list items and attribute values are added so JAXB can bind them. The root is wrapped
 * in a named JAXBElement when a name is given or it lacks XmlRootElement. A JAXBContext is then
 * taken from a per-instance map keyed by the exact class array, or created and stored, and used to
 * marshal.
 */
package ru.seltevo.common.xml;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.beans.Introspector;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.namespace.QName;
import javax.xml.transform.Result;

import ru.seltevo.common.xml.strategy.MarshallerStrategy;

public class JAXBMarshaller {

    /**
     * Map key comparing class arrays by content and position, so the same classes in a different
     * order form a different key; the hash is computed once at construction.
     */
    class JAXBContextCache {
        private final Class<?>[] types;
        private final int hashCode;

        public JAXBContextCache(Class<?>[] types) {
            this.types = types;
            this.hashCode = Arrays.hashCode(types);
        }

        @Override
        public boolean equals(Object obj) {
            return Arrays.equals(types, ((JAXBContextCache) obj).types);
        }

        @Override
        public int hashCode() {
            return hashCode;
        }
    }

    private final ConcurrentMap<JAXBContextCache, JAXBContext> contextMap = new ConcurrentHashMap<JAXBContextCache, JAXBContext>(8);
    private final Set<Class<?>> defaultClasses;
    private final MarshallerStrategy strategy;

    public JAXBMarshaller(MarshallerStrategy strategy, Set<Class<?>> defaultClasses) {
        // Strategy defaults go in first, then the caller's; duplicates collapse in the set.
        this.defaultClasses = new HashSet<Class<?>>(defaultClasses.size() + 4);
        this.defaultClasses.addAll(strategy.getDefaultClasses());
        this.defaultClasses.addAll(defaultClasses);
        this.strategy = strategy;
    }

    public void marshal(Object element, String name, Result result) throws JAXBException {
        element = strategy.prepareForMarshal(element);
        // A fresh set per call, so classes added for this element never leak into defaultClasses.
        final Set<Class<?>> classes = new HashSet<>();
        classes.addAll(defaultClasses);
        classes.add(ru.seltevo.common.model.Result.class);
        final Object root;
        if (element instanceof List) {
            final List<?> list = (List<?>) element;
            root = new ru.seltevo.common.model.Result<>(list);
            final Object obj;
            // Only the first item's class is added; an empty list or a null first item adds
            // nothing beyond the defaults and Result.
            if (list.size() > 0 && (obj = list.get(0)) != null) classes.add(obj.getClass());
        } else if (element instanceof ru.seltevo.common.model.Result) {
            root = element;
            final ru.seltevo.common.model.Result r = (ru.seltevo.common.model.Result) element;
            final Object obj;
            if (r.getList() != null && r.getList().size() > 0 && (obj = r.getList().get(0)) != null) classes.add(obj.getClass());
            // For each attribute value, a non-empty List or Collection adds its first element's
            // class, any other non-null value its own class; empty collections and nulls add
            // nothing.
            if (r.getAttributes() != null) for (Object o : r.getAttributes().values())
                if (o instanceof List && ((List) o).size() > 0) classes.add(((List) o).get(0).getClass());
                else if (o instanceof Collection && ((Collection) o).size() > 0) classes.add((((Collection) o).iterator().next()).getClass());
                else if (o != null) classes.add(o.getClass());
        } else {
            root = element;
            // For a JAXBElement the declared type is bound instead of the wrapper class.
            if (root instanceof JAXBElement) classes.add(((JAXBElement<?>) root).getDeclaredType());
            else classes.add(element.getClass());
        }

        final Class<?> rootClass = root.getClass();
        final Object proxy;
        // A given name always wraps, even an annotated root; otherwise the name is inferred, for
        // example class OrderItem becomes element "orderItem".
        if (name != null) proxy = new JAXBElement(new QName(name), (Class) rootClass, root);
        else {
            XmlRootElement r = rootClass.getAnnotation(XmlRootElement.class);
            if (r == null) proxy = new JAXBElement(new QName(inferName(rootClass)), (Class) rootClass, root);
            else proxy = root;
        }
        // The array's order comes from HashSet iteration, and the cache key compares arrays
        // position by position.
        final Class<?>[] types = classes.toArray(new Class<?>[classes.size()]);
        JAXBContextCache cache = new JAXBContextCache(types);
        JAXBContext context = contextMap.get(cache);
        // Two threads may both build a context for one key; putIfAbsent keeps the first one stored
        // and the other caller switches to it, so one context per key stays in the map.
        if (context == null) {
            final JAXBContext newContext = JAXBContext.newInstance(types);
            context = contextMap.putIfAbsent(cache, newContext);
            if (context == null) context = newContext;
        }
        strategy.newMarshaller(context).marshal(proxy, result);
    }

    private static String inferName(Class<?> clazz) {
        return Introspector.decapitalize(clazz.getSimpleName());
    }

}
