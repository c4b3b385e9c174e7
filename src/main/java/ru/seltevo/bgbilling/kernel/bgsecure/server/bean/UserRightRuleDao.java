/*
 * Reads and saves user right rules stored in user_right_rule. getUserRightRules passes a group_id
 * condition and the title column to the inherited list helper, which builds each rule through
 * getFromRS. Saving goes through updateImpl, which treats an id below 1 as a new rule and reuses
 * an identical stored rule rather than adding another. Otherwise it inserts a new row, or updates
 * the row by id.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RightType;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class UserRightRuleDao
    extends AbstractIdDao<UserRightRule>
{
    public UserRightRuleDao( Connection con )
    {
        super( con, 0, "user_right_rule" );
    }

    public List<UserRightRule> getUserRightRules( int rightGroupId )
        throws BGException
    {
        return list( "group_id=?", "title", rightGroupId );
    }

    @Override
    protected UserRightRule getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        // The stored type byte is turned back into a RightType by its code, the reverse of the
        // getCode value written when saving.
        return UserRightRule.builder()
            .setId( rs.getInt( "id" ) )
            .setRightGroupId( rs.getInt( "group_id" ) )
            .setTitle( rs.getString( "title" ) )
            .setModuleId( rs.getInt( "module_id" ) )
            .setRightType( RightType.getRightTypeByCode( rs.getByte( "type" ) ) )
            .setActive( rs.getBoolean( "active" ) )
            .setRule( rs.getString( "rule" ) )
            .build();
    }

    @Override
    public void update(UserRightRule userRightRule) throws BGException
    {
        super.update( userRightRule );
    }

    /**
     * For a new rule, a row with the same group, module, title, type and rule is looked up first.
     * If one exists, its id is copied onto the object and nothing is written, so the active flag
     * passed in is not stored. When several rows match, the id of the last row read is kept.
     */
    @Override
    protected void updateImpl(UserRightRule userRightRule)
        throws BGException, SQLException
    {
        boolean insert = userRightRule.getId() < 1;

        if( insert )
        {
            String sql = "SELECT id FROM " + tableName
                + " WHERE group_id=? AND module_id=? AND title=? AND type=? AND rule=?";

            try (PreparedStatement psSelect = con.prepareStatement( sql ))
            {
                int index = 1;
                psSelect.setInt( index++, userRightRule.getRightGroupId() );
                psSelect.setInt( index++, userRightRule.getModuleId() );
                psSelect.setString( index++, userRightRule.getTitle() );
                psSelect.setByte( index++, userRightRule.getRightType().getCode() );
                psSelect.setString( index++, userRightRule.getRule() );
                ResultSet rs = psSelect.executeQuery();

                while( rs.next() )
                    userRightRule.setId( rs.getInt(1) );

                rs.close();
            }

            if( userRightRule.getId() > 0 )
                return;
        }

        // Example: a new rule gives INSERT ... SET with six parameters, while an existing rule
        // with id 5 gives UPDATE ... WHERE id=? with 5 bound as parameter 7.
        String sql = ( insert ? "INSERT INTO " : "UPDATE " ) + tableName
            + " SET group_id=?, module_id=?, title=?, type=?, rule=?, active=?" + ( insert ? "" : " WHERE id=?" );

        try (PreparedStatement ps = con.prepareStatement( sql, Statement.RETURN_GENERATED_KEYS ))
        {
            int index = 1;
            ps.setInt( index++, userRightRule.getRightGroupId() );
            ps.setInt( index++, userRightRule.getModuleId() );
            ps.setString( index++, userRightRule.getTitle() );
            ps.setByte( index++, userRightRule.getRightType().getCode() );
            ps.setString( index++, userRightRule.getRule() );
            ps.setBoolean( index++, userRightRule.isActive() );

            if( !insert )
                ps.setInt( index++, userRightRule.getId() );

            ps.executeUpdate();

            // The new id is read on the same connection right after the insert, before anything
            // else runs on con, and is written back onto the passed object.
            if( insert )
                userRightRule.setId( ServerUtils.lastInsertId( con ) );
        }
        catch (Exception e)
        {
            throw new BGException( e );
        }
    }
}
