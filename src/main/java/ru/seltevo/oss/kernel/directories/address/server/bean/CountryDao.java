/*
 * Reads and writes countries in the address_country table through the base address DAO, which
 * supplies con, tableName, get by id and the generic list and get helpers. This class passes those
 * helpers WHERE fragments and parameters. Rows become Country beans through the base
 * getBaseFromRS. updateImpl looks up the current row to choose between insert and update.
 * searchCountryList fills a caller's SearchResult with one page of countries and the total number
 * of matches.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;

/**
 * Работа с таблицей address_country (страны) в БД.
 *
 */
public class CountryDao extends AbstractAddressDao<Country> implements Directory<Country> {

    public CountryDao( Connection con ) {
        super( con, "address_country" );
    }

    /**
     * Создание бина.
     */
    @Override
    protected Country newBean() {
        return new Country();
    }

    /**
     * Заполняет объект Country на основании полученных данных ResultSet.
     * @param rs объект ResultSet.
     * @return Country
     */
    @Override
    protected Country getFromRS( ResultSet rs ) throws SQLException, BGException {
        return super.getBaseFromRS( rs );
    }

    /**
     * Обновляет и создает страну.
     * @param country.
     */
    @Override
    protected void updateImpl( Country country ) throws BGException, SQLException {
        Objects.requireNonNull( country );

        // Only a positive id that still has a row leads to an UPDATE. An id of 0 or less, or a
        // positive id with no row, leads to an INSERT.
        Country old = country.getId() > 0 ? get( country.getId() ) : null;
        boolean update = old != null;

        // Both forms bind title first and id second, so one binding sequence serves both: UPDATE
        // ... SET title=? WHERE id=? and INSERT INTO ... SET title=?, id=?. On insert the id
        // column receives the bean's own id value.
        String query = ( update ? "UPDATE " : "INSERT INTO " ) + tableName + " SET title=?" + (update ? " WHERE " : ", " ) + "id=?";

        try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS )) {
            int index = 1;

            ps.setString( index++, country.getTitle() );
            ps.setInt( index++, country.getId() );
            ps.executeUpdate();

            if( !update ) {
                // Only an insert reads the generated key back into the bean; an update keeps its
                // id.
                country.setId( ServerUtils.lastInsertId( ps ) );
            }
        }
    }

    /**
     * Возвращает список.
     * SELECT * FROM address_country ORDER BY title
     * @return List<Country>
     */
    @Override
    public List<Country> list() throws BGException {
        return super.list( null, "title" );
    }

    /**
     * Возвращает список.
     * SELECT * FROM address_country WHERE (? OR title LIKE ?) ORDER BY title
     * @param title
     * @return List<Country>
     */
    public List<Country> list( String title ) throws BGException {
        // The first parameter is true for a blank title, which makes every row match. Otherwise
        // only titles starting with the text match, e.g. "Ро" becomes LIKE 'Ро%'.
        return super.list( "(? OR title LIKE ?)", "title", Utils.isBlankString( title ), title + "%" );
    }

    /**
     * Возвращает страну по названию.
     * SELECT * FROM address_country WHERE title=? ORDER BY title
     * @param title
     * @return Country
     */
    @Override
    public Country get( String title ) throws BGException {
        return super.get( "title=?", title );
    }

    public void searchCountryList( SearchResult<Country> searchResult, String countryMask ) throws BGException {
        // A null searchResult makes the call do nothing.
        if( searchResult != null ) {
            Page page = searchResult.getPage();
            List<Country> list = searchResult.getList();

            // The mask goes to LIKE unchanged, so any wildcards must come from the caller. A null
            // or empty mask drops the filter and returns all countries by title.
            // SQL_CALC_FOUND_ROWS lets foundRows report the total, ignoring the page limit.
            String query = "SELECT SQL_CALC_FOUND_ROWS * FROM "
                    + tableName
                    + " WHERE true"
                    + (( countryMask  != null && !countryMask.isEmpty() ) ? ( " AND " + tableName + ".title LIKE ?" )  : "")
                    + " ORDER BY " + tableName  + ".title"
                    + ((page != null) ? page.sqlLimit() : "");
            try( PreparedStatement ps = con.prepareStatement( query ) ) {
                int index = 1;

                if( countryMask  != null && !countryMask .isEmpty() ) {
                    ps.setString( index++, countryMask );
                }

                try( ResultSet rs = ps.executeQuery() ) {
                    while( rs.next() ) {
                        list.add( getFromRS( rs ) );
                    }
                }
                if( page != null ) {
                    // Runs on the same connection right after the select, so the count belongs to
                    // this query.
                    page.setRecordCount( ServerUtils.foundRows( con ) );
                }
                ps.close();
            } catch(Exception ex) {
                // Any failure, SQL or otherwise, reaches the caller as BGException.
                throw new BGException( ex );
            }
    
        }
    }
}
