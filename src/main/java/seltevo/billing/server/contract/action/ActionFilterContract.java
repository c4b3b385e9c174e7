/*
 * Builds a filtered, paged list of contracts by assembling one WHERE clause from the request
 * parameters and running it twice on the slave connection. The first run fetches contract ids with
 * "title [ comment ]" text; the second counts the matches for the allRecord and page attributes.
 * The placeholders in the clause must be bound in exactly the order they were appended, which
 * setValuesToPs repeats condition by condition. Agents see only contracts whose list-type
 * parameter matches their own pid and value.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.ActionConType;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;

/**
 * Получение отфильтрованного списка договоров
 */
@ActionConType(ActionConType.MODE_SLAVE)
public class ActionFilterContract extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        // A user that is not found becomes null; setValuesToPs then binds no agent values.
        final User user = PermissionOfRoles.getUserById(userId).orElse(null);
        final boolean isAgent = PermissionOfRoles.userIsAgent(user);

        Page page = getPage();

        int id = getIntParameter("id", -1); // уникальный id договора
        int del = getIntParameter("del", 0); //0 - удалённые не показывать, 1 - показывать
        int firm = getIntParameter("firm", 0);
        int type = getIntParameter("type", -1);
        // The default of -1 keeps the group filter off and also keeps the gr=0 case below from
        // applying.
        long filter = getLongParameter("filter", -1);

        boolean showSub = getIntParameter("show_sub", 1) > 0;
        boolean showClosed = getBooleanParameter("show_closed", false);

        String contractMask = getParameter("contractMask", null);
        String contractComment = getParameter("contractComment", null);

        // The masks are compiled only to reject bad regex syntax with a readable message; the SQL
        // itself matches them with REGEXP.
        if (contractMask != null) {
            try {
                Pattern.compile(contractMask);
            } catch (PatternSyntaxException ex) {
                throw new BGMessageException("Номер договора содержит недопустимые символы");
            }
        }

        if (contractComment != null) {
            try {
                Pattern.compile(contractComment);
            } catch (PatternSyntaxException ex) {
                throw new BGMessageException("Комментарий содержит недопустимые символы");
            }
        }

        Element contracts = this.createElement(this.rootNode, "contracts");

        StringBuilder sb = new StringBuilder(150);
        // Starting with "1=1" lets every condition below begin with " AND", and it means where is
        // never empty.
        StringBuilder where = new StringBuilder("1=1");



        sb.append("SELECT id, concat( title, ' [ ', comment, ' ]' ) FROM contract ");
        sb.append(" LEFT JOIN contract_label_link AS labels ON contract.id=labels.contract_id ");

        // Agents are limited to contracts whose parameter row has the agent's pid and value, bound
        // in setValuesToPs as getContractPid and getContractCid.
        if (isAgent) {
            sb.append("LEFT JOIN contract_parameter_type_8 as par ON par.cid=contract.id ");
            where.append(" AND par.pid=? AND par.val=?");
        }

        // Both placeholders get the same filter value, so a contract matches only when all the
        // filter bits are set in gr: with filter 6, gr 7 gives 7&6=6 and matches, while gr 2 gives
        // 2 and is left out.
        if (filter > 0) {
            where.append(" AND gr&?=?");
        }

        // Open contracts are those with no end date or one that is not before today, which is
        // bound as the parameter.
        if (!showClosed) {
            where.append(" AND (date2 IS NULL OR ?<=date2 ) ");
        }
        // Blank or whitespace-only masks add no condition, and setValuesToPs checks the same way
        // so the two stay in step.
        if (contractMask != null && contractMask.trim().length() > 0) {
            where.append(" AND UPPER(title) REGEXP ?");
        }
        if (contractComment != null && contractComment.trim().length() > 0) {
            where.append(" AND UPPER(comment) REGEXP ?");
        }
        if (id > 0) {
            where.append(" AND contract.id = ? ");
        }

        if (firm > 0) {
            where.append(" AND pfid=?");
        }

        // Only 0 and 1 filter on fc; the default -1 or any other value leaves it unfiltered.
        if (type == 1 || type == 0) {
            where.append(" AND fc=?");
        }

        // With no filter criteria at all, and filter given as exactly 0, the list falls back to
        // contracts with no groups.
        if (filter == 0 && contractMask == null && contractComment == null && firm == 0 && type == -1 ) {
            where.append(" AND gr=0");
        }

        // Added after every placeholder condition; setValuesToPs binds no values for this part.
        ContractDao.addLabelAndDomainFilter(where, user);

        if (del == 0) {
            where.append(" AND del=0");
        }

        if (!showSub) {
            where.append(" AND scid IN ( 0, -1 )");
        }

        // Always true because where starts with "1=1", so WHERE is always appended.
        if (where.length() > 0) {
            sb.append(" WHERE ");
            sb.append(where);
        }

        // Grouping collapses the duplicate rows that appear when a contract has several labels in
        // the left join.
        sb.append(" GROUP BY contract.id");
        sb.append(" ORDER BY title");

        // A page size of 0 or less returns all rows with no LIMIT.
        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }

        int i = 1;

        PreparedStatement ps = conSlave.prepareStatement(sb.toString());
        i = setValuesToPs(id, firm, type, filter, showClosed, contractMask, contractComment, user, i, ps);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            addListItem(contracts, rs.getString(1), rs.getString(2));
        }
        rs.close();
        ps.close();

        i = 1;
        // The count query returns one row, which overwrites this starting value.
        int records = 1;
        sb = new StringBuilder(50);
        // Counts the same WHERE clause without GROUP BY or LIMIT, so the total covers all pages.
        sb.append("SELECT count(*) FROM contract ");
        if (isAgent) {
            sb.append("LEFT JOIN contract_parameter_type_8 as par ON par.cid=contract.id ");
        }
        if (where.length() > 0) {
            sb.append(" WHERE ");
            sb.append(where);
        }
        ps = conSlave.prepareStatement(sb.toString());

        i = setValuesToPs(id, firm, type, filter, showClosed, contractMask, contractComment, user, i, ps);
        rs = ps.executeQuery();
        while (rs.next()) {
            records = rs.getInt(1);
        }
        rs.close();
        ps.close();

        contracts.setAttribute("allRecord", String.valueOf(records));
        if (page.getPageSize() > 0) {
            page.setRecordCount(records);
            setPageAttribute(contracts, page);
        }
    }

    /**
     * Binds values in the same order as the conditions appended in doAction, starting at index i,
     * and returns the next free index. Each branch here must keep the same condition as its
     * counterpart there, or the values move to the wrong placeholders.
     */
    protected int setValuesToPs(int id, int firm, int type, long filter, boolean showClosed, String contractMask, String contractComment, User user, int i, PreparedStatement ps) throws SQLException {
        if (user != null && PermissionOfRoles.userIsAgent(user)) {
            ps.setInt(i++, user.getContractPid());
            ps.setInt(i++, user.getContractCid());
        }

        if (filter > 0) {
            ps.setLong(i++, filter);
            ps.setLong(i++, filter);
        }
        if (!showClosed) {
            // The current date bounds date2 for the open-contract condition.
            Date date = new Date();
            ps.setDate(i++, TimeUtils.convertDateToSqlDate(date));
        }
        if (contractMask != null && contractMask.trim().length() > 0) {
            // Uppercased to match the UPPER(title) and UPPER(comment) sides of the REGEXP
            // conditions.
            ps.setString(i++, contractMask.toUpperCase());
        }
        if (contractComment != null && contractComment.trim().length() > 0) {
            ps.setString(i++, contractComment.toUpperCase());
        }
        if (id > 0) {
            ps.setInt(i++, id);
        }
        if (firm > 0) {
            ps.setInt(i++, firm);
        }
        if (type == 1 || type == 0) {
            ps.setInt(i++, type);
        }

        return i;
    }
}
