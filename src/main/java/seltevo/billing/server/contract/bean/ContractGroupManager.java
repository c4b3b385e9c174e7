/*
 * Reads and writes contract groups in the contract_group table and counts contracts per group. A
 * group is identified by a bit position: contract.gr holds a long mask, getGroupList(long) selects
 * groups by that mask, and getStatMap counts contracts per set bit. getGroupList(boolean) is the
 * only reader of group rows, and the other list methods filter its unpadded form. Every method
 * works on the Connection passed to the constructor and never commits or closes it.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Основной класс для работы с группами договоров.
 * 
 */
public class ContractGroupManager {
    private static final String TABLE_NAME = "contract_group";

    protected Connection con;

    public ContractGroupManager(Connection con) {
        this.con = con;
    }

    /**
     * Получить список всех групп, включая отсутствующие в бд.
     * 
     * @return список групп.
     * @throws BGException
     */
    public List<ContractGroup> getGroupList() throws BGException {
        // Returns exactly 63 groups, ids 0 to 62, with placeholders filling ids that have no
        // stored row.
        return getGroupList(true);
    }

    /**
     * Получить список групп по маске, в которой бит позиции указывает на
     * группу.
     * 
     * @param groupMask
     * @return
     * @throws BGException
     */
    public List<ContractGroup> getGroupList(long groupMask) throws BGException {
        // Tests each stored group's id bit against the mask. For example, mask 5 (binary 101)
        // selects groups 0 and 2. Placeholders never appear, because the unpadded list is used.
        List<ContractGroup> list = new ArrayList<>();
        for (ContractGroup contractGroup : getGroupList(false)) {
            if ((groupMask & (1L << contractGroup.getId())) > 0) {
                list.add(contractGroup);
            }
        }
        return list;
    }

    /**
     * Возвращает разрешенные для работы группы
     * 
     * @return список активных группы
     * @throws BGException
     */
    public List<ContractGroup> getEnableGroupList() throws BGException {
        List<ContractGroup> list = new ArrayList<>();
        // Only stored rows with enable set are returned. Placeholders are not considered, since
        // the unpadded list is used.
        for (ContractGroup contractGroup : getGroupList(false)) {
            if (contractGroup.isEnabled()) {
                list.add(contractGroup);
            }
        }
        return list;
    }

    /**
     * Возвращает список групп для отображения.
     * 
     * @param all
     *            признак возвращать все группы или только записанные в бд.
     * @return список групп. При <b>all</b> для отсутствующих в бд групп
     *         возвращается объект со сформированным заголовком и статусом
     *         <i>disabled</i>.
     * @throws BGException
     */
    public List<ContractGroup> getGroupList(boolean all) throws BGException {
        List<ContractGroup> list = new ArrayList<>();

        try {
            // This is one slot per possible group id, 0..62. A stored id of 63 or more is left out,
            // as in ContractGroupDao.list(); one below 0 throws here and is wrapped as BGException.
            ContractGroup[] contractGroups = new ContractGroup[32 * 2 - 1];

            // With all false, rows are returned in this title order and are neither padded nor
            // re-sorted.
            StringBuilder query = new StringBuilder("SELECT * FROM ").append(TABLE_NAME).append(" ORDER BY ").append("title");
            PreparedStatement ps = con.prepareStatement(query.toString());
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                ContractGroup contractGroup = new ContractGroup();
                contractGroup.setId(rs.getInt("id"));
                contractGroup.setTitle(rs.getString("title"));
                contractGroup.setEnabled(rs.getBoolean("enable"));
                contractGroup.setEditable(rs.getBoolean("editable"));
                contractGroup.setComment(rs.getString("comment"));

                // Each row goes into the slot of its id, so a later row with the same id replaces
                // an earlier one.
                if (all) {
                    if (contractGroup.getId() < contractGroups.length) {
                        contractGroups[contractGroup.getId()] = contractGroup;
                    }
                } else {
                    list.add(contractGroup);
                }
            }

            rs.close();
            ps.close();

            if (all) {
                for (int index = 0; index < contractGroups.length; index++) {
                    ContractGroup contractGroup = contractGroups[index];

                    // Each empty slot gets a disabled, non-editable placeholder titled with its
                    // two-digit id; for example, id 7 becomes "Группа 07".
                    if (contractGroup == null) {
                        contractGroup = new ContractGroup();
                        contractGroup.setId(index);
                        contractGroup.setTitle("Группа " + String.format("%1$02d", index));
                        contractGroup.setEnabled(false);
                        contractGroup.setEditable(false);
                        contractGroup.setComment("");
                        contractGroups[index] = contractGroup;
                    }
                }

                // After the fill every slot is set, so all 63 entries are added and then put in
                // ContractGroup's natural order.
                for (ContractGroup contractGroup : contractGroups) {
                    if (contractGroup != null) {
                        list.add(contractGroup);
                    }
                }

                Collections.sort(list);
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }

        return list;
    }

    public boolean isEditable(int id) throws BGException {
        // Defaults to true when no row has this id, so an unstored id reads as editable even
        // though getGroupList gives such placeholders editable = false. If several rows match, the
        // last one read wins.
        boolean result = true;

        try {
            Statement st = con.createStatement();

            ResultSet rs = st.executeQuery(new StringBuilder("SELECT ").append("editable").append(" FROM ").append(TABLE_NAME).append(" WHERE ").append(
                    "id=").append(id).toString());
            while (rs.next()) {
                result = rs.getBoolean(1);
            }

            rs.close();
            st.close();
        } catch (Exception ex) {
            throw new BGException(ex);
        }

        return result;
    }

    /**
     * Обновить информацию по имеющейся группе или добавить новую.
     * 
     * @param contractGroup
     * @throws BGException
     */
    public void updateGroup(ContractGroup contractGroup) throws BGException {

        if (contractGroup != null) {
            try {

                // Upsert: an UPDATE by id runs first. Only when it changes no row is the group
                // inserted, using the MySQL INSERT ... SET form with an explicit id. The insert is
                // limited to ids 0 to 63; for any other id with no row, nothing is written and no
                // error is raised. A null argument does nothing.
                boolean updateRow = false;

                int groupId = contractGroup.getId();
                String query = "UPDATE contract_group SET title=?, enable=?, editable=?, comment=? WHERE id=" + groupId;
                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, contractGroup.getTitle());
                // Booleans are stored as 1 or 0 in both statements.
                ps.setInt(2, contractGroup.isEnabled() ? 1 : 0);
                ps.setInt(3, contractGroup.isEditable() ? 1 : 0);
                ps.setString(4, contractGroup.getComment());
                updateRow = ps.executeUpdate() > 0;
                ps.close();

                if (!updateRow && groupId >= 0 && groupId < 32 * 2) {
                    query = "INSERT INTO contract_group SET title=?, enable=?, editable=?, comment=?, id=" + groupId;
                    ps = con.prepareStatement(query);
                    ps.setString(1, contractGroup.getTitle());
                    ps.setInt(2, contractGroup.isEnabled() ? 1 : 0);
                    ps.setInt(3, contractGroup.isEditable() ? 1 : 0);
                    ps.setString(4, contractGroup.getComment());
                    ps.executeUpdate();
                    ps.close();
                }
            } catch (SQLException ex) {
                throw new BGException(ex);
            }
        }
    }

    /**
     * Получить статистику по группам.
     * 
     * @return статистика по группам. <b>KEY</b> идентификатор группы,
     *         <b>VALUE</b> кол-во договоров.
     * @throws BGException
     */
    public Map<Integer, Integer> getStatMap() throws BGException {
        Map<Integer, Integer> map = new HashMap<>();

        try {
            Statement st = con.createStatement();

            ResultSet rs = st.executeQuery("SELECT gr, COUNT(*) FROM contract GROUP BY gr");
            while (rs.next()) {
                // gr is the contract's group bit mask, read from bit 0 upward, and the row's count
                // is added to every set bit. For example, gr = 6 (binary 110) with 4 contracts
                // adds 4 to groups 1 and 2. A contract in several groups is therefore counted once
                // per group, and groups with no contracts get no key.
                long gr = rs.getLong(1);
                int count = rs.getInt(2);

                int index = 0;

                // The loop ends once the shifted mask reaches 0, so a mask of 0 adds nothing.
                while (gr > 0) {
                    if ((gr & 1) > 0) {
                        Integer grCount = map.get(index);
                        if (grCount == null) {
                            grCount = 0;
                        }

                        grCount += count;
                        map.put(index, grCount);
                    }

                    index++;
                    gr = gr >> 1;
                }
            }

            st.close();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }

        return map;
    }
}
