/*
 * Reads and writes rows of the mail_config table, one row per component id, module id and key,
 * mapping their columns to MailConfig. Listing and keyed lookup go through inherited AbstractDao
 * methods with getFromRS as the row mapper. Saving goes through updateImpl, which updates the row
 * for that triple and inserts a new row when the update changed none.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.common.dao.AbstractDao;

/**
 * Доступ к таблице конфигураций.
 */
public class MailConfigDao extends AbstractDao<MailConfig>
{
    public MailConfigDao(Connection con)
    {
        super(con, 0, "mail_config");
    }
    
    public List<MailConfig> list() throws BGException
    {  
        return list( null, null );
    }
    
    public MailConfig get(String componentId, int moduleId, String key) throws BGException
    {
    	// The three columns form the same triple that MailConfigCache joins into its map key.
    	return super.get("`component_id`=? AND `module_id`=? AND `key`=?", componentId, moduleId, key);
    }

    @Override
    protected MailConfig getFromRS(ResultSet rs) throws SQLException, BGException
    {
        MailConfig mailConfig = new MailConfig();
        mailConfig.setComponentId(rs.getString("component_id"));
        mailConfig.setModuleId(rs.getInt("module_id"));
        mailConfig.setKey(rs.getString("key"));
        
        // Enum.valueOf throws IllegalArgumentException for an unknown mode name and
        // NullPointerException for a null column.
        mailConfig.setSubjectMode(MailConfig.SubjectMode.valueOf(rs.getString("subject_mode")));
        mailConfig.setSubjectCustom(rs.getString("subject_custom"));
        
        mailConfig.setPatternMode(MailConfig.PatternMode.valueOf(rs.getString("pattern_mode")));
        mailConfig.setPatternCustom(rs.getString("pattern_custom"));
        
        mailConfig.setHandlerMode(MailConfig.HandlerMode.valueOf(rs.getString("handler_mode")));
        mailConfig.setHandlerCustom(rs.getString("handler_custom"));
        
        mailConfig.setHandlerParams(rs.getString("handler_params"));
        
        return mailConfig;
    }
    
    @Override
    protected void updateImpl( MailConfig mailConfig ) throws BGException, SQLException
    {
    	// All three mode fields must also be non-null, since name() is called on each.
    	Objects.requireNonNull( mailConfig );
    	
    	boolean update = false;

    	// Shared by update and insert so the seven value columns keep the same order in both
    	// statements.
    	String querySet = "subject_mode=?, subject_custom=?, pattern_mode=?, pattern_custom=?, handler_mode=?, handler_custom=?, handler_params=?";
    	String query = "UPDATE "+tableName+" SET "+querySet+" WHERE `component_id`=? AND `module_id`=? AND `key`=?";
    	try(PreparedStatement psUpdate = con.prepareStatement(query))
    	{
    		int index = 1;

    		psUpdate.setString(index++, mailConfig.getSubjectMode().name());
    		psUpdate.setString(index++, mailConfig.getSubjectCustom());
    		
    		psUpdate.setString(index++, mailConfig.getPatternMode().name());
    		psUpdate.setString(index++, mailConfig.getPatternCustom());
    		
    		psUpdate.setString(index++, mailConfig.getHandlerMode().name());
    		psUpdate.setString(index++, mailConfig.getHandlerCustom());
    		
    		psUpdate.setString(index++, mailConfig.getHandlerParams());
    		// The key triple comes after the seven values here, filling parameters 8 to 10.
    		psUpdate.setString(index++, mailConfig.getComponentId());
    		psUpdate.setInt(index++, mailConfig.getModuleId());
    		psUpdate.setString(index++, mailConfig.getKey());
    		
    		// A positive count means a row for the triple already existed and was changed.
    		update = psUpdate.executeUpdate() > 0;
    	}
    	catch(SQLException ex)
    	{
    		// SQL errors are rethrown as BGException, so no insert is attempted after a failed
    		// update.
    		throw new BGException(ex);
    	}
    	
    	if(! update)
    	{
    		// Uses the MySQL INSERT ... SET form with the key columns listed first.
    		query = "INSERT INTO "+tableName+" SET `component_id`=?, `module_id`=?, `key`=?, "+querySet;
        	try(PreparedStatement psInsert = con.prepareStatement( query ))
        	{
        		int index = 1;
        		// Here the key triple fills parameters 1 to 3 and the values fill 4 to 10, the
        		// reverse of the update order.
        		psInsert.setString(index++, mailConfig.getComponentId());
        		psInsert.setInt(index++, mailConfig.getModuleId());
        		psInsert.setString(index++, mailConfig.getKey());
        		
        		psInsert.setString(index++, mailConfig.getSubjectMode().name());
        		psInsert.setString(index++, mailConfig.getSubjectCustom());
        		
        		psInsert.setString(index++, mailConfig.getPatternMode().name());
        		psInsert.setString(index++, mailConfig.getPatternCustom());
        		
        		psInsert.setString(index++, mailConfig.getHandlerMode().name());
        		psInsert.setString(index++, mailConfig.getHandlerCustom());
        		
        		psInsert.setString(index++, mailConfig.getHandlerParams());
        		
        		psInsert.executeUpdate();
        	}
        	catch(SQLException ex)
        	{
        		throw new BGException(ex);
        	}
    	}
    }
}
