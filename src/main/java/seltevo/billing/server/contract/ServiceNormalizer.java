/*
 * Brings module links and npay service objects in line with contract_service, doing all the work
 * in the constructor on the given connection. First fillContractModule adds missing
 * contract/module pairs, then fillNpayServiceObject creates or fills rows in the
 * npay_service_object table of each npay module. Progress goes to standard output, and SQL errors
 * propagate to the caller. main runs it once on a connection from Setup.
 */
package seltevo.billing.server.contract;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ServiceNormalizer
{
    private Connection con;
    
    public ServiceNormalizer(Connection con)
        throws SQLException
    {
        this.con = con;
        // The connection is not closed here and stays with the caller.
        fillContractModule();
        fillNpayServiceObject();
    }
    
    private void fillContractModule()
        throws SQLException
    {
        System.out.println("Filling contract_module from contract_service..");
        
        String query = null;
        PreparedStatement ps = null;
        
        query = "INSERT INTO contract_module (cid, mid) VALUES (?,?)";
        PreparedStatement psInsert = con.prepareStatement( query );
        
        // The LEFT JOIN with 'cid is null' keeps only pairs lacking a contract_module row, and
        // DISTINCT folds several services of one module into one insert, e.g. contract 7 with two
        // unlinked services of module 3 gives a single (7, 3) row.
        query = 
            "SELECT DISTINCT contract_service.cid, service.mid FROM contract_service" +
            " INNER JOIN service ON contract_service.sid=service.id" +
            " LEFT JOIN contract_module ON service.mid=contract_module.mid" +
                " AND contract_service.cid=contract_module.cid" +
            " WHERE contract_module.cid is null ";
        ps = con.prepareStatement( query );
        ResultSet rs = ps.executeQuery();
        while( rs.next() )
        {
            psInsert.setInt( 1, rs.getInt( 1 ) );
            psInsert.setInt( 2, rs.getInt( 2 ) );
            psInsert.executeUpdate();
        }
        ps.close();
        
        psInsert.close();
    }
    
    private void fillNpayServiceObject()
        throws SQLException
    {
        System.out.println("Filling npay_service_object_<mid> from contract_service...");
        
        String query = null;
        PreparedStatement ps = null;
        
        Map<Integer, Set<Integer>> npayServices = new HashMap<Integer, Set<Integer>>();
        
        // получение услуг по каждому модулю npay
        int lastMid = 0;
        Set<Integer> lastSet = null;
        // ORDER BY mid lets the loop start a new set whenever mid changes, so each mid is put into
        // npayServices once.
        query = "SELECT service.mid, service.id" +
                    " FROM service" +
                    " INNER JOIN module ON service.mid=module.id" +
                        " AND module.name='npay'" +
                " ORDER BY mid";
        ps = con.prepareStatement( query );
        ResultSet rs = ps.executeQuery();
        while( rs.next() )
        {
            int mid = rs.getInt( 1 );
            int sid = rs.getInt( 2 );
            
            if( mid != lastMid )
            {
                lastSet = new HashSet<Integer>();
                npayServices.put( mid, lastSet );
                lastMid = mid;
                System.out.println("mid="+mid);
            }
            
            lastSet.add(sid);
        }
        ps.close();
        
        // формирование коррекции данных
        for( Map.Entry<Integer, Set<Integer>> me : npayServices.entrySet() )
        {
            int mid = me.getKey();
            // Utils.toString turns the service id set into the text placed inside IN (...); a
            // blank result skips the module.
            String services = Utils.toString( me.getValue() );
            
            if( Utils.notBlankString( services ) )
            {
                // The table name is built from the module id, e.g. mid 12 uses
                // npay_service_object_12.
                String tableName = "npay_service_object_"+mid;
                
                // подготавливаем запросы на вставку и коррекцию
                query = "INSERT INTO "+tableName+
                    " (cid, sid, date1, date2, col, emid, eid, comment, csid)"+
                    " VALUES  (?, ?, ?, ?, 1, ?, ?, ?, ?)";
                PreparedStatement psInsert = con.prepareStatement( query );
                
                query = "UPDATE "+tableName+" SET cid=?, sid=?, date1=?, date2=?" +
                            ", emid=?, eid=?, comment=? WHERE id=?";
                PreparedStatement psUpdate = con.prepareStatement( query );
                
                // Each contract service of the module is joined to its object row by csid; with no
                // such row, nso.col and nso.sid come back NULL.
                query = "SELECT "+
                    "cs.cid, cs.sid, cs.date1, cs.date2"+
                    ", cs.comment"+
                    ", nso.sid, nso.col"+
                    ", cs.emid, cs.eid"+
                    ", nso.id, cs.id"+
                    " FROM contract_service AS cs"+
                    " LEFT JOIN "+tableName+" AS nso ON cs.id=nso.csid"+
                    " WHERE cs.sid IN ("+services+")";
                ps = con.prepareStatement( query );
                rs = ps.executeQuery();
                while( rs.next() )
                {
                    int cid = rs.getInt( 1 );
                    int sid = rs.getInt( 2 );
                    Date date1 = rs.getDate( 3 );
                    Date date2 = rs.getDate( 4 );
                    String comment = rs.getString( 5 );
                    int nsoSid = rs.getInt( 6 );
                    Integer nsoCol = (Integer)rs.getObject( 7 );
                    int emid = rs.getInt( 8 );
                    int eid = rs.getInt( 9 );
                    int nsoId = rs.getInt( 10 );
                    int csId = rs.getInt( 11 );
                    
                    // A NULL col leads to an insert with col 1 and csid set to the contract
                    // service id; a row whose sid reads 0, NULL included, is updated by its id;
                    // rows with a nonzero sid are left alone.
                    PreparedStatement psCorrect = null;
                    
                    // коррекция требуется:
                    // если нет строки с такой услугой - вставка
                    // если есть строка, но она пустая - update
                    if( nsoCol == null )
                    {
                        psCorrect = psInsert;
                        // Only parameter 8 differs, csid for the insert and the row id for the
                        // update's WHERE; parameters 1 to 7 are bound in common below.
                        psCorrect.setInt( 8, csId );
                    }
                    else if( nsoSid == 0 )
                    {
                        psCorrect = psUpdate;
                        psCorrect.setInt( 8, nsoId );
                    }
                    
                    if( psCorrect != null )
                    {
                        // Both statements take cid, sid, dates, emid, eid and comment in the same
                        // positions, so one binding block serves either; the update leaves col and
                        // csid as they are.
                        psCorrect.setInt( 1, cid );
                        psCorrect.setInt( 2, sid );
                        psCorrect.setDate( 3, TimeUtils.convertDateToSqlDate( date1 ) );
                        psCorrect.setDate( 4, TimeUtils.convertDateToSqlDate( date2 ) );
                        
                        psCorrect.setInt( 5, emid );
                        psCorrect.setInt( 6, eid );
                        psCorrect.setString( 7, comment );
                        
                        psCorrect.executeUpdate();
                    }
                }
                ps.close();
                
                // Statements are prepared and closed per module because the table name differs
                // each time.
                psInsert.close();
                psUpdate.close();
            }
        }
    }
    
    public static void main(String[] args)
    {
        Setup setup = new Setup( "data", "data" );
        try
        {
            // The constructor does all the work, and the object itself is discarded.
            new ServiceNormalizer( setup.getDBConnection() );
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
