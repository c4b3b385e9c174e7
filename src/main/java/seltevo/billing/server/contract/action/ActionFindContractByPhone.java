/*
 * Lists contracts that have phone entries under the given parameter ids, optionally only those
 * with one exact phone number, together with each contract's title, comment, group mask and
 * current balance. The parameter id list is inlined into the SQL after a format check, while the
 * phone is bound as a value. The balance is computed per row through BalanceUtils on the same
 * connection.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.ActionConType;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;

/**
 * Поиск договора по телефону и параметрам
 */
@ActionConType(ActionConType.MODE_SLAVE)
public class ActionFindContractByPhone extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        String parameters = getParameter("parameters");
        Element contracts = this.createElement(this.rootNode, "contracts");

        if (parameters == null || parameters.trim().length() == 0) {
            throw new BGIllegalArgumentException();
        }

        // список параметров вставляется в запрос, поэтому допускаются только числа через запятую
        if (!parameters.matches("\\s*-?\\d+(\\s*,\\s*-?\\d+)*\\s*")) {
            throw new BGIllegalArgumentException();
        }

        String phone = getParameter("phone");
        // An empty phone is treated like no phone, which drops the phone condition and returns
        // every contract with an entry under the listed parameters.
        if (phone != null && phone.length() == 0) {
            phone = null;
        }
        String phoneSearchPrefix = setup.get("phone.search.prefix", "7");
        if (phone != null) {
            // The configured prefix, "7" by default, goes before the number as given, so
            // "9001234567" is searched as "79001234567".
            phone = phoneSearchPrefix + phone;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT contract.id, contract.title, contract.comment, contract.gr ");
        sb.append("FROM contract LEFT JOIN ");
        sb.append("contract_parameter_type_phone_item");
        // Because the WHERE clause tests t2.pid, contracts with no phone rows are excluded despite
        // the LEFT JOIN.
        sb.append(" AS t2 ON contract.id=t2.cid WHERE t2.pid in ( ");
        sb.append(parameters);
        sb.append(")");

        if (phone != null) {
            sb.append(" AND t2.phone=?");
        }

        int index = 1;

        PreparedStatement ps = con.prepareStatement(sb.toString());
        if (phone != null) {
            ps.setString(index++, phone);
        }

        // One date is taken before the loop, so every balance in the response is for the same day.
        LocalDate now = LocalDate.now();

        BalanceUtils bu = new BalanceUtils(con);

        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            int contractId = rs.getInt(1);

            Element element = createElement(contracts, "item");
            element.setAttribute("id", String.valueOf(contractId));
            element.setAttribute("title", rs.getString(2));
            element.setAttribute("comment", rs.getString(3));
            element.setAttribute("group", String.valueOf(rs.getLong(4)));
            element.setAttribute("balance", String.valueOf(bu.getBalance(now, contractId)));
        }

        rs.close();
        ps.close();

        bu.close();
    }
}
