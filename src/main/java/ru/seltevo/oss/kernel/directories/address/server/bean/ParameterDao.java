/*
 * Reads and writes key/value settings in address_config, where each row belongs to a record named
 * by table_id and record_id. The readers return a map or a single value. On any error they print
 * the stack trace and return what they gathered so far, which may be an empty map or null. Only
 * updateAddressParams rethrows, as BGException. Deleting a city's settings also removes those of
 * its streets, areas and quarters.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

public class ParameterDao {

    private Connection con = null;

    public ParameterDao( Connection con ) {
        this.con = con;
    }

    public Map<String, String> getAddressParams( ParameterIds parameterIds ) {
        Map<String, String> map = new HashMap<>();
        // One OR group per pair: a count of 2 gives WHERE false OR (table_id=? AND record_id=?) OR
        // (table_id=? AND record_id=?), and a count of 0 leaves WHERE false and an empty result.
        // The loop binds two parameters per map entry, so the count must equal the number of
        // entries.
        String query = "SELECT * FROM address_config WHERE false" + " OR (table_id=? AND record_id=?)".repeat( parameterIds.getCount() );
    
        try( PreparedStatement ps = con.prepareStatement( query ) ) {
            int index = 1;

            for( Map.Entry<String, Integer> entry : parameterIds.getIds().entrySet() ) {
                ps.setString( index++, entry.getKey() );
                ps.setInt( index++, entry.getValue() );
            }

            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    // Keys are prefixed with table_id and a dot, so settings of different tables
                    // do not overwrite each other in the map.
                    map.put( rs.getString( "table_id" ) + "." + rs.getString( "key" ), rs.getString( "value" ) );
                }
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return map;
    }

    public Map<String, String> getAddressParams( String tableId, int recordId ) {
        Map<String, String> map = new HashMap<>();

        String query = "SELECT * FROM address_config WHERE table_id=? AND record_id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) ) {
            ps.setString( 1, tableId );
            ps.setInt( 2, recordId );

            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    // Uses bare keys, since all rows share one table and record; a repeated key
                    // keeps the last row's value.
                    map.put( rs.getString( "key" ), rs.getString( "value" ) );
                }
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }

        return map;
    }

    public String getAddressParam( String tableId, int recordId, String key ) {
        String result =  null;
        String sql = "SELECT * FROM address_config WHERE table_id=? AND record_id=? AND address_config.key=?";

        try( PreparedStatement ps = con.prepareStatement( sql ) ) {
            ps.setString( 1, tableId );
            ps.setInt( 2, recordId );
            ps.setString( 3, key );

            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    // If several rows match, the last one read wins; the result is null when none
                    // match.
                    result = rs.getString( "value" );
                }
            }

        } catch( Exception e ) {
            e.printStackTrace();
        }
        return result;
    }

    public void updateAddressParams( String tableId, int recordId, String key, String value ) throws BGException {
        String queryDelete = "DELETE FROM address_config WHERE table_id=? AND record_id=? AND `key`=? ";
        String queryInsert = "INSERT INTO address_config SET table_id=?, value=?, record_id=?, `key`=?";

        try( PreparedStatement psDelete = con.prepareStatement( queryDelete ); PreparedStatement psUpdate = con.prepareStatement( queryInsert ) ) {

            psDelete.setString( 1, tableId );
            psDelete.setInt( 2, recordId );
            psDelete.setString( 3, key );
            // The delete runs first, so the record never holds two rows for the key. A null or
            // empty value stops after the delete and so removes the setting.
            psDelete.executeUpdate();

            if( Utils.notEmptyString( value ) ) {
                psUpdate.setString( 1, tableId );
                psUpdate.setString( 2, value );
                psUpdate.setInt( 3, recordId );
                psUpdate.setString( 4, key );
                psUpdate.executeUpdate();
            }
        } catch( Exception ex ) {
            throw new BGException( ex );
        }
    }

    public void deleteAddressParams( String tableId, int recordId ) {
        try {
            String sql = null;
            List<Integer> streetIdList = new ArrayList<Integer>();
            List<Integer> areaIdList = new ArrayList<Integer>();
            List<Integer> quarterIdList = new ArrayList<Integer>();

            // For a city, the ids of its streets, areas and quarters are gathered first, and their
            // settings are deleted before the city's own.
            if( tableId.equals( "address_city" ) ) {
                sql = "SELECT * FROM address_street WHERE cityid=?";
                PreparedStatement streetPS = con.prepareStatement( sql );
                streetPS.setInt( 1, recordId );
                ResultSet rs = streetPS.executeQuery();
                while( rs.next() ) {
                    streetIdList.add( rs.getInt( "id" ) );
                }

                sql = "SELECT * FROM address_area WHERE cityid=?";
                PreparedStatement areaPS = con.prepareStatement( sql );
                areaPS.setInt( 1, recordId );
                rs = areaPS.executeQuery();
                while( rs.next() ) {
                    areaIdList.add( rs.getInt( "id" ) );
                }

                sql = "SELECT * FROM address_quarter WHERE cityid=?";
                PreparedStatement quarterPS = con.prepareStatement( sql );
                quarterPS.setInt( 1, recordId );
                rs = quarterPS.executeQuery();
                while( rs.next() ) {
                    quarterIdList.add( rs.getInt( "id" ) );
                }

                rs.close();
                streetPS.close();
                areaPS.close();
                quarterPS.close();

                if( areaIdList.size() > 0 ) {
                    deleteExctraAddressParams( "address_area", areaIdList, null );
                }

                if( streetIdList.size() > 0 ) {
                    deleteExctraAddressParams( "address_street", streetIdList, null );
                }

                if( quarterIdList.size() > 0 ) {
                    deleteExctraAddressParams( "address_quarter", quarterIdList, null );
                }
            }

            // Runs for every table, city or not, with no key, so all settings of the record are
            // removed.
            deleteExctraAddressParams( tableId, Arrays.asList( recordId ), null );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public void deleteExctraAddressParams( String tableId, List<Integer> recordIds, String key ) {
        // A null or empty id list returns at once, so no empty IN list is ever built.
        if( ( recordIds == null ) || recordIds.isEmpty() ) {
            return;
        }

        // Ids are joined into the IN list by Utils.toString rather than bound as parameters. A
        // null key removes every key of those records.
        String sql = "DELETE FROM address_config WHERE table_id=?" + ( ( key == null ) ? "" : " AND `key`=?" ) + " AND record_id IN (" + Utils.toString( recordIds ) + ")";
    
        try( PreparedStatement psDelete = con.prepareStatement( sql ) ) {
            psDelete.setString( 1, tableId );

            if( key != null ) {
                psDelete.setString( 2, key );
            }

            psDelete.executeUpdate();
        } catch( Exception e ) {
            // Failures are printed, not thrown, so callers cannot tell whether rows were removed.
            e.printStackTrace();
        }
    }
}
