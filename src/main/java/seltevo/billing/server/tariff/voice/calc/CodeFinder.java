/*
 * Builds a decimal digit trie from the module's tree of geographic codes and uses it to find the
 * destination of a dialled number. The constructor loads every code once through load and
 * loadSubItems. find then resets the shared request to the start of the number in destination mode
 * and hands the walk to the root FindItem, which writes destId into the request.
 */
package seltevo.billing.server.tariff.voice.calc;

import seltevo.billing.server.tariff.voice.bean.GeographicCode;
import seltevo.billing.server.tariff.voice.bean.GeographicCodeManager;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.common.Utils;

public class CodeFinder
{
    private FindItem rootItem = new FindItem();

    public CodeFinder( Connection con, int mid )
    {
        load( con, mid );
    }

    private void load( Connection con, int mid )
    {
        GeographicCodeManager manager = new GeographicCodeManager( con, mid );
        GeographicCode root = manager.getRootCode();
        loadSubItems( root, rootItem, 1 );
    }

    /**
     * Walks the code tree depth first, and level is a code's depth in that tree, so the root's
     * children get 1 and their children get 2. The trie root is passed unchanged into the
     * recursion, so every code is inserted from the top by its full digit string. A later code
     * with the same digits overwrites the earlier one's data.
     */
    private void loadSubItems( GeographicCode code, FindItem root, int level )
    {
        List<GeographicCode> subList = code.getSubList();
        if( subList == null )
            return;

        for( GeographicCode childCode : subList )
        {
            FindItem currentItem = root;
            String prefix = childCode.getCode();
            int size = prefix.length();
            for( int i = 0; i < size; i++ )
            {
                int digit = Utils.parseInt( prefix.substring( i, i + 1 ) );
                FindItem item = currentItem.getSubItem( digit );
                if( item == null )
                {
                    item = new FindItem();
                    currentItem.addSubItem( digit, item );
                }
                currentItem = item;
                // Only the node for the last digit carries the code's data; intermediate nodes
                // keep id 0 unless some other code ends there.
                if( i == size - 1 )
                {
                    currentItem.setId( childCode.getDestId() );
                    currentItem.setLevel( level );
                    currentItem.setStartLevel( childCode.getStartLevel() );
                    currentItem.setEndLevel( childCode.getEndLevel() );

                }
            }
            loadSubItems( childCode, root, level + 1 );
        }

    }

    public void find( ZoneDestFindRequest req )
    {
        req.currentPosition = 0;
        req.whatSet = ZoneDestFindRequest.SET_DEST;
        rootItem.find( req );
    }
}
