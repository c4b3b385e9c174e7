/*
 * One-time standalone migration that moves contract phone parameter values out of the
 * contract_parameter_type_9 and _9_log tables into three new tables. main builds a connection pool
 * from the data.data setup, and the constructor runs the whole conversion. convert creates the
 * targets if needed and empties them. It then copies each current row into a main row plus one
 * item row per filled phone slot and turns each history row into a text block. Finally it renames
 * the source tables with an _old suffix. SQL errors are printed and end the run, and
 * closeConnection runs in the finally block.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * Перенос значений параметра 'телефоны' из таблиц contract_parameter_type_9 в новые таблицы.
 */
public class ContractParameterPhoneConvertor
{
    /**
     * Pool sizes used when db.minIdle, db.maxIdle or db.maxActive are absent from the setup.
     */
    private static final int MIN_IDLE_DEFAULT = 1;
    private static final int MAX_IDLE_DEFAULT = 20;
    private static final int MAX_ACTIVE_DEFAULT = 300;

    private static final String PROPERTY_USER = "user";
    private static final String PROPERTY_PASSWORD = "password";

    /**
     * Connection pool as dataSource
     */
    private DataSource dataSource = null;

    public ContractParameterPhoneConvertor()
    {
        DefaultServerSetup setup = new DefaultServerSetup( "data.data" );
        dataSource = getDataSource( setup );

        // All work happens in the constructor, so creating the object runs the migration.
        convert();
    }

    public static void main( String[] args )
    {
        new ContractParameterPhoneConvertor();
    }

    private void convert()
    {
       Connection con = null;
       try
       {
           ResultSet rs = null;
           PreparedStatement selectCurrentPs = null;
           PreparedStatement insertCurrentPs = null;
           PreparedStatement insertCurrentItemPs = null;
           PreparedStatement selectHistoryPs = null;
           PreparedStatement insertHistoryPs = null;

           con = dataSource.getConnection();

           Statement st = con.createStatement();

           // Targets are created only if missing, so a rerun keeps their structure and relies on
           // the DELETEs below to empty them.
           st.executeUpdate("CREATE TABLE IF NOT EXISTS contract_parameter_type_phone ( pid int(11) NOT NULL, cid int(11) NOT NULL, value varchar(255) NOT NULL, PRIMARY KEY (`pid`,`cid`) )");
           st.executeUpdate("CREATE TABLE IF NOT EXISTS contract_parameter_type_phone_item ( `pid` int(11) NOT NULL, `cid` int(11) NOT NULL, `n` tinyint(4) NOT NULL, `phone` varchar(11) DEFAULT NULL, `format` varchar(2) DEFAULT NULL, `comment` varchar(255) DEFAULT NULL, PRIMARY KEY (`pid`,`cid`,`n`), KEY `phone` (`phone`) )");
           st.executeUpdate("CREATE TABLE IF NOT EXISTS contract_parameter_type_phone_log ( `pid` int(11) NOT NULL, `cid` int(11) NOT NULL, `val` varchar(255) DEFAULT NULL, `data` text, `dt_change` datetime NOT NULL, `user_id` int(11) NOT NULL, KEY `cid_pid` (`cid`,`pid`) )");

           // Probe for the source table. If it is gone, for example renamed by an earlier complete
           // run, the SQLException ends the run here, before the targets are emptied.
           st.executeQuery("SELECT * FROM contract_parameter_type_9 LIMIT 1");

           // Emptying the targets first lets an interrupted run be repeated without primary key
           // clashes on pid, cid and n.
           st.executeUpdate( "DELETE FROM contract_parameter_type_phone" );
           st.executeUpdate( "DELETE FROM contract_parameter_type_phone_item" );
           st.executeUpdate( "DELETE FROM contract_parameter_type_phone_log" );

           selectCurrentPs = con.prepareStatement( "SELECT * FROM contract_parameter_type_9" );
           selectHistoryPs = con.prepareStatement( "SELECT * FROM contract_parameter_type_9_log" );

           insertCurrentPs = con.prepareStatement( "INSERT INTO contract_parameter_type_phone SET pid=?, cid=?, value=?" );
           insertCurrentItemPs = con.prepareStatement( "INSERT INTO contract_parameter_type_phone_item SET pid=?, cid=?, n=?, phone=?, format=?, comment=?" );

           insertHistoryPs = con.prepareStatement( "INSERT INTO contract_parameter_type_phone_log SET pid=?, cid=?, val=?, data=?, dt_change=?, user_id=?" );

           rs = selectCurrentPs.executeQuery();
           while( rs.next())
           {
               int pid = rs.getInt( "pid" );
               int cid = rs.getInt( "cid" );

               //main
               insertCurrentPs.setInt( 1, pid );
               insertCurrentPs.setInt( 2, cid );
               insertCurrentPs.setString( 3, rs.getString( "value" ) );
               insertCurrentPs.executeUpdate();

               //items
               insertCurrentItemPs.setInt( 1, pid );
               // pid and cid are bound once per source row; JDBC keeps parameter values between
               // executions, so the loop rebinds only n, phone, format and comment.
               insertCurrentItemPs.setInt( 2, cid );

               // Slots 1 to 5 map to columns phone1 to phone5 with matching phone_format and
               // phone_comm columns. n keeps the slot number, so a row with only phone2 and phone4
               // filled gives items with n 2 and 4.
               for( int index = 1 ; index < 6 ; ++index )
               {
                   String phone = rs.getString( "phone" + index );
                   String format = rs.getString( "phone_format" + index );
                   String comment = rs.getString( "phone_comm" + index );

                   insertCurrentItemPs.setInt( 3, index );
                   insertCurrentItemPs.setString( 4, phone );
                   insertCurrentItemPs.setString( 5, format );
                   insertCurrentItemPs.setString( 6, comment );

                   // A null or empty phone produces no item row, even when that slot has a format
                   // or comment.
                   if( phone != null && !phone.isEmpty())
                       insertCurrentItemPs.executeUpdate();
               }
           }
           rs.close();
           selectCurrentPs.close();

           rs = selectHistoryPs.executeQuery();
           while( rs.next())
           {
               // One block per history row holds five lines of slot=phone format comment, with
               // nulls written as empty text.
               StringBuilder data = new StringBuilder();
               for( int index = 1 ; index < 6 ; ++index )
               {
                   // History keys are numbered as the slots, phone.1 to phone.5, as PhoneParamValue
                   // writes them.
                   data.append( "phone." ).append( index ).append( "=" )
                   .append( maskNull( rs.getString( "phone" + index ) ) ).append( " " )
                   .append( maskNull( rs.getString( "phone_format" + index ) ) ).append( " " )
                   .append( maskNull( rs.getString( "phone_comm" + index ) ) ).append( "\n" );
               }

               insertHistoryPs.setInt( 1, rs.getInt( "pid" ) );
               insertHistoryPs.setInt( 2, rs.getInt( "cid" ) );
               insertHistoryPs.setString( 3, rs.getString( "val" ) );
               insertHistoryPs.setString( 4, data.toString() );
               insertHistoryPs.setTimestamp( 5, rs.getTimestamp( "dt_change" ) );
               insertHistoryPs.setInt( 6, rs.getInt( "user_id" ) );
               insertHistoryPs.executeUpdate();
           }
           rs.close();
           selectHistoryPs.close();

           // Renaming runs last, only after both copies finished without an exception. The data is
           // kept under the _old names, and a later run stops at the probe above.
           st.executeUpdate( "ALTER TABLE contract_parameter_type_9 RENAME TO contract_parameter_type_9_old" );
           st.executeUpdate( "ALTER TABLE contract_parameter_type_9_log RENAME TO contract_parameter_type_9_log_old" );
           st.close();
       }
       catch( SQLException ex )
       {
           // Autocommit is on, so rows inserted before a failure stay in the targets and the
           // source tables keep their names.
           ex.printStackTrace();
       }
       finally
       {
           ServerUtils.closeConnection( con );
       }
    }

    /**
     * Turns null into empty text and newlines into spaces so each slot stays on one line of the
     * block. For example, slot 2 with phone 123, a null format and comment a\nb yields phone.2=123
     * a b.
     */
    private String maskNull( String value )
    {
        String result = "";
        if( value != null )
        {
            result = value;
            result = result.replace( '\n', ' ' );
        }

        return result;
    }

    /**
     * Get the dataSource
     *
     * @return the dataSource
     */
    public static final DataSource getDataSource( DefaultServerSetup setup )
    {
        // Builds a commons-dbcp2 pool from the db.* settings. Any failure, including a missing or
        // unloadable driver class, is printed and returns null.
        PoolingDataSource source = null;

        String dbDriver = setup.get( "db.driver", null );
        String dbURL = setup.get( "db.url", null );
        String dbUser = setup.get( "db.user", null );
        String dbPswd = setup.get( "db.pswd", null );

        int minIdle = setup.getInt( "db.minIdle", MIN_IDLE_DEFAULT );
        int maxIdle = setup.getInt( "db.maxIdle", MAX_IDLE_DEFAULT );
        int maxActive = setup.getInt( "db.maxActive", MAX_ACTIVE_DEFAULT );

        //create dataSource
        Properties properties = new Properties();

        setDataSourceProperty( properties, PROPERTY_USER, dbUser );
        setDataSourceProperty( properties, PROPERTY_PASSWORD, dbPswd );

        boolean testOnBorrow = true;
        boolean testOnReturn = false;

        try
        {
            // Loading the driver class lets it register with DriverManager, which the connection
            // factory uses to open connections by URL.
            Class.forName( dbDriver ).getConstructor().newInstance();
            ConnectionFactory connectionFactory = new DriverManagerConnectionFactory( dbURL, properties );

            // The factory starts without a pool and is linked by setPool below: the pool needs the
            // factory to create connections, and the factory needs the pool to take them back.
            PoolableConnectionFactory poolableConnectionFactory =
                    new PoolableConnectionFactory( connectionFactory, null );
            GenericObjectPool<PoolableConnection> connectionPool =
                    new GenericObjectPool<>( poolableConnectionFactory );

            connectionPool.setMinIdle( minIdle );
            connectionPool.setMaxIdle( maxIdle );
            connectionPool.setMaxTotal( maxActive );
            // Each borrowed connection is validated with the SELECT 1 query set below; returned
            // connections are not tested.
            connectionPool.setTestOnBorrow( testOnBorrow );
            connectionPool.setTestOnReturn( testOnReturn );

            poolableConnectionFactory.setDefaultAutoCommit( true );
            poolableConnectionFactory.setDefaultReadOnly( false );
            poolableConnectionFactory.setValidationQuery("SELECT 1");
            poolableConnectionFactory.setPool( connectionPool );

            source = new PoolingDataSource<
                        PoolableConnection>( connectionPool );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        return source;
    }

    private static final void setDataSourceProperty( Properties properties, String key, String value )
    {
        // Null values are skipped because Properties, being a Hashtable, rejects them, so a
        // missing db.user or db.pswd just leaves that property out.
        if( key != null && value != null )
        {
            properties.setProperty( key, value );
        }
    }
}
