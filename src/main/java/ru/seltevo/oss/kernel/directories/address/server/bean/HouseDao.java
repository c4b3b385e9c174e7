/*
 * Maps address_house rows to House beans and back, on top of the base address DAO that supplies
 * con, tableName and the generic get, list, update and count helpers. Plain reads use getFromRS,
 * which gives area, quarter and street their ids only. The joined queries in get(int) and
 * list(...) go through getHouse, which adds country, city and the titles from the joined rows.
 * updateImpl checks the bean, finds out whether it matches a stored house, then writes it. The
 * search methods build the WHERE clause from the given filters and must bind parameters in the
 * order the fragments were added.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;

public class HouseDao extends AbstractAddressDao<House> {

    public HouseDao( Connection con ) {
        super( con, "address_house" );
    }

    @Override
    protected House newBean() {
        return new House();
    }

    @Override
    protected House getFromRS( ResultSet rs ) throws SQLException {
        // Reads only columns of address_house itself, so it also serves queries without joins.
        // Area, quarter and street get an id and no title here.
        return House.builder()
            .setId( rs.getInt( "id") )
            .setArea( IdTitle.IdTitleBuilder.get().setId( rs.getInt( "areaid" ) ).build() )
            .setQuarter( IdTitle.IdTitleBuilder.get().setId( rs.getInt( "quarterid" ) ).build() )
            .setStreet( IdTitle.IdTitleBuilder.get().setId( rs.getInt("streetid") ).build() )
            .setHouse( rs.getInt("house") )
            .setFrac( rs.getString( "frac" ) )
            .setPostIndex( rs.getString( "box_index" ) )
            .setAmount( rs.getInt( "amount" ) )
            .setComment( rs.getString( "comment" ) ).build();
    }

    private House getHouse( ResultSet rs ) throws SQLException {
        // Expects the joined country, city, area, street and quarter columns from get(int) or
        // list(...). Because of the LEFT JOINs, a missing street or city leaves those columns
        // NULL, so their ids read as 0 and their titles as null.
        House house = getFromRS( rs ).setCountry( new IdTitle( rs.getInt( "country.id" ), rs.getString( "country.title" ) ) )
                .setCity( new IdTitle( rs.getInt( "city.id" ), rs.getString( "city.title" ) ) );

        house.getArea().setTitle( rs.getString( "area.title" ) );
        house.getStreet().setTitle( rs.getString( "street.title" ) );
        house.getQuarter().setTitle( rs.getString( "quarter.title" ) );
        return house;
    }

    @Override
    protected void updateImpl( House house ) throws BGException, SQLException {
        //Допускается 0
        if( house.optStreet().map(a -> a.getId() ).orElse( -1 ) < 0 ) {
            throw new BGException( "house.street.id < 0" );
        }

        // An amount of exactly -1 is rejected here, with the house-number message; other negative
        // amounts fall through to the next check.
        if( house.getHouse() < 0 || house.getAmount() == -1 ) {
            throw new BGException( "house.getHouse() < 0" );
        }

        if( house.getAmount() < 0 ) {
            throw new BGException( "house.getAmount() < 0" );
        }

        int houseId = 0;

        // With a positive id, houseId is that id only if the row exists, otherwise 0. Without an
        // id, the house is looked up by street, number and fraction, giving 0 when none matches.
        if( house.getId() > 0 ) {
            House curHouse = get( house.getId() );
            if( curHouse != null ) {
                houseId = curHouse.getId();
            }
        } else {
            houseId = get( house.getStreet().getId(), house.getHouse(), house.getFrac() );
        }

        // Fires only when a new bean (id 0 or less) matches a stored house by street, number and
        // fraction. For a positive id that exists, houseId always equals it.
        if( houseId > 0 && house.getId() != houseId ) {
            throw new BGMessageException( "Дом уже имеется" );
        }

        // Updates only when a stored row was found; a positive id with no row is inserted under
        // that same id.
        boolean update = houseId > 0;

        // A new house with id 0 gives an INSERT with eight parameters. Id 7 absent from the table
        // adds ", id=?" for nine, and id 7 present adds " WHERE id=?" for nine.
        String query  = ( update ? "UPDATE " : "INSERT INTO " ) +"address_house SET areaid=?, quarterid=?, streetid=?, house=?, frac=?, box_index=?, amount=?, comment=?"
                + (( !update && (house.getId() > 0 ) ) ? ", id=?" : "")
                + ( update ? " WHERE id=?" : "" );

        try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS )) {
            int index = 1;

            ps.setInt( index++, house.getArea().getId() );
            ps.setInt( index++, house.getQuarter().getId() );
            ps.setInt( index++, house.getStreet().getId() );
            ps.setInt( index++, house.getHouse() );
            ps.setString( index++, house.getFrac() );
            ps.setString( index++,house.getPostIndex() ) ;
            ps.setInt( index++, house.getAmount() );
            ps.setString( index++, house.getComment() );

            // The two branches exclude each other, so at most one id parameter is bound, matching
            // the query text.
            if( !update && (house.getId() > 0 ) ) {
                ps.setInt( index++, house.getId() );
            }
            if( update ) {
                ps.setInt( index++, house.getId() );
            }

            ps.executeUpdate();

            if( !update ) {
                // After an insert the bean takes the key reported for the statement.
                house.setId( ServerUtils.lastInsertId( ps ) );
            }
        }
    }

    @Override
    public House get( int id ) throws BGException {
        House house = null;
        // LEFT JOINs keep the house even when its street, area or quarter is missing. City is
        // reached through the street and country through the city, so a house without a street has
        // no city or country.
        String query = "SELECT SQL_CALC_FOUND_ROWS house.*, country.id, country.title, city.id, city.title, area.title, street.title, quarter.title FROM "
                + tableName + " as house "
                + "LEFT JOIN address_street as street ON street.id=house.streetid "
                + "LEFT JOIN address_area as area ON area.id=house.areaid "
                + "LEFT JOIN address_quarter as quarter ON quarter.id=house.quarterid "
                + "LEFT JOIN address_city AS city ON city.id=street.cityid "
                + "LEFT JOIN address_country AS country ON country.id=city.country_id "
                + "WHERE house.id=?";

        try( PreparedStatement ps = con.prepareStatement( query ) ) {
            ps.setInt( 1, id );
            try( ResultSet rs = ps.executeQuery() ) {
                if( rs.next() ) {
                    house = getHouse( rs );
                }
            }
        } catch(SQLException ex) {
            throw new BGException( ex );
        }
        // Null when no house has this id.
        return house;
    }

    public House get( String houseFrac, int streetId ) throws BGException {
        // The split gives the house number as an Integer at index 0 and the fraction as a String
        // at index 1.
        Object[] hf = House.getHouseAndFrac( houseFrac );
        return super.get( "streetid=? AND house=? AND frac=?", streetId, ( (Integer) hf[0] ).intValue(), (String) hf[1] );
    }

    /**
     * Returns the id of the first house on the street with this number and fraction, or 0 if there
     * is none. frac must be non-null.
     */
    private int get( int streetid, int house, String frac ) throws SQLException {
        int index = 1;
        int houseId = 0;
        StringBuffer query = new StringBuffer();

        query.append( "SELECT id FROM address_house " );
        query.append( "WHERE streetid=? AND house=?" );

        // A fraction starting with a slash also matches the same text without it, e.g. "/2"
        // matches a stored frac of "/2" or "2".
        if( frac.startsWith( "/" ) ) {
            query.append( " AND ( frac=? OR frac=? )" );
        } else {
            query.append( " AND frac=? " );
        }

        try( PreparedStatement ps = con.prepareStatement( query.toString() ) ) {
            ps.setInt( index++, streetid );
            ps.setInt( index++, house );
            ps.setString( index++, frac );

            if( frac.startsWith( "/" ) ) {
                ps.setString( index++, frac.substring( 1 ) );
            }
            try( ResultSet rs = ps.executeQuery() ) {
                if( rs.next() ) {
                    houseId = rs.getInt( 1 );
                }
            }
        }
        return houseId;
    }

    public List<House> list( int cityId, int areaId, int streetId, int quarterId, int house, String frac, Page page ) throws BGException {
        List<House> result = new ArrayList<>();
        // Ids act as filters only when positive, the house number when it is 0 or more, and the
        // fraction when it is not blank.
        boolean useCity = cityId > 0;
        boolean useStreet = streetId > 0;
        boolean useArea = areaId > 0;
        boolean useQuarter = quarterId > 0;
        boolean useHouse = house >= 0;
        boolean useFrac = Utils.notBlankString( frac );

        // The fragments are added in the order street, city, area, quarter, house, fraction, and
        // the bindings below must follow that same order. SQL_CALC_FOUND_ROWS lets the page get
        // the total, ignoring its limit.
        String query = "SELECT SQL_CALC_FOUND_ROWS house.*, country.id, country.title, city.id, city.title, area.title, street.title, quarter.title FROM "
                + tableName + " as house "
                + "LEFT JOIN address_area as area ON area.id=house.areaid "
                + "LEFT JOIN address_quarter as quarter ON quarter.id=house.quarterid "
                + "LEFT JOIN address_street as street ON street.id=house.streetid "
                + "LEFT JOIN address_city AS city ON city.id=street.cityid "
                + "LEFT JOIN address_country AS country ON country.id=city.country_id "
                + "WHERE true "
                + (useStreet ? "AND house.streetid=? " : "")
                + (useCity ? "AND street.cityid=? " : "")
                + (useArea ? "AND house.areaid=? " : "")
                + (useQuarter ? "AND house.quarterid=? " : "")
                + (useHouse ? "AND house.house=? " : "")
                + (useFrac ? "AND (house.frac=? OR house.frac=?) " : "")
                + "ORDER BY country.title, city.title, area.title, quarter.title, street.title, house.house, house.frac"
                + ((page != null) ? page.sqlLimit() : "");


        try( PreparedStatement ps = con.prepareStatement( query ) ) {
            int index = 1;

            if( useStreet ) {
                ps.setInt( index++, streetId );
            }
            if( useCity ) {
                ps.setInt( index++, cityId );
            }
            if( useArea ) {
                ps.setInt( index++, areaId );
            }
            if( useQuarter ) {
                ps.setInt( index++, quarterId );
            }
            if( useHouse ) {
                ps.setInt( index++, house );
            }
            if( useFrac ) {
                ps.setString( index++, frac );
                // The second value strips the leading slash only for a slash followed by digits.
                // "/3" matches "/3" or "3", while "a" or "3a" is bound twice unchanged.
                ps.setString( index++, frac.matches( "^/[0-9]+$" ) ? frac.substring( 1 ) : frac );
            }

            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    result.add( getHouse( rs ) );
                }
                if( page != null ) {
                    // Read on the same connection right after the select, so the count refers to
                    // this query.
                    page.setRecordCount( ServerUtils.foundRows( con ) );
                }
            }
        } catch( SQLException ex ) {
            throw new BGException( ex );
        }
        return result;
    }

    /**
     * Производит поиск домов
     * @param searchResult результат выполнения поиска (в т.ч. сами найденные дома, если они будут)
     * @param areaId идентификатор региона дома
     * @param quarterId идентификатор района дома
     * @param streetId идентификатор улицы дома
     * @param houseFrac искомая дробь дома (в формате: дом/дробь дома)
     */
    public void searchHouseList( SearchResult<House> searchResult, int areaId, int quarterId, int streetId, String houseFrac ) throws BGException {
        if( searchResult != null ) {
            Page page = searchResult.getPage();
            List<House> list = searchResult.getList();
            // A number that cannot be parsed becomes -1, which drops the house filter below.
            int house = Utils.parseInt( ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.getHouse( houseFrac ), -1 );
            String frac = ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.getHouseFrac( houseFrac );

            // Selects from address_house alone, so results come from getFromRS with ids and no
            // titles, sorted by number and fraction. The fraction goes to LIKE unchanged.
            String query = "SELECT SQL_CALC_FOUND_ROWS * FROM "
            + tableName + " AS house" 
            + " WHERE true"
                    + (areaId > 0 ? " AND house.areaid=? " : "")
                    + (quarterId > 0 ? " AND house.quarterid=? " : "")
                    + (streetId > 0 ? " AND house.streetid=? " : "")
                    + (house > -1 ? " AND house.house=? " : "")
                    + (!frac.isEmpty() ? " AND house.frac LIKE ? " : "")
                    + " ORDER BY house.house, house.frac"
                    + ((page != null) ? page.sqlLimit() : "");

            try( PreparedStatement ps = con.prepareStatement( query ) ) {
                int index = 1;

                if( areaId > 0 ) {
                    ps.setInt( index++, areaId );
                }

                if( quarterId > 0 ) {
                    ps.setInt( index++, quarterId );
                }

                if( streetId > 0 ) {
                    ps.setInt( index++, streetId );
                }

                if( house > -1 ) {
                    ps.setInt( index++, house );
                }

                if( !frac.isEmpty() ) {
                    ps.setString( index++, frac );
                }

                try( ResultSet rs = ps.executeQuery() ) {
                    while( rs.next() ) {
                        list.add( getFromRS( rs ) );
                    }
                }

                if( page != null ) {
                    page.setRecordCount( ServerUtils.foundRows( con ) );
                }
            } catch( Exception ex ) {
                // Any failure, SQL or otherwise, reaches the caller as BGException.
                throw new BGException( ex );
            }
        }
    }

    /**
     * Возвращает дом по заданному номеру дома.
     * @param title
     * @return House
     */
    @Override
    public House get( String title ) throws BGException {
        // Compares the house number column with the given text.
        return super.get( "house=?", title );
    }

    /**
     * Возвращает список.
     * @return List<House>
     */
    @Override
    public List<House> list() throws BGException {
        return super.list( null, "house" );
    }

    /**
     * Обновляет или создает.
     * @param k
     */
    @Override
    public void update( House k ) throws BGException {
        super.update( k );
    }

    /**
     * Возвращает кол-во домов на улице.
     * @param streetId
     * @return
     */
    public int streetHouseCount( int streetId ) throws BGException {
        // Delegates to the base count with the column to filter on; the area and quarter counts
        // below work the same way.
        return getEntityCount( streetId, "streetid" );
    }

    public int areaHouseCount( int areaId ) throws BGException {
        return getEntityCount( areaId, "areaid" );
    }

    public int quarterHouseCount( int quarterId ) throws BGException {
        return getEntityCount( quarterId, "quarterid" );
    }
}
