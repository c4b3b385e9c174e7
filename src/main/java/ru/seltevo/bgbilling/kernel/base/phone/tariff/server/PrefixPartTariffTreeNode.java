/*
 * Matches a regular-expression prefix at the start of the remaining called number and consumes the
 * matched text. On a match it can also set the request's destination and zone. It acts only while
 * the request is not accepted, and postExecuteImpl sets the accepted flag after a match.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.common.ParameterMap;

public class PrefixPartTariffTreeNode
    extends DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, TariffContext>
{
    private final Pattern pattern;
    private final int dest;
    private final int zone;

    public PrefixPartTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        Pattern pattern = null;
        String prefix = parameterMap.get( "prefix", null );
        if( prefix != null )
        {
            try
            {
                // The group makes the anchor apply to the whole pattern. Java picks the first
                // alternative that matches, so "8|810" on "8101" consumes only "8", leaving "101".
                pattern = Pattern.compile( "^(" + prefix + ")" );
            }
            catch( Exception ex )
            {
                // An invalid pattern leaves pattern null, so the node never matches; a missing
                // "prefix" does the same without a message.
                System.err.println( "Error prefix compile: " + prefix );
            }
        }
        this.pattern = pattern;

        dest = parameterMap.getInt( "dest", 0 );
        zone = parameterMap.getInt( "zone", 0 );
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, TariffContext context )
    {
        if( req.phoneTo != null && pattern != null && req.isAccepted() == false )
        {
            String phoneRest = req.phoneToRest;
            if( phoneRest == null )
            {
                phoneRest = req.phoneTo;
            }
            Matcher m = pattern.matcher( phoneRest );
            if( m.find() )
            {
                // Group 0 is the whole match, so its length is exactly the number of leading
                // characters to drop.
                String eqPart = m.group( 0 );

                phoneRest = phoneRest.substring( eqPart.length() );

                req.phoneToRest = phoneRest;
                // Only positive values override those set by earlier nodes.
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
        if( executeResult == 1 )
        {
            req.setAccepted( true );
        }

        return executeResult;
    }
}
