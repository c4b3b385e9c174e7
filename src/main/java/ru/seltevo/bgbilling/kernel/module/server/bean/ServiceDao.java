/*
 * Reads and writes rows of the service table as Service objects through the AbstractIdDao base,
 * which receives the connection and the table name. The list variants differ only in the filter
 * and ordering they pass to the inherited list method. updateImpl inserts or updates depending on
 * the id, and getFromRS maps a row back to a Service.
 */
package ru.seltevo.bgbilling.kernel.module.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Period;

public class ServiceDao
    extends AbstractIdDao<Service>
    implements Directory<Service>
{
    public ServiceDao(Connection con)
    {
        super(con, 0, "service");
    }

    @Override
    public Service get(String title)
        throws BGException
    {
        // Always returns null; no lookup by title is done.
        return null;
    }

    @Override
    public List<Service> list()
        throws BGException
    {
        return list(null, "mid, title");
    }

    public List<Service> listUsing()
        throws BGException
    {
        // Filters to rows whose isusing flag is true, sorted by module and then by title.
        return list("isusing", "mid, title");
    }

    public List<Service> list(int moduleId)
        throws BGException
    {
        // moduleId is bound to the mid placeholder; unlike the other variants, this one sorts by
        // title only.
        return list("mid=?", "title", moduleId);
    }

    public List<Service> listUsing(int moduleId)
        throws BGException
    {
        return list("mid=? AND isusing", "mid, title", moduleId);
    }

    @Override
    protected void updateImpl(Service service)
        throws BGException, SQLException
    {
        // An id above zero updates the existing row; zero or a negative id inserts a new row, and
        // the generated id is then written back into service.
        boolean update = service.getId() > 0;
        String query =
            (update ? "UPDATE " : "INSERT INTO ") + tableName + " SET title=?, mid=?, isusing=?, unit=?, config=?, active_date_from=?, active_date_to=? "
                + (update ? " WHERE id=?" : "");

        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
        {
            int index = 1;

            ps.setString(index++, service.getTitle());
            ps.setInt(index++, service.getModuleId());
            ps.setBoolean(index++, service.isUsing());
            ps.setInt(index++, service.getUnit());
            ps.setString(index++, service.getConfig());
            // A null active period stores both dates as SQL NULL; otherwise the two ends are
            // converted one at a time.
            ps.setDate(index++, service.getActivePeriod() != null ? TimeUtils.convertDateToSqlDate(service.getActivePeriod().getDateFrom()) : null);
            ps.setDate(index++, service.getActivePeriod() != null ? TimeUtils.convertDateToSqlDate(service.getActivePeriod().getDateTo()) : null);

            if (update)
            {
                ps.setInt(index++, service.getId());
            }

            ps.executeUpdate();

            if (!update)
            {
                service.setId(ServerUtils.lastInsertId(con));
            }
        }
    }

    /**
     * isusing becomes true only when the column equals 1, and a Period is always built, even when
     * both dates are NULL.
     */
    @Override
    protected Service getFromRS(ResultSet rs)
        throws SQLException
    {
        return Service.builder() //
            .setId(rs.getInt("id")) //
            .setTitle(rs.getString("title")) //
            .setModuleId(rs.getInt("mid")) //
            .setUsing(rs.getInt("isusing") == 1) //
            .setUnit(rs.getInt("unit")) //
            .setConfig(rs.getString("config")) //
            .setActivePeriod(new Period(rs.getDate("active_date_from"), rs.getDate("active_date_to"))) //
            .build();
    }
}
