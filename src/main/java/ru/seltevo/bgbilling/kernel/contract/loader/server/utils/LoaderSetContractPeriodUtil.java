/*
 * Runs one prepared UPDATE per input line, matching contracts by exact title, and sums the
 * affected row counts into the returned message. A line with fewer than two tab-separated fields,
 * or whose start date parses to null, is skipped without error.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import java.sql.PreparedStatement;
import java.util.Date;

import ru.seltevo.common.TimeUtils;

/**
 * Sets the period of contracts from lines "title TAB date from [TAB date to]" (dd.MM.yyyy); a line without the end
 * date opens the contract.
 */
public class LoaderSetContractPeriodUtil
    extends LoaderBase
{
    @Override
    public String execute( String data, String config )
        throws Exception
    {
        int count = 0;
        // The statement is prepared once and reused, and all three parameters are set again for
        // every line, so no value carries over from the line before.
        try( PreparedStatement ps = con.prepareStatement( "UPDATE contract SET date1=?, date2=? WHERE title=?" ) )
        {
            for( String line : data.split( "\n" ) )
            {
                String[] values = line.trim().split( "\t" );
                Date dateFrom = values.length > 1 ? TimeUtils.parseDate( values[1].trim(), "dd.MM.yyyy" ) : null;
                if( dateFrom == null )
                {
                    continue;
                }
                ps.setDate( 1, TimeUtils.convertDateToSqlDate( dateFrom ) );
                ps.setDate( 2, values.length > 2 ? TimeUtils.convertDateToSqlDate( TimeUtils.parseDate( values[2].trim(), "dd.MM.yyyy" ) ) : null );
                ps.setString( 3, values[0].trim() );
                // A title shared by several contracts adds each updated row to the count, and an
                // unknown title adds 0.
                count += ps.executeUpdate();
            }
        }
        return "Обработано записей -> " + count;
    }
}
