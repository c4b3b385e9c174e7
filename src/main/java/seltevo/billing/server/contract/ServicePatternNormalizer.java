/*
 * Adds a contract_pattern_modules row for every pattern/module pair implied by the pattern
 * services that has no such row yet. The constructor does this on the given connection, and main
 * runs it once.
 */
package seltevo.billing.server.contract;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.server.util.Setup;

public class ServicePatternNormalizer
{
    private Connection con;

    public ServicePatternNormalizer(Connection con)
        throws SQLException
    {
        this.con = con;
        fillPatternModule();
    }

    private void fillPatternModule()
        throws SQLException
    {
        String query = null;
        PreparedStatement ps = null;

        query = "INSERT INTO contract_pattern_modules (pid, mid) VALUES (?,?)";
        PreparedStatement psInsert = con.prepareStatement(query);

        // GROUP BY folds several services of one module in a pattern into one pair, and HAVING
        // keeps the pairs whose LEFT JOIN found no module row, e.g. pattern 4 with two unlinked
        // services of module 2 yields one insert (4, 2).
        query = "SELECT contract_pattern_services.pid, service.mid, "
            + "contract_pattern_modules.pid FROM contract_pattern_services INNER JOIN "
            + "service ON contract_pattern_services.sid=service."
            + "id LEFT JOIN contract_pattern_modules ON service.mid="
            + "contract_pattern_modules.mid AND contract_pattern_services."
            + "pid=contract_pattern_modules.pid GROUP BY "
            + "contract_pattern_services.pid, service.mid HAVING "
            + "contract_pattern_modules.pid IS NULL ";
        ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            psInsert.setInt(1, rs.getInt(1));
            psInsert.setInt(2, rs.getInt(2));
            psInsert.executeUpdate();
        }
        ps.close();

        psInsert.close();
    }

    public static void main(String[] args)
    {
        Setup setup = new Setup("data", "data");
        try
        {
            new ServicePatternNormalizer(setup.getDBConnection());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
