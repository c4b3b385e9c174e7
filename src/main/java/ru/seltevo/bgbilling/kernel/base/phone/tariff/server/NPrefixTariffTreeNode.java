/*
 * Works like the calling-number prefix node but on the called number: it matches a prefix range
 * against what remains of phoneTo and consumes the matched digits. On a match it can also set the
 * request's destination and zone. It acts only while the request is not accepted, and
 * postExecuteImpl sets the accepted flag after a match.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.bgbilling.common.bean.RangeParser;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.common.ParameterMap;

public class NPrefixTariffTreeNode
    extends DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, TariffContext>
{
    private final RangeParser rangeParser;
    private final int dest;
    private final int zone;

    public NPrefixTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        // If the prefix cannot be parsed, rangeParser stays null and the node never matches.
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

        dest = parameterMap.getInt( "dest", 0 );
        zone = parameterMap.getInt( "zone", 0 );
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, TariffContext context )
    {
        if( req.phoneTo != null && rangeParser != null && req.isAccepted() == false )
        {
            // phoneToRest is null until a prefix node has matched, so the first match starts from
            // the full called number.
            String phoneRest = req.phoneToRest;
            if( phoneRest == null )
            {
                phoneRest = req.phoneTo;
            }
            RangeParser.CheckResult result = rangeParser.checkPrefixWithResult( phoneRest );
            if( result.result )
            {
                // Example: for the rest "8495123" with a match length of 1, the new rest is
                // "495123".
                phoneRest = phoneRest.substring( result.length );
                req.phoneToRest = phoneRest;
                // Only positive values override; 0 (the default when the parameter is absent)
                // keeps whatever earlier nodes set.
                if( dest > 0 )
                {
                    req.dest = dest;
                }
                if( zone > 0 )
                {
                    req.zone = zone;
                }
                return 1;
            }
        }

        return 0;
    }

    @Override
    protected int postExecuteImpl( final Long treeNodeId, final AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, final TariffContext ctx, final int executeResult )
    {
        // Sets the flag only after a match, which stops sibling prefix nodes from matching the
        // same request.
        if( executeResult == 1 )
        {
            req.setAccepted( true );
        }

        return executeResult;
    }
}
