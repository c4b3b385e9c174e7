/*
 * Reads and writes contract_tree_link rows, each a personal tariff plan tied to a contract by cid.
 * A row has an optional validity range date1–date2, a display position pos, and a tariff tree id.
 * Every query uses the one Connection given to the constructor, and rows become PersonalTariff
 * objects through getFromRs. The read methods print exceptions and return what they collected, an
 * empty or partial list or null. Update and delete rethrow as RuntimeException. A new plan gets a
 * fresh tariff tree from TariffTreeBuilder before its row is inserted.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import seltevo.billing.server.tariff.TariffTreeBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class PersonalTariffManager {
    private static final String TABLE_NAME = "contract_tree_link";

    private Connection con;

    public PersonalTariffManager( Connection con ) {
        this.con = con;
    }

    /**
     * Возвращает список индивидуальных тарифных планов
     *
     * @param contractId - id договора
     * @return лист тарифных планов
     */
    public List<PersonalTariff> getPersonalTariffList( int contractId ) {
        // Results are ordered by pos, then by date1, so plans at the same position appear in
        // start-date order.
        List<PersonalTariff> result = new ArrayList<PersonalTariff>();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE cid=? ORDER BY pos, date1";

        try (PreparedStatement ps = con.prepareStatement( query )) {
            ps.setInt( 1, contractId );

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add( getFromRs( rs ) );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * возвращает список тарифных планов, действующих на определенную дату
     */
    public List<PersonalTariff> getPersonalTariffList( int cid, Date time ) {
        List<PersonalTariff> result = new ArrayList<PersonalTariff>();

        try {
            // A NULL date1 or date2 counts as open-ended. A plan is included when time falls
            // within [date1, date2], both ends inclusive.
            String query = "SELECT * FROM " + TABLE_NAME
                    + " WHERE cid=?  AND (date1 IS NULL OR date1<=?)  AND (date2 IS NULL OR date2>=?) ORDER BY pos, date1";
            PreparedStatement ps = con.prepareStatement( query );

            ps.setInt( 1, cid );
            ps.setDate( 2, TimeUtils.convertDateToSqlDate( time ) );
            ps.setDate( 3, TimeUtils.convertDateToSqlDate( time ) );

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                result.add( getFromRs( rs ) );
            }

            rs.close();
            ps.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * возвращает список тарифных планов, действующих на период
     */
    public List<PersonalTariff> getPersonalTariffList( int cid, Date date1, Date date2 ) {
        List<PersonalTariff> result = new ArrayList<PersonalTariff>();

        try {
            String query = "SELECT * FROM " + TABLE_NAME
                    + " WHERE cid=?  AND (date1 IS NULL OR date1<=?)  AND (date2 IS NULL OR date2>=?) ORDER BY pos, date1";

            PreparedStatement ps = con.prepareStatement( query );

            ps.setInt( 1, cid );
            // Overlap test: the period end is compared with the plan start, and the period start
            // with the plan end. For a period Mar 1–Mar 31, a plan Feb 15–Mar 5 qualifies because
            // Feb 15 <= Mar 31 and Mar 5 >= Mar 1.
            ps.setDate( 2, TimeUtils.convertDateToSqlDate( date2 ) );
            ps.setDate( 3, TimeUtils.convertDateToSqlDate( date1 ) );

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                result.add( getFromRs( rs ) );
            }

            rs.close();
            ps.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Обновляет, или добавляет новый индивидуальный тарифный план
     *
     * @param tariff - модель тарифного плана
     */
    public void updatePersonalTariff( PersonalTariff tariff ) {
        try {
            String query = null;
            PreparedStatement ps = null;

            // An id of zero or below marks a plan not yet stored, so it is inserted rather than
            // updated.
            if (tariff.getId() <= 0) {
                // The tree is created first so that its id can be written into tree_id of the new
                // row.
                tariff.setTreeId( new TariffTreeBuilder( con ).createTree() );

                query = "INSERT INTO " + TABLE_NAME
                        + " SET date1=?, date2=?, title=?, pos=?, title_web=?, config=?,cid=?, tree_id=?";
                ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
                // Placeholders 1–6 are shared by both statements and bound below. Only the tail
                // differs: the insert takes cid and tree_id at 7–8, the update takes the row id at
                // 7.
                ps.setInt( 7, tariff.getContractId() );
                ps.setInt( 8, tariff.getTreeId() );
            } else {
                query = "UPDATE " + TABLE_NAME + " SET date1=?, date2=?, title=?, pos=?,title_web=?, config=? WHERE id=?";
                ps = con.prepareStatement( query );
                ps.setInt( 7, tariff.getId() );
            }

            ps.setDate( 1, TimeUtils.convertCalendarToSqlDate( tariff.getDate1() ) );
            ps.setDate( 2, TimeUtils.convertCalendarToSqlDate( tariff.getDate2() ) );
            ps.setString( 3, tariff.getTitle() );
            ps.setInt( 4, tariff.getPos() );
            // title_web is stored as NULL when the web title should follow the main title.
            // getFromRs reverses this.
            ps.setString( 5, tariff.isUseTitleInWeb() ? null : tariff.getTitleWeb() );
            ps.setString( 6, tariff.getConfig() );
            ps.executeUpdate();
            if (tariff.getId() <= 0) {
                // The generated key is copied back into the passed object, so the caller's tariff
                // holds its new id afterwards.
                tariff.setId( ServerUtils.lastInsertId( ps ) );
            }
            ps.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException( e );
        }
    }

    /**
     * удаляет индивидуальный тарифный план
     *
     * @param id - id индивидуального тарифного плана
     */
    public void deletePersonalTariff( int id ) {
        try {
            String query = "DELETE FROM " + TABLE_NAME + " WHERE id=?";
            PreparedStatement ps = con.prepareStatement( query );
            ps.setInt( 1, id );
            ps.executeUpdate();
            ps.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException( e );
        }
    }

    /**
     * возвращает объект индивидуального тарифного плана
     */
    public PersonalTariff getPersonalTariff( int id ) {
        PersonalTariff result = null;

        try {
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE id=?";
            PreparedStatement ps = con.prepareStatement( query );

            ps.setInt( 1, id );
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                result = getFromRs( rs );
            }
            rs.close();
            ps.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Возвращает выборку из базы в виде обьекта {@link PersonalTariff}
     */
    private PersonalTariff getFromRs( ResultSet rs ) throws SQLException {
        PersonalTariff result = new PersonalTariff();

        result.setId( rs.getInt( "id" ) );
        result.setTitle( rs.getString( "title" ) );
        result.setDate1( TimeUtils.convertDateToCalendar( rs.getDate( "date1" ) ) );
        result.setDate2( TimeUtils.convertDateToCalendar( rs.getDate( "date2" ) ) );
        result.setTreeId( rs.getInt( "tree_id" ) );
        result.setPos( rs.getInt( "pos" ) );

        String titleWeb = rs.getString( "title_web" );

        // A NULL title_web sets useTitleInWeb and fills titleWeb with the main title. Saving the
        // object again therefore writes NULL once more.
        result.setUseTitleInWeb( titleWeb == null );
        result.setTitleWeb( titleWeb == null ? result.getTitle() : titleWeb );
        result.setConfig( rs.getString( "config" ) );

        return result;
    }

    /**
     * Returns the tariff_plan ids whose tree is the parent tree (per module_tariff_tree) of the
     * trees of this contract's personal plans. A HashSet removes duplicates.
     */
    public Set<Integer> getParentTreeTariffIds( int contractId, Date date ) {
        Set<Integer> result = new HashSet<>();
        try {
            PreparedStatement ps = con.prepareStatement( "SELECT tariff_plan.id FROM " + TABLE_NAME
                    + " LEFT JOIN module_tariff_tree ON module_tariff_tree.tree_id=" + TABLE_NAME + ".tree_id"
                    + " LEFT JOIN tariff_plan ON tariff_plan.tree_id=module_tariff_tree.parent_tree"
                    + " WHERE " + TABLE_NAME + ".cid=? AND tariff_plan.id IS NOT NULL"
                    + " AND (? IS NULL OR (( date1 IS NULL OR date1<=? ) AND ( date2 IS NULL OR date2>=? )))" );

            // The same value is bound to all three date placeholders. When it is SQL NULL, the "?
            // IS NULL" branch makes the date condition true, and plans of every period are
            // returned.
            java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate( date );
            ps.setInt( 1, contractId );
            ps.setDate( 2, sqlDate );
            ps.setDate( 3, sqlDate );
            ps.setDate( 4, sqlDate );

            ResultSet rs = ps.executeQuery();
            // The LEFT JOINs combined with "tariff_plan.id IS NOT NULL" drop links whose tree has
            // no parent plan.
            while (rs.next()) {
                result.add( rs.getInt( 1 ) );
            }
            rs.close();
            ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
