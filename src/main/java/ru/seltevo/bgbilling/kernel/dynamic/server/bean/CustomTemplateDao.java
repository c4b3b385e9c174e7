/*
 * Reads and writes CustomTemplate rows in the script_custom_template table on top of
 * AbstractIdDao: updateImpl inserts or updates a template depending on its id, and getList reads
 * an optionally paged list, mapping each row with getFromRS.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class CustomTemplateDao
	extends AbstractIdDao<CustomTemplate>
{
	private Connection con;
	
	public CustomTemplateDao(Connection con)
	{
		super( con, -1, "script_custom_template");
		this.con = con;
	}
	
	@Override
	protected void updateImpl(CustomTemplate template) throws BGException, SQLException
	{
		String set = 
				" SET title=?, date_last_mod=NOW(), user_id=?, template_data=?, comment=?, extension=?";

		// An id of zero or less marks a new template, which is inserted with a creation date; an
		// existing one is updated by id, and both cases set the modification time to NOW().
		String query =	template.getId() <= 0 
							? "INSERT INTO " + tableName + set + ", create_date=NOW()"
							: "UPDATE " + tableName + set + " WHERE id=?";

		try(PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS))
		{
			// Parameters follow the SET clause order; only an UPDATE binds the id, as the sixth
			// parameter.
			int index = 1;
			ps.setString(index++, template.getTitle());
			ps.setInt(index++, template.getUserId());
			ps.setString(index++, template.getTemplateData());
			ps.setString(index++, template.getComment());
			ps.setString(index++, template.getExtension());
			
			if( template.getId() > 0 )
				ps.setInt( index++, template.getId());

			ps.executeUpdate();
			// After an insert the generated key becomes the template's id, so a second save
			// updates the same row.
			if( template.getId() <= 0 )
				template.setId( ServerUtils.lastInsertId(ps) );
		}
		catch( SQLException e )
		{
			throw new BGException( e );
		}
	}

	public void getList( SearchResult<CustomTemplate> searchResult ) throws BGException
	{
		List<CustomTemplate> result = searchResult.getList();
		if( result == null ){
			result = new ArrayList<CustomTemplate>();
		}
		Page page = searchResult.getPage();
		// SQL_CALC_FOUND_ROWS makes the later foundRows call on the same connection report the
		// total number of matching rows, ignoring the page's LIMIT.
		String query = "SELECT SQL_CALC_FOUND_ROWS * FROM " + tableName;
		if( page != null ){
			query += page.sqlLimit();
		}
		try( PreparedStatement ps = con.prepareStatement( query ) ){
			try( ResultSet rs = ps.executeQuery() ){
				while( rs.next() ){
					result.add( getFromRS( rs ) );
				}
			}

			// Only a paged search gets the total count.
			if( page != null ){
				page.setRecordCount( ServerUtils.foundRows( con ) );
			}
		}
		catch( SQLException e ){
			throw new BGException( e );
		}
	}

	/**
	 * Dates are converted from SQL timestamps.
	 */
	@Override
	protected CustomTemplate getFromRS( ResultSet resultSet ) throws SQLException
	{
		CustomTemplate template = new CustomTemplate();
		template.setId( resultSet.getInt("id") );
		template.setTitle( resultSet.getString("title") );
		template.setCreateDate(TimeUtils.convertTimestampToDate(resultSet.getTimestamp("create_date")));
		template.setLastModificationDate(TimeUtils.convertTimestampToDate(resultSet.getTimestamp("date_last_mod")));
		template.setUserId( resultSet.getInt("user_id") );
		template.setTemplateData( resultSet.getString("template_data") );
		template.setComment( resultSet.getString("comment") );
		template.setExtension( resultSet.getString("extension") );
		return template;
	}
}
