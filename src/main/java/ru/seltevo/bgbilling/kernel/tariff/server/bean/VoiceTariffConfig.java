/*
 * Parses a semicolon-separated voice tariff setting into an authorization flag, a free time limit,
 * time rounding rules, an optional cost scale and a round flag. It then rounds session times up to
 * a quantum chosen by the first matching rule, and rounds costs to a scale.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.Utils;

public class VoiceTariffConfig
{
    private int freeLimit;
    /**
     * Null when no scale is given or it failed to parse. roundCost then uses the caller's default.
     */
    private Integer scale;
    private boolean useForAuth;
    private boolean useRound = false;
    private List<RoundRule> ruleList = new ArrayList<>();

    public VoiceTariffConfig( String data )
    {
        String[] parts = data.split( ";" );
        // With fewer than three fields, every setting keeps its default: no auth use, zero free
        // limit, no rules and no rounding flag.
        if( parts.length >= 3 ) {
            this.useForAuth = parts[0].equals( "1" );
            this.freeLimit = Utils.parseInt( parts[1], 0 );
            loadRuleList( parts[2] );
            if( parts.length > 3 ) {
                try {
                    this.scale = Integer.valueOf( parts[3] );
                } catch( Exception e ) {
                    // NOP
                }
            }
            if( parts.length > 4 ) {
                this.useRound = parts[4].equals( "1" );
            }
        }
    }

    /**
     * Each comma-separated rule is from:to:quantum. Entries without exactly three colon parts are
     * skipped, and an unparsable quantum becomes 1.
     */
    private void loadRuleList( String data )
    {
        String[] parts = data.split( "," );
        int size = parts.length;
        for( int i = 0; i < size; i++ ) {
            String[] fromToQuantum = parts[i].split( ":" );
            if( fromToQuantum.length == 3 ) {
                RoundRule rule = new RoundRule( Utils.parseInt( fromToQuantum[0], 0 ), Utils.parseInt( fromToQuantum[1], 0 ),
                        Utils.parseInt( fromToQuantum[2], 1 ) );
                ruleList.add( rule );
            }
        }
    }

    public boolean isUseForAuth()
    {
        return useForAuth;
    }

    public boolean isUseRound()
    {
        return useRound;
    }

    public int getFreeLimit()
    {
        return freeLimit;
    }

    public BigDecimal roundCost( BigDecimal cost, int defaultScale )
    {
        // A missing or negative scale falls back to defaultScale. HALF_EVEN turns 1.005 at scale 2
        // into 1.00 and 1.015 into 1.02.
        return cost.setScale( scale != null && scale >= 0 ? scale : defaultScale, RoundingMode.HALF_EVEN );
    }

    public int getRoundQuantum( int sessionTime )
    {
        int result = 1;
        // The first matching rule wins, so the order of rules in the setting matters. With no
        // match the quantum stays 1, which leaves the time unchanged.
        for( RoundRule rule : ruleList ) {
            if( rule.isCoinside( sessionTime ) ) {
                result = rule.getQuantum();
                break;
            }
        }
        return result;
    }

    public int getRoundTime( int sessionTime )
    {
        // A session at or below the free limit costs no time. Otherwise, with quantum 6, a time of
        // 61 gives (61 / 6 + 1) * 6 = 66, and 60 stays 60.
        if( sessionTime <= getFreeLimit() ) {
            sessionTime = 0;
        } else {
            int quantum = getRoundQuantum( sessionTime );
            if( ( sessionTime % quantum ) > 0 ) {
                sessionTime = ( sessionTime / quantum + 1 ) * quantum;
            }
        }

        return sessionTime;
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer( 200 );
        result.append( "VoipTariffConfig freeLimit: " );
        result.append( freeLimit );
        result.append( "; useForAuth: " );
        result.append( useForAuth );
        result.append( "; useRound: " );
        result.append( useRound );
        result.append( "; rulesCount: " );
        result.append( ruleList.size() );

        return result.toString();
    }
}
