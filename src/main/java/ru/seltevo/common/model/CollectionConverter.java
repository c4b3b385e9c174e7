/*
 * Deprecated template that maps each element of a collection through the subclass's convert into a
 * new ArrayList or HashSet. The list keeps source order and duplicates; the set drops equal
 * results, so it can be smaller.
 */
package ru.seltevo.common.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public abstract class CollectionConverter<F, S>
{
    protected abstract S convert( F value );

    public List<S> getList( Collection<F> source )
    {
        List<S> result = new ArrayList<S>();
        for( F item : source )
        {
            result.add( convert( item ) );
        }
        return result;
    }

    public Set<S> getSet( Collection<F> source )
    {
        Set<S> result = new HashSet<S>();
        for( F item : source )
        {
            result.add( convert( item ) );
        }
        return result;
    }


}
