/*
 * Stores named counters and hands out the next number of a counter by its title. Each counter is a
 * row with a title, its last issued number ln, a count_number and a comment.
 * getNextNamedNumberIndex raises ln in place and reads the old value back through a MySQL session
 * variable, so the new number comes from the same row update. updateImpl inserts a counter when
 * its id is not positive and otherwise changes its title or comment. getFromRS maps a row back to
 * a ContractPatternNamedNumber.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ContractPatternNamedNumberDao
    extends AbstractIdDao<ContractPatternNamedNumber>
{


    public ContractPatternNamedNumberDao( Connection con )
    {
        super( con, 0, "contract_pattern_named_numbers" );
    }

    public List<ContractPatternNamedNumber> list()
        throws BGException
    {
        return list( null, null );
    }

    public ContractPatternNamedNumber getFromTitle( String title) throws BGException {
      // Blank titles are rejected before any query runs.
      if (Utils.isBlankString( title) )
        throw new BGIllegalArgumentException();
      return get( "title=?",title);
    }

    public int getNextNamedNumberIndex( String title ) throws BGException
    {
        if( Utils.isBlankString( title ) )
            throw new BGIllegalArgumentException();
        // Stays -1 when no counter has this title.
        int result = -1;
        String query;
        try {
          // The assignment saves the old ln in @lastNumber while ln is raised by one. For example,
          // ln 41 becomes 42 and @lastNumber holds 41, so the code below returns 41 + 1 = 42.
          query = "UPDATE " + tableName + " SET ln=(@lastNumber:=ln)+1 WHERE title=?";
          // Both statements use con, so the SELECT sees the session variable set by the UPDATE.
          try (PreparedStatement ps = con.prepareStatement( query ); PreparedStatement ps2 = con.prepareStatement( "SELECT @lastNumber" ) ) {
            ps.setString( 1, title );
            // The variable is read only when a row was updated, so a value left over from an
            // earlier call is never returned for an unknown title.
            if( ps.executeUpdate() > 0 )
            {
                ResultSet rs =ps2.executeQuery();
                if ( rs.next() )
                  result = rs.getInt( 1 ) + 1;
            }
          }
        }
        catch ( Exception e )
        {
          throw new BGException( e );
        }
        return result;
    }

    @Override
    protected void updateImpl( ContractPatternNamedNumber namedNumber )
        throws BGException,
            SQLException
    {
        String query;
        PreparedStatement ps;
        // ln and count_number are written only on insert; an update changes only the title and
        // comment, so editing a counter never resets it.
        if( namedNumber.getId() <= 0 )
        {
            query = "INSERT INTO " + tableName + " SET title=?, ln=" + namedNumber.getIndex() + ", count_number="
                + namedNumber.getCountNumber() + ", comment=?";

                ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
        }
        else
        {
            query = "UPDATE " + tableName + " SET title=?, comment=? WHERE id=" + namedNumber.getId();
            ps = con.prepareStatement( query );
        }
        ps.setString( 1, namedNumber.getTitle() );
        ps.setString( 2, namedNumber.getComment() );
        try
        {

            ps.executeUpdate();

        }
        catch( SQLException e )
        {
            // Any SQLException from the insert or update is reported as this duplicate-title
            // message.
            throw new BGMessageException( "Дубликат имени \"" + namedNumber.getTitle() + "\"! Укажите другое имя." );
        }
        if( namedNumber.getId() <= 0 )
        {
            // The generated key is stored back on the bean so the caller learns the new id.
            namedNumber.setId( ServerUtils.lastInsertId( ps ) );

        }
        ps.close();
    }

    @Override
    protected ContractPatternNamedNumber getFromRS( ResultSet rs )
        throws SQLException,
            BGException
    {
        ContractPatternNamedNumber namedNumber = new ContractPatternNamedNumber();
        namedNumber.setId( rs.getInt( "id" ) );
        namedNumber.setTitle( rs.getString( "title" ) );
        namedNumber.setIndex( rs.getInt( "ln" ) );
        namedNumber.setCountNumber( rs.getInt( "count_number" ) );
        namedNumber.setComment( rs.getString( "comment" ) );
        return namedNumber;
    }
}
