/*
 * Converts java.util.Map values to and from wrapper objects that JAXB can bind: a wrapper holding
 * a list of key/value entry objects. AbstractMapAdapter, through StringMapAdapter, turns one map
 * into a flat list of entries with string keys. MapAdapter instead recurses into nested maps and
 * picks a wrapper subtype, so that a sorted or insertion-ordered map comes back as the same kind.
 * Both pass each value through marshalObject and unmarshalObject, which swap lists, other
 * collections and LocalDate values for the wrapper types in XmlAdapters and back. The @XmlSeeAlso
 * lists put the wrapper and entry classes into the JAXB context so Object-typed fields can hold
 * them.
 */
package ru.seltevo.common.xml;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.xml.XmlAdapters.CollectionWrapper;
import ru.seltevo.common.xml.XmlAdapters.ListHolder;
import ru.seltevo.common.xml.XmlAdapters.ListWrapper;
import ru.seltevo.common.xml.XmlAdapters.LocalDateWrapper;

public class MapAdapters
{
    /**
     * Both getters are transient, so JAXB binds the subclasses' public fields rather than these
     * accessors. AbstractMapAdapter.unmarshal reads entries only through these two methods.
     */
    @XmlSeeAlso( { MapWrapper.class, SortedMapWrapper.class, LinkedMapWrapper.class, ListWrapper.class, CollectionWrapper.class, Entry.class, MapEntry.class, LocalDateWrapper.class } )
    abstract static class AbstractMapEntry<K>
    {
        @XmlTransient
        public abstract K getKey();

        @XmlTransient
        public abstract Object getValue();
    }

    /**
     * Plain-map wrapper, and also the base of the sorted and linked variants, so an instanceof
     * MapWrapper test matches all three.
     */
    @XmlType( name = "map" )
    @XmlSeeAlso( { MapWrapper.class, SortedMapWrapper.class, LinkedMapWrapper.class, ListWrapper.class, CollectionWrapper.class, Entry.class, MapEntry.class, LocalDateWrapper.class } )
    static class MapWrapper
        implements
        ListHolder<Entry>
    {
        // May be null after unmarshalling; both unmarshal paths then yield an empty map.
        public List<Entry> entry;

        public MapWrapper( final List<Entry> entry )
        {
            this.entry = entry;
        }

        public MapWrapper()
        {}

        // Transient so the entries are bound once, through the public field, and not again as a
        // property.
        @Override
        @XmlTransient
        public List<Entry> getList()
        {
            return entry;
        }

        public void setList( List<Entry> entry )
        {
            this.entry = entry;
        }
    }

    @XmlSeeAlso( { MapWrapper.class, SortedMapWrapper.class, LinkedMapWrapper.class, ListWrapper.class, CollectionWrapper.class, Entry.class, MapEntry.class, LocalDateWrapper.class } )
    final static class Entry
        extends
        AbstractMapEntry<Object>
    {
        @XmlElement
        public Object key;
        @XmlElement
        public Object value;

        public Entry()
        {}

        public Entry( final Object key, final Object value )
        {
            this.key = key;
            this.value = value;
        }

        @Override
        @XmlTransient
        public Object getKey()
        {
            return key;
        }

        @Override
        @XmlTransient
        public Object getValue()
        {
            return value;
        }
    }

    /**
     * Differs from MapWrapper only by class and type name. MapAdapter unmarshals it into a new
     * TreeMap with natural ordering, so its keys must be mutually Comparable and a custom
     * comparator is not carried over.
     */
    @XmlType( name = "sortedMap" )
    @XmlSeeAlso( { MapWrapper.class, SortedMapWrapper.class, LinkedMapWrapper.class, ListWrapper.class, CollectionWrapper.class, Entry.class, MapEntry.class, LocalDateWrapper.class } )
    final static class SortedMapWrapper
        extends
        MapWrapper
    {
        public SortedMapWrapper( final List<Entry> entry )
        {
            super( entry );
        }

        public SortedMapWrapper()
        {}
    }

    /**
     * MapAdapter unmarshals it into a LinkedHashMap filled in list order, which restores the
     * iteration order the map had when marshalled.
     */
    @XmlType( name = "linkedMap" )
    @XmlSeeAlso( { MapWrapper.class, SortedMapWrapper.class, LinkedMapWrapper.class, ListWrapper.class, CollectionWrapper.class, Entry.class, MapEntry.class, LocalDateWrapper.class } )
    final static class LinkedMapWrapper
        extends
        MapWrapper
    {
        public LinkedMapWrapper( final List<Entry> entry )
        {
            super( entry );
        }

        public LinkedMapWrapper()
        {}
    }

    /**
     * Template adapter: subclasses supply the entry and wrapper factories, and may override newMap
     * to choose the result map. The default is HashMap, so the order of entries is not kept on
     * unmarshal.
     */
    static abstract class AbstractMapAdapter<K, V, W extends ListHolder<?>, E extends AbstractMapEntry<K>>
        extends
        XmlAdapter<W, Map<K, V>>
    {
        protected abstract E newEntry( K key, Object value );

        protected abstract W newWrapper( List<E> item );

        protected Map<K, V> newMap()
        {
            return new HashMap<>();
        }

        /**
         * Null yields null, and an empty map yields a wrapper with an empty list. List order
         * follows v's own iteration order, and keys are stored unconverted.
         */
        @Override
        public final W marshal( final Map<K, V> v )
            throws Exception
        {
            if( v == null )
                return null;

            List<E> item = new ArrayList<>();

            for( Map.Entry<K, V> e : v.entrySet() )
                item.add( newEntry( e.getKey(), marshalObject( e.getValue() ) ) );

            return newWrapper( item );
        }

        /**
         * Null yields null, and a null entry list yields an empty map. Each element is cast to
         * AbstractMapEntry, so any other element type throws ClassCastException. For a duplicate
         * key the later entry overwrites the earlier one.
         */
        @SuppressWarnings( "unchecked" )
        @Override
        public final Map<K, V> unmarshal( final W value )
            throws Exception
        {
            if( value == null )
                return null;

            Map<K, V> result = newMap();

            List<?> list = value.getList();

            if( list != null )
            {
                for( int i = 0, size = list.size(); i < size; i++ )
                {
                    AbstractMapEntry<K> e = (AbstractMapEntry<K>) list.get( i );

                    result.put( e.getKey(), (V) unmarshalObject( e.getValue() ) );
                }
            }

            return result;
        }

        /**
         * List is tested before Collection because every List is also a Collection. For example,
         * an ArrayList becomes a ListWrapper, a HashSet a CollectionWrapper, and a String passes
         * unchanged. The wrapper refers to the same collection object, whose elements are not
         * converted. A Map value also passes unchanged here.
         */
        @SuppressWarnings( "unchecked" )
        protected Object marshalObject( Object value )
        {
            if( value instanceof List )
            {
                ListWrapper list = new ListWrapper();
                list.item = (List<?>) value;
                value = list;
            }
            else if( value instanceof Collection )
            {
                CollectionWrapper list = new CollectionWrapper();
                list.item = (Collection<Object>) value;
                value = list;
            }
            else if( value instanceof LocalDate )
            {
                LocalDateWrapper list = new LocalDateWrapper();
                list.item = (LocalDate) value;
                value = list;
            }

            return value;
        }

        /**
         * Inverse of marshalObject: each wrapper is replaced by the object it holds, and other
         * values are returned as they are.
         */
        protected Object unmarshalObject( Object value )
        {
            if( value instanceof ListWrapper )
                value = ((ListWrapper<?>) value).item;
            else if( value instanceof CollectionWrapper )
                value = ((CollectionWrapper) value).item;
            else if( value instanceof LocalDateWrapper )
                value = ((LocalDateWrapper) value).item;

            return value;
        }
    }

    /**
     * The key is written as an XML attribute, so only string keys fit. The value binds as an
     * element through its public field.
     */
    static class MapEntry
        extends
        AbstractMapEntry<String>
    {
        @XmlAttribute()
        public String key;
        public Object value;

        public MapEntry()
        {}

        public MapEntry( final String key, final Object value )
        {
            this.key = key;
            this.value = value;
        }

        @Override
        @XmlTransient
        public String getKey()
        {
            return key;
        }

        @Override
        @XmlTransient
        public Object getValue()
        {
            return value;
        }
    }

    @XmlSeeAlso( { MapWrapper.class, CollectionWrapper.class, Entry.class, MapEntry.class, KeyValue.class, SortedMapWrapper.class, LinkedMapWrapper.class, LocalDateWrapper.class } )
    public static class StringMapAdapter
        extends
        AbstractMapAdapter<String, Object, ListWrapper<MapEntry>, MapEntry>
    {
        @Override
        protected MapEntry newEntry( final String key, final Object value )
        {
            return new MapEntry( key, value );
        }

        @Override
        protected ListWrapper<MapEntry> newWrapper( final List<MapEntry> item )
        {
            return new ListWrapper<>( item );
        }
    }

    /**
     * Stand-alone recursive adapter that does not extend AbstractMapAdapter. The cast in marshal
     * holds because a Map passed to marshalObject always comes back as a MapWrapper or one of its
     * subtypes.
     */
    @XmlSeeAlso( { MapWrapper.class, CollectionWrapper.class, Entry.class, MapEntry.class, KeyValue.class, SortedMapWrapper.class, LinkedMapWrapper.class, LocalDateWrapper.class } )
    public static class MapAdapter<K, V>
        extends
        XmlAdapter<MapWrapper, Map<K, V>>
    {
        @Override
        public final MapWrapper marshal( final Map<K, V> v )
            throws Exception
        {
            if( v == null )
                return null;

            return (MapWrapper) marshalObject( v );
        }

        @Override
        public final Map<K, V> unmarshal( final MapWrapper value )
            throws Exception
        {
            if( value == null )
                return null;

            return (Map<K, V>) unmarshalObject( value );
        }

        // Keys are stored as given and never passed through marshalObject, in either direction.
        protected Entry newEntry( final K key, final Object value )
        {
            return new Entry( key, value );
        }

        // Recurses into map values. For example, a TreeMap whose value is a LinkedHashMap holding
        // a List becomes SortedMapWrapper, then Entry, then LinkedMapWrapper, then Entry, then
        // ListWrapper. Elements inside lists and collections are not converted.
        @SuppressWarnings( "unchecked" )
        protected Object marshalObject( Object value )
        {
            if( value instanceof Map )
            {
                List<Entry> item = new ArrayList<>();

                for( Map.Entry<K, V> e : ((Map<K, V>) value).entrySet() )
                    item.add( newEntry( e.getKey(), marshalObject( e.getValue() ) ) );

                // SortedMap is tested first. Any map that is neither sorted nor a LinkedHashMap
                // gets the plain wrapper and comes back as a HashMap.
                if( value instanceof SortedMap )
                    value = new SortedMapWrapper( item );
                else if( value instanceof java.util.LinkedHashMap )
                    value = new LinkedMapWrapper( item );
                else
                    value = new MapWrapper( item );
            }
            else if( value instanceof List )
            {
                ListWrapper list = new ListWrapper();
                list.item = (List<?>) value;
                value = list;
            }
            else if( value instanceof Collection )
            {
                CollectionWrapper list = new CollectionWrapper();
                list.item = (Collection<Object>) value;
                value = list;
            }
            else if( value instanceof LocalDate )
            {
                LocalDateWrapper list = new LocalDateWrapper();
                list.item = (LocalDate) value;
                value = list;
            }

            return value;
        }

        // The MapWrapper branch catches all three map wrappers, so the subtype is told apart
        // inside it before the result map is created.
        protected Object unmarshalObject( Object value )
        {
            if( value instanceof MapWrapper )
            {
                MapWrapper mapWrapper = (MapWrapper) value;

                Map<K, V> result;
                if( mapWrapper instanceof SortedMapWrapper )
                    result = new TreeMap<>();
                else if( value instanceof LinkedMapWrapper )
                    result = new LinkedHashMap<>();
                else
                    result = new HashMap<>();

                // A null entry list leaves the newly created map empty.
                if( mapWrapper.entry != null )
                {
                    for( int i = 0, size = mapWrapper.entry.size(); i < size; i++ )
                    {
                        Entry e = mapWrapper.entry.get( i );

                        result.put( (K) e.key, (V) unmarshalObject( e.value ) );
                    }
                }

                value = result;
            }
            else if( value instanceof ListWrapper )
                value = ((ListWrapper<?>) value).item;
            else if( value instanceof CollectionWrapper )
                value = ((CollectionWrapper) value).item;
            else if( value instanceof LocalDateWrapper )
                value = ((LocalDateWrapper) value).item;

            return value;
        }
    }
}
