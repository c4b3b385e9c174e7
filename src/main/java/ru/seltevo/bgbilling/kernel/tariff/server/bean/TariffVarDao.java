/*
 * Stores tariff variables and keeps their copies in descendant tariff plans consistent. Saving a
 * new variable creates a copy in each child plan, and recursively in their children, with every
 * copy pointing to its parent through up_id and to the root through top_id. Saving an existing
 * variable pushes the root's title to all copies and pushes the effective default value down the
 * chain of copies that have no default of their own. Deleting a root removes it together with all
 * its copies.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

public class TariffVarDao
    extends AbstractIdDao<TariffVar>
{
    public TariffVarDao( Connection con )
    {
        super( con, 0, "tariff_vars" );
    }

    /**
     * When tariffVarType is null, variables of every type in the given tariffs are returned.
     * Otherwise an extra `type` condition is added and bound to the type's code.
     */
    public List<TariffVar> list( TariffVarType tariffVarType, List<Integer> tariffIds )
        throws BGException
    {
        String where = "tariff_id IN (" + Utils.toString( tariffIds ) + ")";
        if( tariffVarType != null ) {
            return list( where + " AND `type`=?", "id", tariffVarType.getCode() );
        }
        return list( where, "id" );
    }

    @Override
    public void update( TariffVar tariffVar )
        throws BGException
    {
        // The id returned by updateTariffVar is dropped here, but the copy and propagation steps
        // still run.
        updateTariffVar( tariffVar );
    }

    public int updateTariffVar( TariffVar tariffVar )
        throws BGException
    {
        // This is checked before the save. The copies made afterwards use tariffVar.getId() as
        // their up_id, so the save must leave the new id on the object.
        boolean update = tariffVar.getId() > 0;

        ormUpdateImpl( tariffVar );

        if( update ) {
            updateChildTariffVarTitle( tariffVar );
            updateTariffDefaultValue( tariffVar );
        } else {
            copyTariffVar( tariffVar );
        }

        return tariffVar.getId();
    }

    /**
     * Only a root variable (upId 0) renames anything. Every copy carries the root id as top_id, so
     * one UPDATE gives all copies the root's title, at any depth.
     */
    private void updateChildTariffVarTitle( TariffVar tariffVar )
        throws BGException
    {
        if( tariffVar.getUpId() == 0 ) {

            final String queryUpdate = "UPDATE `tariff_vars` SET `title`=? WHERE `top_id`=?";

            try( PreparedStatement psUpdate = con.prepareStatement( queryUpdate ) ) {
                psUpdate.setString( 1, tariffVar.getTitle() );
                psUpdate.setInt( 2, tariffVar.getId() );

                psUpdate.executeUpdate();
            }
            catch( Exception ex ) {
                throw new BGException( ex );
            }
        }
    }

    /**
     * Finds each tariff plan whose tree is a child tree of this variable's plan and saves a copy
     * there. For a module variable, only child trees linked for that module are used. For a global
     * variable, DISTINCT stops one child plan from getting two copies when several tree links lead
     * to it.
     */
    private void copyTariffVar( TariffVar tariffVar )
        throws BGException
    {
        List<TariffVar> tariffVars = new ArrayList<>();

// переменная модуля копируется только в дочерние тарифы этого модуля, глобальная - во все дочерние тарифы
        final boolean moduleTariffVar = tariffVar.getModuleId() > 0;

        final String querySelect = "SELECT " + ( ( moduleTariffVar ) ? "tp2.id" : "DISTINCT(tp2.id)" ) +
                        " AS tariff_plan_id FROM tariff_plan tp LEFT JOIN module_tariff_tree mtt ON tp.tree_id=mtt.parent_tree LEFT JOIN tariff_plan tp2 ON tp2.tree_id=mtt.tree_id WHERE tp.id=?"
                        + ( ( moduleTariffVar ) ? " AND mtt.mid=?" : "" );

        try( PreparedStatement psSelect = con.prepareStatement( querySelect ) ) {

            psSelect.setInt( 1, tariffVar.getTariffPlanId() );
            if( moduleTariffVar ) {
                psSelect.setInt( 2, tariffVar.getModuleId() );
            }

            try( ResultSet rs = psSelect.executeQuery() ) {
                while( rs.next() ) {

                    int tariffPlanId = rs.getInt( 1 );

                    // A LEFT JOIN with no matching child tree yields SQL NULL, and getInt reads
                    // that as 0, so such rows make no copy.
                    if( tariffPlanId == 0 ) {
                        continue;
                    }

                    TariffVar copyTariffVar = tariffVar.copyTariffVar();

                    copyTariffVar.setId( 0 );
                    copyTariffVar.setUpId( tariffVar.getId() );
                    // top_id always points at the root. A root with id 10 gives its copy up_id 10
                    // and top_id 10, and that copy's own copy gets up_id equal to the copy's id
                    // and still top_id 10.
                    copyTariffVar.setTopId( tariffVar.getTopId() > 0 ? tariffVar.getTopId() : tariffVar.getId() );
                    copyTariffVar.setTariffPlanId( tariffPlanId );

                    // A copy starts with no default of its own and shows the parent's default as
                    // its inherited value.
                    copyTariffVar.setDefaultValue( "" );
                    copyTariffVar.setParentDefaultValue( tariffVar.getDefaultValue() );

                    ormUpdateImpl( copyTariffVar );

                    tariffVars.add( copyTariffVar );
                }
            }

        }
        catch( Exception ex ) {
            throw new BGException( ex );
        }

        // Recursion runs only after the result set and statement are closed, so each level's query
        // has finished before the next level opens its own. Each copy then spreads to its own
        // child plans.
        for( TariffVar childTariffVar : tariffVars ) {
            copyTariffVar( childTariffVar );
        }
    }

    /**
     * Sets each direct child's parent_default_value to this variable's own default, or to its
     * inherited value when its own default is empty. For example, a parent with default "" and
     * parent default "5" hands "5" down.
     */
    private void updateTariffDefaultValue( TariffVar tariffVar )
        throws BGException
    {
        List<TariffVar> tariffVars = new ArrayList<>();

        final String querySelect = "SELECT * FROM `tariff_vars` WHERE `up_id`=?";
        final String queryUpdate = "UPDATE `tariff_vars` SET `parent_default_value`=? WHERE id=?";

        try( PreparedStatement psSelect = con.prepareStatement( querySelect );
             PreparedStatement psUpdate = con.prepareStatement( queryUpdate ) ) {

            psSelect.setInt( 1, tariffVar.getId() );

            try( ResultSet rs = psSelect.executeQuery() ) {
                while( rs.next() ) {

                    TariffVar childTariffVar = getFromRS( rs );

                    // The new value is also set on the in-memory child, because the recursive call
                    // reads it from there when that child has no default.
                    childTariffVar.setParentDefaultValue(
                                    ( tariffVar.getDefaultValue().isEmpty() ) ? tariffVar.getParentDefaultValue() : tariffVar.getDefaultValue() );

                    psUpdate.setString( 1, childTariffVar.getParentDefaultValue() );
                    psUpdate.setInt( 2, childTariffVar.getId() );

                    psUpdate.executeUpdate();

                    // Only children without their own default recurse. A child with its own
                    // default passes that default on, and that value has not changed.
                    if( childTariffVar.getDefaultValue().isEmpty() ) {
                        tariffVars.add( childTariffVar );
                    }
                }
            }

        }
        catch( Exception ex ) {
            throw new BGException( ex );
        }

        for( TariffVar childTariffVar : tariffVars ) {
            updateTariffDefaultValue( childTariffVar );
        }
    }

    @Override
    protected TariffVar getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        return ormFromResultSet( rs, TariffVar.class );
    }

    @Override
    protected void updateImpl( TariffVar tariffVar )
        throws BGException, SQLException
    {
        ormUpdateImpl( tariffVar );
    }

    @Override
    protected int deleteImpl( int id )
        throws BGException, SQLException
    {
        // Deleting a root removes it and every row with it as top_id. For a copy's id, neither
        // condition matches rows written by copyTariffVar, since their top_id is always the root's
        // id.
        return delete( "(id=? AND top_id=0) OR top_id=?", id, id );
    }
}
