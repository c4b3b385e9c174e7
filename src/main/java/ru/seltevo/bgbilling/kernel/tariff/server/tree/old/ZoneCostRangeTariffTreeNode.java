/*
 * Limits a zone group's accumulated traffic within a period. Init does nothing. Reset adds the
 * controlled zones to a "zone_cost_set" response shared by every such node in the request,
 * creating the set on first use. Any other action sums the per-zone traffic for the configured
 * direction, compares it with the limit "to" (scaled by "part" in mode 0), and publishes the
 * positive remainder as "cost_period_remain" before running the children. Each step is logged in
 * the request history.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.common.Utils;

public class ZoneCostRangeTariffTreeNode 
    extends DefaultTariffTreeNode
{
    /** Исходящий трафик. */
    public final static int OUTGOING_CALL = 1;
    
    /** Входящий трафик. */
    public final static int INCOMING_CALL = 2;

    /** Номера зон, которые контролируются. */
    private List<Integer> zones;

    /** Режим проверки. При 0 конечное значение умножается на долю периода (part). */
    private int mode;

    /** Конечное значение. */
    private BigDecimal to;
    
    /** Контролируемая величина. 1-исходящая. 2-входящая. */
    private int type;
    
    @Override
    public void init( String data, int deep, int nodeId )
    {
        super.init( data, deep, nodeId );

        Map<String, String> dataHash = getDataInHash();

        zones = Utils.toIntegerList( dataHash.get("zones") );
        mode = Utils.parseInt( dataHash.get("mode") );
        to = Utils.parseBigDecimal( dataHash.get("to"), BigDecimal.ZERO );
        type = Utils.parseInt( dataHash.get( "type" ), 0 );
    }

    @Override
    public void processRequest( TariffRequest request )
    {
        String action = (String)request.getRequestParam( "action" );
        
        if( action != null && action.equals( TariffConstants.ACTION_INIT ) )
        {
            // При инициализации ничего не делаем
        }
        else if( action != null && action.equals( TariffConstants.ACTION_RESET) )
        {
            // All nodes of this kind in one request add to the same set, so a reset leaves it
            // holding the union of their zones.
            Set<Integer> zoneSet = (Set<Integer>)request.getResponseParam( "zone_cost_set" );
            
            if( zoneSet == null )
            {
                zoneSet = new HashSet<Integer>();
                request.setResponseParam( "zone_cost_set", zoneSet );
            }
            
            zoneSet.addAll( zones );
            
            request.addHistoryMsg( "ZoneCostRangeTariffTreeNode=> set zones=" + Utils.toString( zones ) + "\n" );
        }
        else
        {
            // Проверяем трафик
            BigDecimal trafficValue = null;
            
            if( type == INCOMING_CALL )
            {
                trafficValue = getTraffic( request, "zone_cost_in_" );
            }
            else
            if( type == OUTGOING_CALL )
            {
                trafficValue = getTraffic( request, "zone_cost_out_"  );
            }
            else
            {
                trafficValue = getTraffic( request, "zone_cost_" );
            }
            
            trafficValue = trafficValue == null ? BigDecimal.ZERO : trafficValue;
            
            request.addHistoryMsg( "ZoneCostRangeTariffTreeNode=> zones=" + Utils.toString( zones ) + " | trafficValue=" + trafficValue );
            
            BigDecimal to = this.to;
            
            if( mode == 0 )
            {
                Float part = (Float)request.getRequestParam( "part" );
                // A missing share means the full limit applies.
                part = part == null ? 1 : part;
                
                // new BigDecimal(float) takes the exact binary value, so a share such as 0.1f
                // becomes slightly more than 0.1.
                BigDecimal bdPart = new BigDecimal( part );
                
                to = to.multiply( bdPart );
            }
            
            request.addHistoryMsg( " | to=" + to );
            
            BigDecimal remain = to.subtract( trafficValue );
            
            request.addHistoryMsg( " | remain=" + remain );
            
            // Example: limit 100, part 0.5 gives 50; traffic 30 leaves 20, so the children run. A
            // remainder of zero or less skips them.
            if( remain.compareTo( BigDecimal.ZERO ) > 0 )
            {
                request.setResponseParam( "cost_period_remain", remain );
                
                request.addHistoryMsg( " processForChilds..." );
                
                processForChilds( request );
            }
            
            // Ends the history line begun by the traffic message.
            request.addHistoryMsg( "\n" );
        }
    }
    
    /**
     * Keys are the prefix plus a zone id, e.g. "zone_cost_out_5" for zone 5.
     */
    private BigDecimal getTraffic( TariffRequest request, String typeKey )
    {
        BigDecimal trafficValue = BigDecimal.ZERO;
        
        for( Integer zone : zones )
        {
            trafficValue = trafficValue.add( (BigDecimal)request.getRequestParam( typeKey + zone ) );
        }
        
        return trafficValue;
    }
}
