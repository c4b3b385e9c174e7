/*
 * Matches a configured prefix range against the calling number and consumes the matched digits, so
 * nodes further down match the remaining digits. It works only while the request is not accepted.
 * After a match, postExecuteImpl sets the accepted flag, so later prefix nodes do not match until
 * a destination or zone node clears the flag.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.bgbilling.common.bean.RangeParser;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.common.ParameterMap;

public class NFromPrefixTariffTreeNode
    extends DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, TariffContext>
{
    private final RangeParser rangeParser;

    public NFromPrefixTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        // If the "prefix" text cannot be parsed, the stack trace is printed and rangeParser stays
        // null, so the node never matches.
        RangeParser rangeParser = null;
        try
        {
            rangeParser = new RangeParser( parameterMap.get( "prefix", "" ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        this.rangeParser = rangeParser;
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, TariffContext context )
    {
        if( req.phoneFrom != null && rangeParser != null && req.isAccepted() == false )
        {
            // phoneFromRest is null until some prefix node has consumed digits, so the first match
            // starts from the full number.
            String phoneRest = req.phoneFromRest;
            if( phoneRest == null )
            {
                phoneRest = req.phoneFrom;
            }
            RangeParser.CheckResult result = rangeParser.checkPrefixWithResult( phoneRest );
            if( result.result )
            {
                // Example: for the calling number "4951234567" with a match length of 3, the rest
                // becomes "1234567".
                phoneRest = phoneRest.substring( result.length );
                req.phoneFromRest = phoneRest;
                return 1;
            }
        }

        return 0;
    }

    @Override
    protected int postExecuteImpl( final Long treeNodeId, final AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, final TariffContext ctx, final int executeResult )
    {
        // Only a match (1) sets the flag; a result of 0 leaves it unchanged.
        if( executeResult == 1 )
        {
            req.setAccepted( true );
        }

        return executeResult;
    }
}
