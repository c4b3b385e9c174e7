/*
 * Stores contract tariff rows in the contract_tariff table and their per-contract setting values
 * in contract_tariff_vars, using a JDBC connection passed in by the caller. Reads go through
 * getFromRS, which maps one row to a ContractTariff. Saves go through updateImpl, which inserts or
 * updates and guards tariff replacement with a table lock. Setting lists join tariff_vars with
 * contract_tariff_vars for one contract tariff. Both delete paths remove the dependent
 * contract_tariff_vars rows before the contract_tariff rows they point to.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Period;

public class ContractTariffDao
    extends AbstractIdDao<ContractTariff>
{
    public ContractTariffDao( Connection con )
    {
        // The second argument is passed unchanged to AbstractIdDao. The table name given here
        // becomes tableName, which the queries on contract_tariff below build their SQL from.
        super( con, 0, "contract_tariff" );
    }

    @Override
    protected ContractTariff getFromRS( ResultSet rs ) throws SQLException, BGException
    {
        // Maps the current row by column name, so the query must return every contract_tariff
        // column read here. JDBC getInt returns 0 for a NULL integer column, so a row with no
        // replaced_from reads as 0, meaning not a replacement.
        return ContractTariff.builder()
            .setId( rs.getInt( "id" ) )
            .setContractId( rs.getInt( "cid" ) )
            .setPeriod( new Period(
                TimeUtils.convertSqlDateToDate( rs.getDate( "date1" ) ),
                TimeUtils.convertSqlDateToDate( rs.getDate( "date2" ) ) ) )
            .setTariffPlanId( rs.getInt( "tpid" ) )
            .setTariffGroupId( rs.getInt( "tariff_group_id" ) )
            .setComment( rs.getString( "comment" ) )
            .setPosition( rs.getInt( "pos" ) )
            .setEntityModuleId( rs.getInt( "emid" ) )
            .setEntityId( rs.getInt( "eid" ) )
            .setReplacedFromContractTariffId( rs.getInt( "replaced_from" ) )
            .build();
    }

    @Override
    protected void updateImpl( ContractTariff contractTariff ) throws BGException, SQLException
    {
        // An id below 1 means the tariff has not been stored yet. Id 0 builds an INSERT with ten
        // parameters, while id 7 builds an UPDATE whose eleventh parameter fills the WHERE id.
        boolean insert = contractTariff.getId() < 1;
        // Uses the INSERT ... SET form so that one column list serves both statements; the
        // parameter order here must match the setters below.
        String query = (insert ? "INSERT INTO " : "UPDATE ") + tableName + " SET cid=?, "
            + "date1=?, date2=?, "
            + "tpid=?, "
            + "comment=?, "
            + "pos=?, "
            + "emid=?, "
            + "eid=?, "
            + "replaced_from=?, "
            + "tariff_group_id=?"
            + (insert ? "" : " WHERE id=?");
        // The plain Statement is used only for the table lock. The prepared statement asks for
        // generated keys so that the new id can be read after an insert.
        try( Statement st = con.createStatement();
             PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
        {
            // Stays -1 when the tariff is not a replacement, so the duplicate check below cannot
            // fire in that case.
            int count = -1;
            if( contractTariff.getReplacedFromContractTariffId() > 0 )
            {
                // Write-locks the table so that another connection cannot add a row replacing the
                // same tariff between the count and the write. The finally block releases the
                // lock.
                st.executeUpdate( "LOCK TABLES " + tableName + " WRITE" );
                // Counts the rows that already replace the same source tariff. On update the row
                // itself is excluded, so saving it again does not count as a duplicate.
                try( PreparedStatement psSelect = con.prepareStatement( "SELECT count(*) FROM " + tableName
                    + " WHERE replaced_from=?" + (insert ? "" : " AND id<>?") ) )
                {
                    psSelect.setInt( 1, contractTariff.getReplacedFromContractTariffId() );
                    if( !insert )
                    {
                        psSelect.setInt( 2, contractTariff.getId() );
                    }
                    try( ResultSet rs = psSelect.executeQuery() )
                    {
                        while( rs.next() )
                        {
                            count = rs.getInt( 1 );
                        }
                    }
                }
            }
            // A source tariff may be replaced only once. With replaced_from 12 and another row
            // already holding 12, count is 1 and the save is refused before any write.
            if( count >= 1 )
            {
                throw new BGException( "Дублирование смены тарифа" );
            }

            int parameterIndex = 1;
            ps.setInt( parameterIndex++, contractTariff.getContractId() );
            ps.setDate( parameterIndex++, TimeUtils.convertDateToSqlDate( contractTariff.getPeriod().getDateFrom() ) );
            ps.setDate( parameterIndex++, TimeUtils.convertDateToSqlDate( contractTariff.getPeriod().getDateTo() ) );
            ps.setInt( parameterIndex++, contractTariff.getTariffPlanId() );
            ps.setString( parameterIndex++, contractTariff.getComment() );
            ps.setInt( parameterIndex++, contractTariff.getPosition() );
            ps.setInt( parameterIndex++, contractTariff.getEntityMid() );
            ps.setInt( parameterIndex++, contractTariff.getEntityId() );
            ps.setInt( parameterIndex++, contractTariff.getReplacedFromContractTariffId() );
            ps.setInt( parameterIndex++, contractTariff.getTariffGroupId() );
            if( !insert )
            {
                ps.setInt( parameterIndex++, contractTariff.getId() );
            }
            ps.executeUpdate();
            if( insert )
            {
                // Writes the generated key back into the passed object, so the caller sees the new
                // id once the save returns.
                contractTariff.setId( ServerUtils.lastInsertId( ps ) );
            }
        }
        finally
        {
            // Runs on success and on failure under the same condition that took the lock, so the
            // table is also unlocked after the duplicate exception.
            if( contractTariff.getReplacedFromContractTariffId() > 0 )
            {
                try( Statement st = con.createStatement() )
                {
                    st.executeUpdate( "UNLOCK TABLES" );
                }
            }
        }
    }

    /**
     * Shortcut that reads only the common tariffs, those with emid 0 and eid 0.
     */
    public List<ContractTariff> list( int contractId, LocalDate date ) throws BGException
    {
        return list( contractId, date, 0, 0 );
    }

    /**
     * Returns the contract's tariffs active on date, ordered by date1. A non-negative emid selects
     * rows with that emid and eid, and emid 0 with eid 0 gives the common rows. A negative emid
     * also falls back to the common rows. A null date makes the first "? IS NULL" true, so every
     * period matches. In the other cases a NULL date1 or date2 counts as open on that side.
     */
    public List<ContractTariff> list( int contractId, LocalDate date, int emid, int eid ) throws BGException
    {
        List<ContractTariff> result = new ArrayList<>();
        //@formatter:off
		String query
				= "SELECT * FROM " +tableName+ " WHERE cid=? AND " +
				(emid >= 0 ? "emid=" + emid + " AND eid=" + eid : "emid=0 AND eid=0") +
				" AND ( ? IS NULL OR (( date1 IS NULL OR date1<=? ) AND ( date2 IS NULL OR date2>=? )) ) ORDER BY date1";
		//@formatter:on
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            // The same date fills all three date placeholders: the null test, the start bound and
            // the end bound.
            java.sql.Date sqlDate = TimeUtils.convertLocalDateToSqlDate( date );
            ps.setInt( 1, contractId );
            ps.setDate( 2, sqlDate );
            ps.setDate( 3, sqlDate );
            ps.setDate( 4, sqlDate );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    result.add( getFromRS( rs ) );
                }
            }
        }
        catch( Exception ex )
        {
            // Any failure, SQL errors included, is wrapped in BGException.
            throw new BGException( ex );
        }
        return result;
    }

    public ContractTariff getFirst( int contractId, LocalDate date ) throws BGException
    {
        // Because list orders by date1, this is the common tariff with the earliest start among
        // those active on date, or null when none is active.
        List<ContractTariff> list = list( contractId, date );
        return list.size() > 0 ? list.get( 0 ) : null;
    }

    @Override
    public int delete( int id ) throws BGException
    {
        // Setting values point to the tariff through contract_tariff_id, so they are removed
        // first. AbstractIdDao then deletes the tariff row itself.
        String query = "DELETE FROM contract_tariff_vars WHERE contract_tariff_id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, id );
            ps.executeUpdate();
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
        return super.delete( id );
    }

    /**
     * Returns true when the contract already has a row of the same tariff plan whose period
     * overlaps date1..date2. Two periods overlap when each starts no later than the other ends,
     * and a null on either side counts as unbounded. An existing row from day 5 to day 20 and a
     * request from day 18 with no end overlap, because 5 is not after the open end and 18 is not
     * after 20. On a database error the stack trace is printed and false is returned.
     */
    public boolean checkDoubleTariffForContract( int contractId, int tpid, LocalDate date1, LocalDate date2 )
    {
        //@formatter:off
		String query
				= "SELECT * FROM " + tableName + " WHERE cid=? AND tpid=?" +
				" AND (date1 IS NULL OR ? IS NULL OR date1<=?)" +
				" AND (date2 IS NULL OR ? IS NULL OR ?<=date2)";
		//@formatter:on
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            int index = 1;
            ps.setInt( index++, contractId );
            ps.setInt( index++, tpid );
            // The request's end date bounds the stored start, and the request's start date bounds
            // the stored end. Each is placed twice, once for the null test and once for the
            // comparison.
            ps.setDate( index++, TimeUtils.convertLocalDateToSqlDate( date2 ) );
            ps.setDate( index++, TimeUtils.convertLocalDateToSqlDate( date2 ) );
            ps.setDate( index++, TimeUtils.convertLocalDateToSqlDate( date1 ) );
            ps.setDate( index++, TimeUtils.convertLocalDateToSqlDate( date1 ) );
            try( ResultSet rs = ps.executeQuery() )
            {
                return rs.next();
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Получение перечня настройки тарифа договора.
     *
     * @param contractTariffId ИД тарифа договора.
     * @return перечень настроек.
     * @throws BGException
     */
    public List<ContractTariffVar> getContractTariffVars( int contractTariffId ) throws BGException
    {
        // The contract tariff supplies the tariff plan whose settings are listed. When no contract
        // tariff is found, the query has no join, no filter and no parameters, so every
        // tariff_vars row is read and value stays unset.
        ContractTariff contractTariff = get( contractTariffId );
        boolean addContractTariffVar = contractTariff != null;
        List<ContractTariffVar> list = new ArrayList<>();
        // The LEFT JOIN keeps settings that have no contract value yet. The tariff_id list adds
        // the settings with tariff_id 0 to those of this plan.
        String query = "SELECT * FROM tariff_vars AS tv"
            + (addContractTariffVar ? " LEFT JOIN  contract_tariff_vars AS ctv ON ctv.tariff_var_id=tv.id AND ctv.contract_tariff_id=?"
            + " WHERE tv.tariff_id IN ( ?, 0 )"
            : "");
        try( PreparedStatement psSelect = con.prepareStatement( query ) )
        {
            if( addContractTariffVar )
            {
                psSelect.setInt( 1, contractTariffId );
                psSelect.setInt( 2, contractTariff.getTariffPlanId() );
            }
            try( ResultSet rs = psSelect.executeQuery() )
            {
                while( rs.next() )
                {
                    int topId = rs.getInt( "top_id" );
                    String defaultValue = rs.getString( "default_value" );
                    String parentDefaultvalue = rs.getString( "parent_default_value" );

                    ContractTariffVar contractTariffVar = new ContractTariffVar();
                    contractTariffVar.setId( rs.getInt( "id" ) );
                    contractTariffVar.setTariffPlanId( rs.getInt( "tariff_id" ) );
                    contractTariffVar.setType( TariffVarType.getTariffVarTypeByCode( rs.getString( "type" ) ) );
                    contractTariffVar.setModuleId( rs.getInt( "module_id" ) );
                    contractTariffVar.setTitle( rs.getString( "title" ) );
                    // A setting with a positive top_id and an empty own default takes the parent's
                    // default. For example, top_id 3 with default '' and parent default '10'
                    // yields '10'.
                    contractTariffVar.setDefaultValue( topId > 0 && defaultValue.isEmpty() ? parentDefaultvalue
                        : defaultValue );
                    contractTariffVar.setContractTarifffId( contractTariffId );
                    if( addContractTariffVar )
                    {
                        contractTariffVar.setValue( rs.getString( "value" ) );
                    }
                    list.add( contractTariffVar );
                }
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
        return list;
    }

    /**
     * Получение настройки тарифа договора.
     *
     * @param contractTariffId ИД тарифа договора.
     * @param tariffVarId ИД настройки.
     * @return параметр настройки договора
     * @throws BGException
     */
    public ContractTariffVar getContractTariffVar( int contractTariffId, int tariffVarId ) throws BGException
    {
        // Returns null when the contract tariff does not exist or when the setting id matches no
        // row. Otherwise value is null while the contract has no stored value for the setting,
        // because of the LEFT JOIN.
        ContractTariffVar contractTariffVar = null;
        ContractTariff contractTariff = get( contractTariffId );
        if( contractTariff != null )
        {
            String query = "SELECT * FROM tariff_vars AS tv"
                + " LEFT JOIN  contract_tariff_vars AS ctv ON ctv.tariff_var_id=tv.id AND ctv.contract_tariff_id=?"
                + " WHERE tv.id=?";
            try( PreparedStatement psSelect = con.prepareStatement( query ) )
            {
                psSelect.setInt( 1, contractTariffId );
                psSelect.setInt( 2, tariffVarId );
                try( ResultSet rs = psSelect.executeQuery() )
                {
                    // When several rows come back, the returned object holds the values of the
                    // last one.
                    while( rs.next() )
                    {
                        contractTariffVar = new ContractTariffVar();
                        contractTariffVar.setId( rs.getInt( "id" ) );
                        contractTariffVar.setTariffPlanId( rs.getInt( "tariff_id" ) );
                        contractTariffVar.setType( TariffVarType.getTariffVarTypeByCode( rs.getString( "type" ) ) );
                        contractTariffVar.setModuleId( rs.getInt( "module_id" ) );
                        contractTariffVar.setTitle( rs.getString( "title" ) );
                        // Unlike getContractTariffVars, this method does not consult the parent
                        // default, so an empty default stays empty.
                        contractTariffVar.setDefaultValue( rs.getString( "default_value" ) );
                        contractTariffVar.setValue( rs.getString( "value" ) );
                        contractTariffVar.setContractTarifffId( contractTariffId );
                    }
                }
            }
            catch( SQLException ex )
            {
                throw new BGException( ex );
            }
        }
        return contractTariffVar;
    }

    /**
     * Сохранение параметра настройки для тарифа договора
     * @param contractTariffVar параметр настройки и его значение
     * @throws BGException
     */
    public void updateContractTariffVar( ContractTariffVar contractTariffVar ) throws BGException
    {
        Objects.requireNonNull( contractTariffVar );
        try( PreparedStatement psUpdate = con.prepareStatement(
            "UPDATE contract_tariff_vars SET value=? WHERE tariff_var_id=? AND contract_tariff_id=?" );
            PreparedStatement psInsert = con.prepareStatement(
                "INSERT INTO contract_tariff_vars SET tariff_var_id=?, contract_tariff_id=?, value=?" ) )
        {
            psUpdate.setString( 1, contractTariffVar.getValue() );
            // The setting's id is the tariff_vars id, stored here as tariff_var_id.
            psUpdate.setInt( 2, contractTariffVar.getId() );
            psUpdate.setInt( 3, contractTariffVar.getContractTarifffId() );
            // Tries the update first. Zero affected rows means no value is stored yet for this
            // setting and contract tariff, so a row is inserted with the same value.
            if( psUpdate.executeUpdate() == 0 )
            {
                psInsert.setInt( 1, contractTariffVar.getId() );
                psInsert.setInt( 2, contractTariffVar.getContractTarifffId() );
                psInsert.setString( 3, contractTariffVar.getValue() );
                psInsert.executeUpdate();
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Удаление параметра настройки для тарифа договора
     * @param contractTariffVar параметр настройки и его значение
     * @throws BGException
     */
    public void deleteContractTariffVar( ContractTariffVar contractTariffVar  ) throws BGException
    {
        Objects.requireNonNull( contractTariffVar );
        try( PreparedStatement psDelete = con.prepareStatement( "DELETE FROM contract_tariff_vars WHERE "
            + "tariff_var_id=? AND contract_tariff_id=?" ) )
        {
            psDelete.setInt( 1, contractTariffVar.getId() );
            psDelete.setInt( 2, contractTariffVar.getContractTarifffId() );
            psDelete.executeUpdate();
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Removes every tariff of a contract together with its setting values. Unlike the other
     * methods, this one passes SQL errors on as SQLException.
     */
    public void deleteContractTariffs( int contractId ) throws SQLException
    {
        // The values go first, because the join needs the contract_tariff rows to find which
        // values belong to this contract.
        String query = "DELETE tv FROM contract_tariff_vars tv JOIN " + tableName + " ct ON ct.id=tv.contract_tariff_id"
            + " WHERE ct.cid=?";
        try( PreparedStatement psDelete = con.prepareStatement( query ) )
        {
            psDelete.setInt( 1, contractId );
            psDelete.executeUpdate();
        }

        query = "DELETE FROM " + tableName + " WHERE cid=?";
        try( PreparedStatement psDelete = con.prepareStatement( query ) )
        {
            psDelete.setInt( 1, contractId );
            psDelete.executeUpdate();
        }
    }
}
