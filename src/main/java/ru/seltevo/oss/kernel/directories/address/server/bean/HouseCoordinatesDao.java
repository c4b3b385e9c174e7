/*
 * Stores one latitude/longitude pair per house in house_coordinates, keyed by house_id, on the
 * connection passed in. A read returns null for a house with no row. save checks for an existing
 * row to choose between insert and update. Every SQL failure is rethrown as BGException.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseCoordinates;

/**
 * DAO уровеня сервера для работы с таблицей координат домов.
 */

public class HouseCoordinatesDao {

    private final static String TABLE_NAME = "house_coordinates";
    private final Connection connection;

    public HouseCoordinatesDao(Connection connection ) {
        this.connection = connection;
    }

    public HouseCoordinates getCoordinatesByHouseId( int houseId ) throws BGException {
        try( PreparedStatement ps = connection.prepareStatement( "SELECT * FROM " + TABLE_NAME + " WHERE house_id=?" ) ) {
            ps.setInt( 1, houseId );

            try( ResultSet rs = ps.executeQuery() ) {
                if( rs.next() ) {
                    // Only the first matching row is used.
                    return new HouseCoordinates( rs.getInt( "house_id" ),
                            rs.getDouble( "latitude" ),
                            rs.getDouble( "longitude" ) );
                }
            }

            return null;
        } catch( SQLException e ) {
            throw new BGException( e );
        }
    }

    public void save( HouseCoordinates coordinates ) throws BGException {
        // The existence check and the write are separate statements, so the choice rests on the
        // row state at the moment of the check.
        boolean isUpdate = isUpdate( coordinates.getHouseId() );

        String prefix = isUpdate ? "UPDATE " : "INSERT INTO ";
        // house_id comes last in both forms so the three bindings below line up: UPDATE ... SET
        // latitude=?, longitude=? WHERE house_id=? versus INSERT ... SET latitude=?, longitude=?,
        // house_id=?.
        String query = prefix + TABLE_NAME + " SET latitude=?, longitude=?" + ( isUpdate ? " WHERE house_id=?" : ", house_id=?" );

        try( PreparedStatement ps = connection.prepareStatement( query ) ) {
            ps.setDouble( 1, coordinates.getLatitude() );
            ps.setDouble( 2, coordinates.getLongitude() );
            ps.setInt( 3, coordinates.getHouseId() );
            ps.executeUpdate();
        } catch( SQLException ex ) {
            throw new BGException( ex );
        }
    }

    private boolean isUpdate(int houseId ) throws BGException {
        try( PreparedStatement ps = connection.prepareStatement( "SELECT * FROM house_coordinates WHERE house_id=?" ) ) {
            ps.setInt( 1, houseId );
            try( ResultSet rs = ps.executeQuery() ) {
                // True as soon as any row exists for the house.
                return rs.next();
            }
        } catch( SQLException e ) {
            throw new BGException( e );
        }
    }

    public void delete( int houseId ) throws BGException {
        try( PreparedStatement ps = connection.prepareStatement( "DELETE FROM house_coordinates WHERE house_id=?" ) ) {
            ps.setInt( 1, houseId );
            // A house with no row deletes nothing and raises no error.
            ps.executeUpdate();
        } catch( SQLException ex ) {
            throw new BGException( ex );
        }
    }
}
