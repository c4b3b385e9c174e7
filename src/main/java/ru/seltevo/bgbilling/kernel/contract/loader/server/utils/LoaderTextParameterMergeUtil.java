/*
 * Rebuilds one text parameter for every contract from a pattern. The placeholder ids are collected
 * from the pattern first. The target parameter is then wiped on all contracts, and each contract
 * id in the contract table is visited: its values for those ids are read, put into the pattern and
 * written back through ContractDao. The message counts the contracts written.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

/**
 * Sets the text parameter "parameterId" of every contract from the "pattern", where ${id} stands for the value of
 * the contract's parameter id (as "${1} / ${5}"); the parameter is first deleted on all contracts, and a contract
 * with none of the parameters of the pattern gets none.
 */
public class LoaderTextParameterMergeUtil
    extends LoaderBase
{
    @Override
    public String execute( String data, String config )
        throws Exception
    {
        JSONObject configJson = new JSONObject( config );
        int parameterId = configJson.getInt( "parameterId" );
        String pattern = configJson.getString( "pattern" );
        Set<Integer> parameterIds = new HashSet<>();
        // The regex takes the digits inside each ${...}, so "${1} / ${5} ${1}" yields {1, 5}; the
        // ids go into a set, so a repeated id is looked up only once.
        Matcher matcher = Pattern.compile( "\\$\\{(\\d+)\\}" ).matcher( pattern );
        while( matcher.find() )
        {
            parameterIds.add( Integer.parseInt( matcher.group( 1 ) ) );
        }

        // Deleting before the loop means a contract skipped below ends up with no value, not a
        // stale one.
        deleteParameter( parameterId );
        int count = 0;
        try( ContractParameterManager manager = new ContractParameterManager( con );
             ContractDao contractDao = new ContractDao( con, 0 );
             PreparedStatement ps = con.prepareStatement( "SELECT id FROM contract" );
             ResultSet rs = ps.executeQuery() )
        {
            while( rs.next() )
            {
                int contractId = rs.getInt( 1 );
                Map<Integer, String> values = manager.getValuesForPids( parameterIds, contractId );
                // allMatch is also true on an empty map, so a contract whose lookup returns no
                // entries is skipped too.
                if( values.values().stream().allMatch( value -> value == null || value.isEmpty() ) )
                {
                    continue;
                }
                String text = pattern;
                for( Integer id : parameterIds )
                {
                    String value = values.get( id );
                    // replace substitutes every occurrence of the placeholder, and an absent value
                    // becomes empty: with 1 = "A" and 5 unset, "${1} / ${5}" gives "A / ".
                    text = text.replace( "${" + id + "}", value == null ? "" : value );
                }
                contractDao.updateContractParameter( contractId, new EntityAttrText( contractId, parameterId, text ) );
                count++;
            }
        }
        return "Обработано записей -> " + count;
    }
}
