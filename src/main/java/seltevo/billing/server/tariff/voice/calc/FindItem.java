/*
 * Holds one node of a decimal digit trie: up to ten children indexed by digit, plus an id and
 * level data that are set only where a code ends. find moves down the request's number one digit
 * per node. At each node with a nonzero id it overwrites the result in the request, so the deepest
 * matching prefix wins.
 */
package seltevo.billing.server.tariff.voice.calc;

import ru.seltevo.common.Utils;

public class FindItem
{
    private int id;
    private FindItem[] subItems;
    private int level;
    private int startLevel;
    private int endLevel;

    public int getId()
    {
        return id;
    }

    public void setId( int destId )
    {
        this.id = destId;
    }

    /**
     * code indexes a ten-slot array, so it must be 0 to 9. The array is created on the first add,
     * and a second add for the same digit replaces the child.
     */
    public void addSubItem( int code, FindItem item )
    {
        if( subItems == null )
        {
            subItems = new FindItem[10];
        }

        subItems[code] = item;
    }

    public FindItem getSubItem( int code )
    {
        FindItem result = null;

        if( subItems != null )
        {
            result = subItems[code];
        }

        return result;
    }

    public void find( ZoneDestFindRequest req )
    {
        // Id 0 marks a node where no code ends, so such a node leaves the request untouched.
        if( this.id != 0 )
        {
            if( req.whatSet == ZoneDestFindRequest.SET_DEST )
            {
                // A node's nonzero start and end levels stay in the request and also apply to
                // deeper nodes that have none of their own.
                if( startLevel > 0 )
                    req.startLevel = startLevel;

                if( endLevel > 0 )
                    req.endLevel = endLevel;

                // With both bounds known, the destination is taken only if this code's level lies
                // in the range: for bounds 2 and 3, a level 1 code is skipped and a level 2 code
                // is accepted.
                if( req.startLevel > 0 && req.endLevel > 0 )
                {
                    if( level >= req.startLevel && level <= req.endLevel )
                    {
                        req.destId = id;
                    }
                }
                else
                {
                    req.destId = id;
                }
            }
            else
            {
                // relevance is the count of digits consumed to reach this node: for number 7495
                // and zones at 7 and 749, it is first 1 and finally 3.
                req.zoneId = id;
                req.relevance = req.currentPosition;
            }
        }

        // The walk ends when all digits are used, when the node has no children, or when the child
        // for the next digit is missing.
        if( req.currentPosition < req.numberLength && subItems != null )
        {
            int digit = Utils.parseInt( req.number.substring( req.currentPosition, req.currentPosition + 1 ) );
            req.currentPosition++;
            FindItem childItem = subItems[digit];
            if( childItem != null )
                childItem.find( req );
        }
    }

    public int getEndLevel()
    {
        return endLevel;
    }

    public void setEndLevel( int endLevel )
    {
        this.endLevel = endLevel;
    }

    public int getStartLevel()
    {
        return startLevel;
    }

    public void setStartLevel( int startLevel )
    {
        this.startLevel = startLevel;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel( int level )
    {
        this.level = level;
    }

}
