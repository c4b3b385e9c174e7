/*
 * Stores contract groups in the contract_group table as a fixed set of numbered slots, where a
 * group id is also a bit position in a contract's gr column. Reads go through the inherited
 * AbstractIdDao queries; list() and get(int) fill any unstored slot from 0 to 62 with a generated
 * disabled placeholder. updateImpl updates an existing row or inserts one only for ids 0 to 63.
 * delete leaves the group row alone and clears the group's bit in every contract that has it.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.dao.AbstractIdDao;

public class ContractGroupDao extends AbstractIdDao<ContractGroup> implements Directory<ContractGroup>
{
    public ContractGroupDao(Connection con)
    {
        super(con, 0, "contract_group");
    }

    /**
     * The enable and editable columns are read as booleans, which matches the 1/0 integers that
     * updateImpl writes.
     */
    @Override
    protected ContractGroup getFromRS(ResultSet rs) throws SQLException, BGException
    {
        ContractGroup result = new ContractGroup();
        result.setId(rs.getInt("id"));
        result.setTitle(rs.getString("title"));
        result.setEnabled(rs.getBoolean("enable"));
        result.setEditable(rs.getBoolean("editable"));
        result.setComment(rs.getString("comment"));

        return result;
    }

    /**
     * Throws BGIllegalArgumentException for a null bean, a null title or a negative id. UPDATE is
     * tried first; an INSERT with the explicit id follows only when no row was affected and the id
     * is below 64. For example, an unknown id 70 writes nothing and raises no error.
     */
    @Override
    protected void updateImpl(ContractGroup b) throws BGException, SQLException
    {
        if (b != null && b.getTitle() != null && b.getId() >= 0)
        {
            PreparedStatement ps = con.prepareStatement("UPDATE contract_group SET title=?, enable=?, editable=?, comment=? WHERE id=?");
            ps.setString(1, b.getTitle());
            ps.setInt(2, b.isEnabled() ? 1 : 0);
            ps.setInt(3, b.isEditable() ? 1 : 0);
            ps.setString(4, b.getComment());
            ps.setInt(5, b.getId());

            boolean updated = ps.executeUpdate() > 0;
            ps.close();

            if (!updated)
            {
                if (b.getId() >= 0 && b.getId() < 64)
                {
                    // INSERT ... SET is MySQL syntax; the id is supplied explicitly so the row
                    // lands in the requested slot.
                    ps = con.prepareStatement("INSERT INTO contract_group SET title=?, enable=?, editable=?, comment=?, id=?");
                    ps.setString(1, b.getTitle());
                    ps.setInt(2, b.isEnabled() ? 1 : 0);
                    ps.setInt(3, b.isEditable() ? 1 : 0);
                    ps.setString(4, b.getComment());
                    ps.setInt(5, b.getId());

                    ps.executeUpdate();
                    ps.close();
                }
            }
        }
        else
            throw new BGIllegalArgumentException();
    }

    /**
     * Returns exactly 63 entries with ids 0 to 62, in id order, whatever is stored. Stored rows
     * with id 63 or higher are dropped. Each gap gets a placeholder: a missing id 5 becomes a
     * disabled, editable group titled "Группа 05" with an empty comment.
     */
    @Override
    public List<ContractGroup> list() throws BGException
    {
        List<ContractGroup> list = super.list(null, null);

        Map<Integer, ContractGroup> map = new HashMap<Integer, ContractGroup>();
        for (ContractGroup contractGroup : list)
            map.put(contractGroup.getId(), contractGroup);

        list = null;
        List<ContractGroup> result = new ArrayList<ContractGroup>(64);
        for (int index = 0; index < 64 - 1; index++)
        {
            ContractGroup contractGroup = map.get(index);
            if (contractGroup == null)
            {
                contractGroup = new ContractGroup();
                contractGroup.setId(index);
                // %1$02d pads to two digits, so 7 becomes "07" and 12 stays "12".
                contractGroup.setTitle("Группа " + String.format("%1$02d", index));
                contractGroup.setEnabled(false);
                contractGroup.setEditable(true);
                contractGroup.setComment("");
            }
            result.add(contractGroup);
        }

        return result;
    }

    /**
     * Only the enabled branch uses the "id" order; with all set, list() applies its own id order.
     */
    public List<ContractGroup> list(boolean all) throws BGException
    {
        return list(all, "id");
    }

    /**
     * With all set, the 63-slot list from list() is returned and order is ignored. Otherwise only
     * stored rows with enable=1 are returned, ordered by the given column, or by title when order
     * is null.
     */
    public List<ContractGroup> list(boolean all, String order) throws BGException
    {
        if (all)
            return list();
        else
        {
            if (order == null)
                order = "title";

            return super.list("enable=?", order, 1);
        }
    }

    /**
     * Affects only contracts whose gr has bit id set, so the XOR always clears that bit. For
     * example, id 3 turns gr 10 (binary 1010) into 2. Returns the number of contracts changed.
     */
    @Override
    public int delete(int id) throws BGException
    {
        int result = 0;
        try
        {
            PreparedStatement ps = con.prepareStatement("UPDATE contract SET gr=gr^(1<<?) WHERE (gr&(1<<?))>0");
            ps.setInt(1, id);
            ps.setInt(2, id);

            result = ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }

        return result;
    }

    @Override
    public ContractGroup get(String title) throws BGException
    {
        // Exact title match through the inherited conditional get; no placeholder is produced
        // here.
        return get("title=?", title);
    }

    /**
     * A stored row wins. For ids 0 to 62 with no row, the same placeholder that list() builds is
     * returned. Any other missing id yields null.
     */
    @Override
    public ContractGroup get(int id) throws BGException
    {
        ContractGroup contractGroup = super.get(id);
        if (contractGroup != null)
            return contractGroup;

        if (id >= 0 && id < 64 - 1)
        {
            contractGroup = new ContractGroup();
            contractGroup.setId(id);
            contractGroup.setTitle("Группа " + String.format("%1$02d", id));
            contractGroup.setEnabled(false);
            contractGroup.setEditable(true);
            contractGroup.setComment("");
        }

        return contractGroup;
    }
}
