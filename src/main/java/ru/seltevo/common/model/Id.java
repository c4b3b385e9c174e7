package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

import javax.persistence.Column;

/**
 * Объект с целочисленным идентификатором id
 */
@XmlType(name = "id")
public class Id
    implements Serializable, Idable
{
    /**
     * JPA identifier. It is hidden as a field from JAXB and emitted through getId as an attribute
     * instead.
     */
    @javax.persistence.Id
    @XmlTransient
    protected int id;

    public Id()
    {
    }

    protected Id( int id )
    {
        this.id = id;
    }

    @XmlAttribute
    @Override
    @Column( name = "id" )
    public int getId()
    {
        return id;
    }

    @Column( name = "id" )
    public Id setId( int value )
    {
        this.id = value;
        return this;
    }

    @Override
    public int hashCode()
    {
        // The hash is the id itself, consistent with equals comparing only id.
        return id;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null )
        {
            return false;
        }
        // Classes must match exactly, so an Id and an IdTitle with the same id are unequal. Two
        // IdTitles with the same id are equal whatever their titles.
        if ( getClass() != obj.getClass() )
        {
            return false;
        }
        if ( id != ( (Id)obj ).id )
        {
            return false;
        }
        return true;
    }

    /**
     * Простейшие фабричные методы
     */

    /**
     * Создает Map id -> Id-объект
     * @param list - Id-объекты
     * @param <K> - тип Id-объекта
     * @return - новая мапа
     */
    public static <K extends Id> Map<Integer, K> newMap( List<K> list )
    {
        // Sized with 10 extra slots. When ids repeat, the later object replaces the earlier one.
        Map<Integer, K> result = new HashMap<Integer, K>( list.size() + 10 );
        // RandomAccess lists are read by index. Other lists use the iterator, since get(i) can be
        // linear there.
        if( list instanceof RandomAccess )
        {
            int size = list.size();
            for( int i = 0; i < size; i++ )
            {
                K k = list.get( i );
                result.put( k.getId(), k );
            }
        }
        else
        {
            for( K k : list )
            {
                result.put( k.getId(), k );
            }
        }
        return result;
    }

    /**
     * Создает множество id из массива Id-объектов
     * @param list - массив с Id-объектами
     * @param <K> - тип Id-объекта
     * @return - новое множество
     */
    public static <K extends Id> Set<Integer> newIdSet(K[] list)
    {
        // Duplicate ids collapse. A null element throws NullPointerException.
        Set<Integer> result = new HashSet<Integer>(list.length);
        int size = list.length;
        for (int i = 0; i < size; i++)
        {
            result.add(list[i].getId());
        }
        return result;
    }

    /**
     * Создает множество id из коллекции Id-объектов
     * @param list - Id-объекты
     * @return - новое множество
     */
    public static Set<Integer> newIdSet( Collection<? extends Id> list )
    {
        Set<Integer> result = new HashSet<Integer>( list.size() );
        for( Id k : list )
        {
            result.add( k.getId() );
        }
        return result;
    }

    /**
     * Создает множество с единственным id
     * @param entity - Id-объект
     * @param <K> - тип Id-объекта
     * @return - новое множество
     */
    public static <K extends Id> Set<Integer> newIdSet( K entity )
    {
        Set<Integer> result = new HashSet<Integer>(1);
        result.add( entity.getId() );
        return result;
    }

    /**
     * Создает множество id из списка Id-объектов
     * @param list - Id-объекты
     * @return - новое множество
     */
    public static Set<Integer> newIdSet(List<? extends Id> list)
    {
        // Same result as the Collection overload, but reads RandomAccess lists by index.
        Set<Integer> result = new HashSet<Integer>(list.size());
        if (list instanceof RandomAccess)
        {
            int size = list.size();
            for (int i = 0; i < size; i++)
            {
                result.add(list.get(i).getId());
            }
        }
        else
        {
            for (Id k : list)
            {
                result.add(k.getId());
            }
        }
        return result;
    }

    /**
     * Создает список id из коллекции Id-объектов
     * @param list - Id-объекты
     * @return - новый список
     */
    public static List<Integer> newIdList( Collection<? extends Id> list )
    {
        // Unlike newIdSet, keeps order and duplicate ids.
        List<Integer> result = new ArrayList<Integer>( list.size() );
        for( Id k : list )
        {
            result.add( Integer.valueOf( k.getId() ) );
        }
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "id=" );
        buf.append( getId() );
        return buf.toString();
    }

    /**
     * Copies only the id. The target must be non-null.
     */
    public void copyTo( Id id )
    {
        id.setId( this.id );
    }
}
