/*
 * Holds the wrapper types and XmlAdapter classes that MapAdapters relies on, plus standalone
 * adapters for values that JAXB does not bind as-is. The java.time adapters write toString output
 * and read it back with the matching parse method, mapping null to an empty string and an empty
 * string back to null. The JSON adapters carry an object as its JSON text. DocumentAdapter carries
 * a DOM document as Base64 of its serialized UTF-8 text. ListHolder lets the generic map adapter
 * read entry lists from any wrapper type.
 */
package ru.seltevo.common.xml;

import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.Temporal;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import ru.seltevo.common.XMLUtils;

/**
 * Различные стандартные классы адаптеров для XML типов
 */
public class XmlAdapters
{
    /**
     * Gives AbstractMapAdapter.unmarshal one way to reach the entries of whatever wrapper type W
     * it is given.
     */
    interface ListHolder<I>
    {
        public List<I> getList();
    }

    @XmlType( name = "list" )
    @XmlSeeAlso( MapAdapters.MapEntry.class )
    public static final class ListWrapper<I>
        implements
        ListHolder<I>
    {
        /**
         * Bound through this public field, because getList is transient.
         */
        public List<I> item;

        public ListWrapper( List<I> item )
        {
            this.item = item;
        }

        public ListWrapper()
        {}

        @Override
        @XmlTransient
        public List<I> getList()
        {
            return item;
        }
    }

    @XmlType( name = "localDate" )
    final static class LocalDateWrapper
    {
        @XmlValue
        @XmlJavaTypeAdapter( LocalDateAdapter.class )
        public LocalDate item;

        public LocalDateWrapper( LocalDate item )
        {
            this.item = item;
        }

        public LocalDateWrapper()
        {}
    }

    public static class LocalDateAdapter
        extends
        XmlAdapter<String, LocalDate>
    {

        @Override
        public LocalDate unmarshal( String v )
            throws Exception
        {
            // Expects a non-null string: an empty string maps to null, mirroring marshal, which
            // writes an empty string for null.
            return v.isEmpty() ? null : LocalDate.parse( v );
        }

        @Override
        public String marshal( LocalDate v )
            throws Exception
        {
            return v == null ? "" : String.valueOf( v );
        }

    }

    /**
     * Returns whichever java.time type the shape of the text suggests, so callers must check the
     * result's actual class. Marshal writes toString output, which the matching parse method reads
     * back.
     */
    public static class TemporalAdapter
        extends
        XmlAdapter<String, Temporal>
    {

        @Override
        public Temporal unmarshal( String v )
            throws Exception
        {
            // A colon marks a date-time and a plus marks a zone offset. For example,
            // 2020-01-02T03:04+03:00 is parsed as a ZonedDateTime. A Z or a minus after the T
            // marks a zone offset too, and a value with a colon but no T is a time of day.
            if( v.lastIndexOf( ':' ) > 0 )
            {
                int t = v.indexOf( 'T' );
                if( t < 0 )
                    return LocalTime.parse( v );
                String time = v.substring( t );
                // The search runs on the substring starting at T, so the minus signs of the date
                // part are not counted. Because T sits at index 0 there, the > 0 test looks only
                // past it. A value with a T and none of these marks after it is parsed as a
                // LocalDateTime.
                if( time.indexOf( '+' ) > 0 || time.indexOf( '-' ) > 0 || time.indexOf( 'Z' ) > 0 )
                    return ZonedDateTime.parse( v );
                else
                    return LocalDateTime.parse( v );
            }
            else
                return v.isEmpty() ? null : LocalDate.parse( v );
        }

        @Override
        public String marshal( Temporal v )
            throws Exception
        {
            return v == null ? "" : String.valueOf( v );
        }

    }

    public static class ZonedDateTimeAdapter
        extends
        XmlAdapter<String, ZonedDateTime>
    {

        @Override
        public ZonedDateTime unmarshal( String v )
            throws Exception
        {
            return v.isEmpty() ? null : ZonedDateTime.parse( v );
        }

        @Override
        public String marshal( ZonedDateTime v )
            throws Exception
        {
            return v == null ? "" : String.valueOf( v );
        }

    }

    public static class LocalTimeAdapter
        extends
        XmlAdapter<String, LocalTime>
    {

        @Override
        public LocalTime unmarshal( String v )
            throws Exception
        {
            return v.isEmpty() ? null : LocalTime.parse( v );
        }

        @Override
        public String marshal( LocalTime v )
            throws Exception
        {
            return v == null ? "" : String.valueOf( v );
        }

    }

    public static class LocalDateTimeAdapter
        extends
        XmlAdapter<String, LocalDateTime>
    {

        @Override
        public LocalDateTime unmarshal( String v )
            throws Exception
        {
            return v.isEmpty() ? null : LocalDateTime.parse( v );
        }

        @Override
        public String marshal( LocalDateTime v )
            throws Exception
        {
            return v == null ? "" : String.valueOf( v );
        }

    }

    public static class JSONAdapter
        extends
        XmlAdapter<String, JSONObject>
    {

        @Override
        public JSONObject unmarshal( String v )
            throws Exception
        {
            // The whole element text must be one JSON object, and a malformed one makes the
            // constructor throw.
            return new JSONObject( v );
        }

        @Override
        public String marshal( JSONObject v )
            throws Exception
        {
            return v.toString();
        }

    }

    public static class JSONArrayAdapter
        extends
        XmlAdapter<String, JSONArray>
    {

        @Override
        public JSONArray unmarshal( String v )
            throws Exception
        {
            return new JSONArray( v );
        }

        @Override
        public String marshal( JSONArray v )
            throws Exception
        {
            return v.toString();
        }

    }

    /**
     * Used for collection values that are not Lists. The item field binds the held collection.
     */
    @XmlType( name = "collection" )
    final static class CollectionWrapper
    {
        public Collection<Object> item;

        public CollectionWrapper( Collection<Object> item )
        {
            this.item = item;
        }

        public CollectionWrapper()
        {}
    }

    public static final class DocumentAdapter
        extends
        XmlAdapter<String, Document>
    {
        @Override
        public Document unmarshal( String v )
            throws Exception
        {
            // Reverses marshal: the Base64 text is decoded, read as UTF-8, then parsed into a
            // Document. An empty string yields null.
            return v.isEmpty() ? null : XMLUtils.parseDocument( new String( Base64.getDecoder().decode( v ), "UTF-8" ) );
        }

        @Override
        public String marshal( Document v )
            throws Exception
        {
            // Base64 turns the serialized markup into plain text, so it is stored as element
            // content and not as nested XML.
            return Base64.getEncoder().encodeToString( XMLUtils.serializeToString( v, false ).getBytes( "UTF-8" ) );
        }
    }
}
