/*
 * Reads and writes module configuration rows in the module_config table, and getFromRS maps each
 * row to a ConfigData. Lookups filter on the module id column mid. Saving inserts or updates
 * depending on the id. setActiveModuleConfig sets the active flag of every row of one module in a
 * single statement, so only the row with the chosen id stays active.
 */
package ru.seltevo.bgbilling.kernel.config.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ConfigDAO
	extends AbstractIdDao<ConfigData>
{
	public ConfigDAO( Connection con )
	{
		// Binds the DAO to the given connection and to the module_config table that every query
		// here uses.
		super( con, 0, "module_config" );
	}

	/**
     * Возвращает список конфигураций указанного модуля
     */
    public List<ConfigData> list( int moduleId )
        throws BGException
    {
        // Loads full rows, configuration text included.
        return list( moduleId, true );
    }

    /**
     * Возвращает активную конфигурацию указанного модуля.
     *
     * @param  moduleId  id модуля
     * @return  конфигурация модуля
     */
    public ConfigData getActiveConfig( int moduleId )
        throws BGException
    {
        // Takes the row of this module whose active flag is set; the module id fills the single
        // placeholder.
        return get( "active=true AND mid=?", moduleId );
    }

    /**
     * Возвращает список конфигураций указанного модуля
     * @param withConfig признак, загружать или нет содержимое конфигурации
     * @return список конфигураций
     */
    public List<ConfigData> list( int moduleId, boolean withConfig )
        throws BGException
    {
        // Rows are filtered by module id through the base class, so the configuration text is read
        // from the database either way.
        List<ConfigData> list = super.list( "mid=?", "title", moduleId );

        if( !withConfig ) {
        	// The text is blanked afterwards with an empty string rather than null, so callers
        	// reading config from a listed item get an empty string when withConfig is false.
        	list.forEach( (ConfigData configData) -> {configData.setConfig( "" );});
        }

        return list;
    }

	@Override
	protected ConfigData getFromRS(ResultSet rs) throws SQLException, BGException
	{
		return ConfigData.builder()
				.setId( rs.getInt("id") )
				.setModuleId( rs.getInt("mid") )
				.setTitle( rs.getString("title") )
				.setConfig( rs.getString("config") )
				.setUserId( rs.getInt("uid") )
				.setActive( rs.getBoolean("active") )
				.setLastEdited( rs.getTimestamp("dt") )
				.build();
	}

	@Override
	protected void updateImpl(ConfigData configData) throws BGException, SQLException
	{
		if( configData != null ) {
			// An id of zero or less means a new row: id 0 gives INSERT INTO module_config SET
			// mid=?, ... with no WHERE, while id 12 gives UPDATE ... SET ... WHERE id=?.
			final String query = (configData.getId() <= 0 ? "INSERT INTO " /* create */ : "UPDATE ") + tableName
                    + " SET mid=?, dt=?, title=?, uid=?, config=?, active=?"
                    + (configData.getId() > 0 ? " WHERE id=?" : "");
			try (PreparedStatement ps = con.prepareStatement(query, PreparedStatement.RETURN_GENERATED_KEYS)) {
				if ( configData.getId() > 0 ) {
					// Placeholder 7 exists only in the UPDATE form, so it is bound only then.
					ps.setInt(7, configData.getId());
				}
				ps.setInt( 1, configData.getModuleId() );
				ps.setTimestamp( 2, TimeUtils.convertDateToTimestamp( configData.getLastEdited() ) );
				ps.setString( 3, configData.getTitle() );
				ps.setInt( 4, configData.getUserId() );
				ps.setString( 5, configData.getConfig() );
				ps.setBoolean( 6, configData.isActive() );
				ps.executeUpdate();
				if ( configData.getId() <= 0 ) {
					// The new id is written back into the passed object, so the caller can read it
					// after update returns.
					configData.setId( ServerUtils.lastInsertId( con ) );
				}
			}
		}
	}

    /**
     * Устанавливает конфигурацию модуля как активную.
     *
     * @param  moduleId  id модуля
     * @param  configId  id конфигурации
     * @throws BGException
     */
    public void setActiveModuleConfig(int moduleId, int configId)
        throws BGException
    {
        // active=(id=?) is evaluated per row: for module 5 with configs 10 and 11 and configId 11,
        // row 11 becomes true and row 10 false, while a configId not belonging to the module
        // leaves all its rows inactive.
        final String query = "UPDATE " + tableName + " SET active=(id=?) WHERE mid=?";

        try {
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, configId);
                ps.setInt(2, moduleId);
                ps.executeUpdate();
            }
        } catch(SQLException ex) {
            // SQL failures reach callers as BGException.
            throw new BGException(ex);
        }
    }

}
