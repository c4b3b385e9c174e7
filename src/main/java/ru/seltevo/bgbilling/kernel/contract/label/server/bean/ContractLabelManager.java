/*
 * Reads and edits a tree of contract groups and labels stored in contract_label, together with the
 * contract-to-label links in contract_label_link, through one JDBC connection supplied by the
 * caller. Ids below 66 are group entries that mirror the 64-bit contract.gr mask, with bit i
 * matching label id i+2, and the sync methods copy data between the two forms. Items with ids 1
 * and 100 act as roots and are built in memory rather than read. Every public method wraps
 * SQLException in BGException, and no method commits, rolls back or closes the connection.
 */
package ru.seltevo.bgbilling.kernel.contract.label.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelType;
import ru.seltevo.bgbilling.kernel.contract.label.server.service.ContractLabelServiceImpl;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class ContractLabelManager {
    /**
     * Tree items; the columns this class reads and writes are id, parent_id, title, type,
     * sort_position, comment and forbidden.
     */
    protected static final String TABLE_CONTRACT_LABEL = "contract_label";
    /**
     * Link rows pairing contract_id with label_id.
     */
    protected static final String TABLE_CONTRACT_LABEL_LINK = "contract_label_link";

    /**
     * Owned by the caller; statements run in whatever transaction mode it is in, and it is never
     * closed here.
     */
    private Connection con;

    public ContractLabelManager(Connection con) {
        this.con = con;
    }

    /**
     * Returns a flat list holding both synthetic roots and every stored row, optionally with
     * per-label contract counts. It then renumbers label sort positions if the check fails and
     * sorts the list.
     */
    public List<ContractLabelItem> getContractLabelItemList( boolean calcCount ) throws BGException {
        List<ContractLabelItem> result = new ArrayList<>();

        try {
            Map<Integer, ContractLabelItem> map = new HashMap<>();

            // Ids 1 and 100 are the parent_id values that stored rows use to sit under the group
            // and label branches; getTree relies on the same ids.
            ContractLabelItem groups = getRootLabelItem(1, "Группы договора", ContractLabelType.GROUP);
            ContractLabelItem labels = getRootLabelItem(100, "Метки договора", ContractLabelType.LABEL);

            result.add(groups);
            result.add(labels);

            Statement st = con.createStatement();
            StringBuilder query = new StringBuilder( 1024 );

            query.append( "SELECT * FROM " ).append( TABLE_CONTRACT_LABEL ).append( " ORDER BY title" );

            ResultSet rs = st.executeQuery(query.toString());
            ContractLabelItem ContractLabelItem;
            while( rs.next() ) {
                ContractLabelItem = getContractLabelItemFromRS( rs );
                // The id map lets the count pass attach totals without scanning the list.
                map.put( ContractLabelItem.getId(), ContractLabelItem );
                result.add(ContractLabelItem);
            }
            rs.close();

            if( calcCount ) {
                query.setLength( 0 );
                // A label_id with no matching row in contract_label is skipped by the null check
                // below, and labels with no links get no setContractLinkCount call.
                query.append( "SELECT label_id, count(*) FROM " ).append( TABLE_CONTRACT_LABEL_LINK ).append( " GROUP BY label_id" );
                rs = st.executeQuery( query.toString() );

                while( rs.next() ) {
                    ContractLabelItem = map.get( rs.getInt( 1 ) );
                    if( ContractLabelItem != null ) {
                        ContractLabelItem.setContractLinkCount( rs.getInt( 2 ) );
                    }
                }
                rs.close();
            }
            st.close();

            // Only LABEL_ITEM rows take part in the sort check, kept in the title order of the
            // query; group rows and the roots are left as loaded.
            List<ContractLabelItem> onlyLabels = result.stream().filter(label -> label.getContractLabelType().equals(ContractLabelType.LABEL_ITEM)).collect(Collectors.toList());
            // If the check fails, stored sort_position values are rewritten to 0..n-1 in title
            // order. For example, labels B, A, C with positions 0, 0, 3 are stored as A=0, B=1,
            // C=2.
            if (!checkSorting(onlyLabels)) {
                toCorrectSortingValues(onlyLabels);
            }
            // The final order comes from ContractLabelItem's own comparison, not from the title
            // order of the query.
            Collections.sort(result);

            return result;
        } catch( Exception ex ) {
            throw new BGException( ex );
        }
    }

    /**
     * Passes only when exactly one item has sort position 0. Positions 0,1,2 pass, while 0,0,1 and
     * 1,2,3 fail; an empty list fails too and leads to an empty update batch.
     */
    private boolean checkSorting(List<ContractLabelItem> labels) {
        return labels.stream().filter(item -> item.getSortPosition() == 0).count() == 1;
    }

    /**
     * Sends one batch that gives each item its list index as sort_position, so the first item gets
     * 0; the item objects themselves are not changed.
     */
    private void toCorrectSortingValues(List<ContractLabelItem> labels) throws SQLException {
        String query = "update " + TABLE_CONTRACT_LABEL + " set sort_position=? where id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            for (int x = 0; x < labels.size(); x++) {
                ps.setInt(1, x);
                ps.setInt(2, labels.get(x).getId());
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    /**
     * Returns the label ids linked to the contract in the order the database yields them, or an
     * empty list when there are none.
     */
    public List<Integer> getContractLabelIds( int contractId ) throws BGException {
        List<Integer> result = new ArrayList<Integer>();

        String query = "SELECT label_id FROM " + TABLE_CONTRACT_LABEL_LINK + " WHERE contract_id=" + contractId;

        try {
            try (Statement st = con.createStatement()) {
                try (ResultSet rs = st.executeQuery(query)) {
                    while( rs.next() ) {
                        result.add( rs.getInt( 1 ) );
                    }
                }
            }

            return result;
        } catch( Exception ex ) {
            throw new BGException( ex );
        }
    }

    /**
     * Replaces all links of the contract with the given ids, then rewrites contract.gr from the
     * group ids among them.
     */
    public void setContractLabelIds(int contractId, List<Integer> ids ) throws BGException {
        // The set drops duplicates before the batch insert. A null list throws
        // NullPointerException here, unwrapped and before anything is deleted.
        Set<Integer> labelIds = new HashSet<>( ids );

        String query = "DELETE FROM " + TABLE_CONTRACT_LABEL_LINK + " WHERE contract_id=?";

        // The delete, the insert batch and the gr update each run and fail separately; whether an
        // earlier step stays applied after a later failure depends on the caller's transaction.
        try( PreparedStatement ps = con.prepareStatement( query ) ) {
            ps.setInt( 1, contractId );
            ps.executeUpdate();
        } catch( Exception ex ) {
            throw new BGException( ex );
        }

        query = "INSERT INTO " + TABLE_CONTRACT_LABEL_LINK + " SET contract_id=?, label_id=?";

        try( PreparedStatement ps = con.prepareStatement( query ) ) {
            ps.setInt( 1, contractId );

            // An empty set gives an empty batch, which leaves the contract with no links and an
            // empty group list below.
            for( Integer id : labelIds ) {
                ps.setInt( 2, id );
                ps.addBatch();
            }
            ps.executeBatch();
        } catch( Exception ex ) {
            throw new BGException( ex );
        }

        // Subtracting 2 turns a group label id into its bit number. For example, ids 3, 5 and 120
        // give bits 1 and 3, and 120 is ignored.
        List<Integer> groupIds = new ArrayList<>();
        labelIds.forEach(i -> {
            if (i < 66) {
                groupIds.add(i-2);
            }
        });

        // The bit numbers are passed to Utils.enumToMask as a comma-separated string such as
        // "1,3", and its long result is stored as gr.
        long groups = Utils.enumToMask( Utils.toString( groupIds, "," ) );

        query = "UPDATE contract SET gr=? WHERE id=?";

        try {
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setLong(1, groups);
                ps.setInt(2, contractId);
                ps.executeUpdate();
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Inserts a new item when its id is 0 or less, and otherwise updates the row with that id. For
     * a new item, the id and sort position are set on the object that was passed in.
     */
    public void updateContractLabelTreeItem( ContractLabelItem contractLabelItem ) throws BGException {
        try {
            String maxIdQuery = "SELECT MAX(id) AS maxId FROM contract_label";
            // MAX(id) on an empty table returns NULL, which getInt reads as 0, so an empty table
            // counts as below 100.
            int maxIdInTable = 0;

            try (Statement maxSt = con.createStatement();
                 ResultSet maxRs = maxSt.executeQuery(maxIdQuery)) {
                if (maxRs.next()) {
                    maxIdInTable = maxRs.getInt("maxId");
                }
            }

            // Проверяем, попадает ли новая запись между 65 и 100
            boolean addAfterGroups = contractLabelItem.getId() <= 0 && (maxIdInTable >= 100 ? false : true);

            String query;

            // A new item's sort position is replaced by the next free one, while an update keeps
            // the value the caller set.
            if( contractLabelItem.getId() <= 0 ) {
                // Для новой записи получаем следующий sort_position
                contractLabelItem.setSortPosition(getNextSortPosition());
                query = "INSERT INTO " + TABLE_CONTRACT_LABEL + " SET " + "parent_id=?, title=?, type=?, sort_position=?, comment=?, forbidden=?";
            } else {
                query = "UPDATE " + TABLE_CONTRACT_LABEL + " SET " + "parent_id=?, title=?, type=?, sort_position=?, comment=?, forbidden=?" + " WHERE id=?";
            }
            // Only new items reach this branch, so the suffix always extends the INSERT's SET
            // list. With groups alone (for example, max id 65), the first label is stored as id
            // 101; later inserts see max id 101 and fall back to generated ids.
            if (addAfterGroups) {
                query += ", id=101";
            }

            try( PreparedStatement ps = con.prepareStatement( query ) ) {
                int index = 1;
                ps.setInt( index++, contractLabelItem.getParentId() );
                ps.setString( index++, contractLabelItem.getTitle() );
                // The type is stored as its enum ordinal, so reordering the ContractLabelType
                // constants changes the number each type is saved as.
                ps.setInt( index++, contractLabelItem.getContractLabelType().ordinal() );
                ps.setInt( index++, contractLabelItem.getSortPosition() );
                ps.setString( index++, contractLabelItem.getComment() );
                ps.setInt( index++, contractLabelItem.isForbiddenEdit() ? 1 : 0 );

                // Since addAfterGroups is never true for a positive id, this binds the WHERE id
                // parameter exactly when the UPDATE text was chosen.
                if( contractLabelItem.getId() > 0 &&
                        !addAfterGroups ) {
                    ps.setInt( index++, contractLabelItem.getId() );
                }

                ps.executeUpdate();

                if( contractLabelItem.getId() <= 0 ) {
                    // The id written back is either the forced 101 or what
                    // ServerUtils.lastInsertId reports for this connection right after the insert.
                    contractLabelItem.setId( addAfterGroups ? 101 : ServerUtils.lastInsertId( con ) );
                }
            }
        } catch( Exception ex ) {
            throw new BGException( ex );
        }
    }

    /**
     * Returns 1 when the table has no sort_position values, and otherwise the largest one plus
     * one; for example, a maximum of 7 gives 8. The if and isnull calls are MySQL functions.
     */
    private int getNextSortPosition() throws SQLException {
        int sortPosition = 0;
        String query = "SELECT if( isnull( max(sort_position) ), 1, max(sort_position) + 1 ) " + "FROM " + TABLE_CONTRACT_LABEL;
        try (Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(query)) {
            if (rs.next()) {
                sortPosition = rs.getInt(1);
            }
        }
        return sortPosition;
    }

    /**
     * Links are deleted before the item itself; rows whose parent_id points at this item are left
     * untouched.
     */
    public void removeContractLabelItem( int contractLabelItemId ) throws BGException {
        try {
            try( Statement st = con.createStatement() ) {
                StringBuilder query = new StringBuilder();
                query.append("DELETE FROM ").append(TABLE_CONTRACT_LABEL_LINK).append(" WHERE label_id=").append(contractLabelItemId);

                st.executeUpdate( query.toString() );

                query.setLength( 0 );
                query.append("DELETE FROM ").append(TABLE_CONTRACT_LABEL).append(" WHERE id=").append(contractLabelItemId);

                st.executeUpdate( query.toString() );
            }
        } catch( Exception ex ) {
            throw new BGException( ex );
        }
    }

    /**
     * Maps one contract_label row; forbidden becomes true only for the stored value 1.
     */
    private ContractLabelItem getContractLabelItemFromRS( ResultSet rs ) throws SQLException {
        ContractLabelItem contractLabelItem = new ContractLabelItem();
        contractLabelItem.setId( rs.getInt( "id" ) );
        contractLabelItem.setParentId( rs.getInt( "parent_id" ) );
        contractLabelItem.setTitle( rs.getString( "title" ) );
        contractLabelItem.setContractLabelType( ContractLabelType.getType(rs.getInt( "type" )) );
        contractLabelItem.setSortPosition( rs.getInt( "sort_position" ) );
        contractLabelItem.setComment( rs.getString( "comment" ) );
        contractLabelItem.setForbiddenEdit( rs.getInt( "forbidden" ) == 1 );
        return contractLabelItem;
    }

    /**
     * Builds a nested tree under an in-memory root with id 1, and the label root with id 100 is
     * attached to it after the loop.
     */
    public ContractLabelItem getTree() throws BGException {
        ContractLabelItem root = getRootLabelItem(1, "Группы и метки договора", ContractLabelType.GROUP);
        ContractLabelItem labels = getRootLabelItem(100, "Метки", ContractLabelType.LABEL);

        List<ContractLabelItem> contractLabelItems = new ArrayList<>();
        try {
            Statement st = con.createStatement();
            // There is no ORDER BY here, so sibling order follows whatever order the database
            // returns.
            ResultSet rs = st.executeQuery("SELECT * FROM " + TABLE_CONTRACT_LABEL);
            while (rs.next()) {
                ContractLabelItem labelItemFromRS = getContractLabelItemFromRS(rs);
                contractLabelItems.add(labelItemFromRS);
            }

            rs.close();
        } catch (SQLException e) {
            throw new BGException(e);
        }

        // Only rows whose parent_id is 1 or 100 start a branch, and addChild pulls in their
        // descendants. Rows whose parent chain reaches neither root are left out of the result.
        for (ContractLabelItem item : contractLabelItems) {
            if (item.getParentId() == root.getId()) {
                root.addChild(item);
                addChild(item.getId(), item, contractLabelItems);
            } else if (item.getParentId() == labels.getId()) {
                labels.addChild(item);
                addChild(item.getId(), item, contractLabelItems);
            }
        }

        root.addChild(labels);

        return root;
    }

    /**
     * Rebuilds the group part of contract_label from enabled contract_group rows. All ids below 66
     * are deleted first, then each group id g is inserted as g+2 under parent 1, so group 0
     * becomes label 2 and group 63 becomes 65.
     */
    public void syncLabelAndGroupDirectory() throws BGException {
        try {
            Statement st = con.createStatement();
            st.executeUpdate("DELETE FROM contract_label WHERE id < 66");
            st.close();
            st = con.createStatement();
            // forbidden is set to 1 for non-editable groups and 0 for editable ones; no
            // sort_position value is supplied.
            st.executeUpdate("INSERT INTO contract_label ( id, parent_id, type, title, comment, forbidden ) SELECT id+2, 1, 1, title, comment, IF(editable, 0, 1) FROM contract_group WHERE enable=1");
            st.close();
        } catch (Exception e) {
            // The error is logged under the service implementation's logger before it is rethrown.
            LogManager.getLogger( ContractLabelServiceImpl.class ).error( e );
            throw new BGException(e);
        }
    }

    /**
     * Recomputes group links (label ids below 66) from contract.gr, either for one contract or,
     * when contractId is below 1, for every contract.
     */
    public void syncLabelAndGroupContract( int contractId ) throws BGException {
        try {
            boolean all = contractId < 1;
            // The delete only touches group links; the AND clause narrows it to one contract, and
            // links to labels at 66 or above stay.
            try( PreparedStatement psDelete = con.prepareStatement( "DELETE FROM contract_label_link WHERE label_id < 66" + (all ? "" : " AND contract_id=?") ) ) {
                if(!all) {
                    psDelete.setInt( 1, contractId );
                }
                psDelete.executeUpdate();
            }
            try( PreparedStatement ps = con.prepareStatement( "INSERT INTO contract_label_link ( contract_id, label_id ) SELECT id, ? FROM contract WHERE gr&(1<<?)>0" );
                PreparedStatement psInsert = con.prepareStatement( "INSERT INTO contract_label_link SET contract_id=?, label_id=?" );
                PreparedStatement psSelect = con.prepareStatement( "SELECT id, gr FROM contract WHERE gr > 0 AND id=?" ) ) {
                // Runs 64 INSERT ... SELECT statements, one per bit i, and each links every
                // contract with that bit set to label i+2.
                if( all ) {
                    for( int i = 0; i < 64; i++ ) {
                        ps.setInt( 1, i + 2 );
                        ps.setInt( 2, i );

                        ps.executeUpdate();
                    }
                } else {
                    psSelect.setInt( 1, contractId );
                    // No row comes back when gr is not above 0, and the contract is then left with
                    // no group links.
                    try( ResultSet rs = psSelect.executeQuery() ) {
                        while( rs.next() ) {
                            psInsert.setInt( 1, rs.getInt( 1 ) );

                            // Each set bit pos adds label pos+2; for example, gr=5 (binary 101)
                            // sets bits 0 and 2 and yields labels 2 and 4.
                            for( int pos = 0; pos < 64; pos++ ) {
                                if( ( rs.getLong( 2 ) & ( 1L << pos ) ) > 0 ) {
                                    psInsert.setInt( 2, pos + 2 );
                                    psInsert.executeUpdate();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    /**
     * Works depth-first: it scans the whole list for items whose parent_id equals up, attaches
     * each one to rootItem and recurses into it, so each level costs a full pass over the list.
     */
    protected void addChild( int up, ContractLabelItem rootItem, List<ContractLabelItem> list ) {
        for( ContractLabelItem listItem : list ) {
            if( up == listItem.getParentId() ) {
                rootItem.addChild( listItem );
                addChild( listItem.getId(), listItem, list );
            }
        }
    }

    /**
     * Builds a synthetic root with parent 0, not selected, and sort position 1 for GROUP or 2 for
     * any other type.
     */
    private ContractLabelItem getRootLabelItem( int id, String title, ContractLabelType type ) {
        ContractLabelItem result = new ContractLabelItem();
        result.setId( id );
        result.setTitle( title );
        result.setContractLabelType( type );
        result.setSelected( false );
        result.setParentId( 0 );
        result.setSortPosition( type.equals( ContractLabelType.GROUP ) ? 1 : 2 );
        return result;
    }

    /**
     * Maps each contract id to its label ids, covering only contracts with at least one link whose
     * label_id is above 0; the WHERE on the joined column drops the unlinked rows the LEFT JOIN
     * would add.
     */
    public Map<Integer, List<Integer>> getContractListWithLabels() throws BGException {
        Map<Integer, List<Integer>> contractLabels = new HashMap<>();
        String query = "select c.id, label.label_id from contract as c left join contract_label_link as label on c.id=label.contract_id where label.label_id>0 order by c.id";
        try {
            try (Statement statement = con.createStatement()) {
                try (ResultSet rs = statement.executeQuery(query)) {
                    int tempCid = 0;

                    while (rs.next()) {
                        int cid = rs.getInt("c.id");
                        // Grouping relies on ORDER BY c.id, starting a new list whenever the id
                        // changes. For example, rows (5,3), (5,7), (9,2) give {5=[3,7], 9=[2]}.
                        if (cid != tempCid) {
                            tempCid = cid;
                            List<Integer> labelIds = new ArrayList<>();
                            labelIds.add(rs.getInt("label.label_id"));
                            contractLabels.put(cid, labelIds);
                        } else {
                            contractLabels.get(cid).add(rs.getInt("label.label_id"));
                        }
                    }
                }

                return contractLabels;
            }

        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Counts the link rows for one label and returns 0 when none exist.
     */
    public int getContractCountByLabel(int labelId) throws BGException {
        int contractCount = 0;
        String query = "select count(*) as count from contract_label_link where label_id=" + labelId;
        try {
            try (Statement statement = con.createStatement()) {
                try (ResultSet rs = statement.executeQuery(query)) {
                    if (rs.next()) {
                        contractCount = rs.getInt("count");
                    }
                }

                return contractCount;
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

}
