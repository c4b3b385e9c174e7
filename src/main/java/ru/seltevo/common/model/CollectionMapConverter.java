/*
 * Template that turns each source element into a key/value Pair through convert and collects the
 * pairs into a new HashMap. getMap keeps only the last value for a repeated key, while
 * getMapOfList groups every value under its key in source order.
 */
package ru.seltevo.common.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CollectionMapConverter<F, MK, MV>
{
    protected abstract Pair<MK, MV> convert( F value );

    public Map<MK, MV> getMap( Collection<F> source )
    {
        HashMap<MK, MV> result = new HashMap<MK, MV>();
        for( F item : source )
        {
            Pair<MK, MV> pair = convert( item );
            // A later pair with the same key replaces the earlier value, so (1,a),(1,b) gives
            // {1=b}.
            result.put( pair.getFirst(), pair.getSecond() );
        }
        return result;
    }

    public Map<MK, List<MV>> getMapOfList( Collection<F> source )
    {
        HashMap<MK, List<MV>> result = new HashMap<MK, List<MV>>();
        for( F item : source )
        {
            Pair<MK, MV> pair = convert( item );

            List<MV> listMV = result.get( pair.getFirst() );
            if( listMV == null )
            {
                // The assignment creates the list and stores it in the map in one step, so the add
                // below fills the list the map already holds.
                result.put( pair.getFirst(), listMV = new ArrayList<MV>() );
            }
            listMV.add( pair.getSecond() );
            result.put( pair.getFirst(), listMV );
        }
        return result;
    }

}
