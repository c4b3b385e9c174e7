/*
 * Finds contracts by postal address. The value must hold four braced fields (street id, house
 * number, fraction and flat), which parseAddressFromParam extracts. addWhereQuery turns the filled
 * fields into conditions on the joined address-parameter and house tables, and extractContracts
 * runs the query and builds contracts from its first three columns.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Поиск договора по адресу
 */

public class SearchContractByAddress
        extends SearchContractModule {
    @Override
    public String getName() {
        return "address";
    }

    @Override
    public List<Contract> findContracts(Connection con, SearchContract search, String param, Date date) {
        // запрос
        String sqlDate = TimeUtils.formatSQLDate(date);
        StringBuilder query = new StringBuilder(200);
        addContractSelectPart(query);
        // только с таблицей адреса
        query.append(" INNER JOIN contract_parameter_type_2 ");
        query.append(" AS addr ON contract.id=addr.cid ");
        query.append(" INNER JOIN address_house as house ");
        query.append(" ON addr.hid=house.id");
        // отбор
        query.append(" WHERE ");
        addContractFilter(query, search, sqlDate);
        // A value that can't be parsed gives null, which addWhereQuery turns into AND 1=0, so no
        // contract is returned rather than every one.
        addWhereQuery(query, parseAddressFromParam(param));
        // ограничение выборки и фильтр по названию
        addLimitAndTitleRegexpFilter(query, search);

        //выгрузка данных
        return extractContracts(con, query.toString());
    }

    private Map<String, String> parseAddressFromParam(String param) {
        // Expects a value such as "{12}{5}{А}{34}", meaning street 12, house 5, fraction А and
        // flat 34. Fields one, two and four must be digits, while the fraction may be empty;
        // find() lets the pattern sit anywhere in the value.
        Pattern p = Pattern.compile("(\\{\\d+\\})(\\{\\d+\\})(\\{[\\WА-яA-z0-9]*\\})(\\{\\d+\\})");
        Matcher m = p.matcher(param);

        if (m.find()) {
            // вырезаем значения из строки, убираем скобки
            String streetid = param.substring(m.start(1) + 1, m.end(1) - 1);
            String housenum = param.substring(m.start(2) + 1, m.end(2) - 1);
            String fracnum = param.substring(m.start(3) + 1, m.end(3) - 1);
            String flatnum = param.substring(m.start(4) + 1, m.end(4) - 1);

            Map<String, String> result = new HashMap<>();
            result.put("streetid", streetid);
            result.put("housenum", housenum);
            result.put("fracnum", fracnum);
            result.put("flatnum", flatnum);
            return result;
        } else {
            return null;
        }
    }

    private void addWhereQuery(StringBuilder query, Map<String, String> values) {
        if (values != null) {
            String val = values.get("streetid");
            // A zero id means any street; house and flat follow the same rule.
            if (Utils.parseInt(val) > 0) {
                query.append(" AND house.streetid=" + val);
            }
            val = values.get("housenum");
            if (Utils.parseInt(val) > 0) {
                query.append(" AND house.house=" + val);
            }
            val = values.get("flatnum");
            if (Utils.parseInt(val) > 0) {
                // A flat matches when its only digits are this number: for 34, "34а" and "кв.34"
                // match, but "134" and "34/1" do not.
                query.append(" AND addr.flat REGEXP '^[^[:digit:]]*" + val + "[^[:digit:]]*$'");
            }
            val = values.get("fracnum");
            // A blank or "0" fraction adds no condition; otherwise backslashes and single quotes
            // are doubled before the value goes inside the SQL literal.
            if (Utils.notBlankString(val) && !val.equals("0")) {
                query.append(" AND house.frac='" + val.replace("\\", "\\\\").replace("'", "''") + "'");
            }
        } else {
            query.append(" AND 1=0 ");
        }
    }

    private List<Contract> extractContracts(Connection con, String query) {
        List<Contract> result = new ArrayList<Contract>();
        try {
            PreparedStatement ps = con.prepareStatement(query.toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Contract contract = new Contract();
                // Columns are read by position, so the select part must list id, title and comment
                // first, in that order.
                contract.setId(rs.getInt(1));
                contract.setTitle(rs.getString(2));
                contract.setComment(rs.getString(3));
                result.add(contract);
            }
            rs.close();
            ps.close();

        } catch (Exception e) {
            // Any failure, including SQL errors, is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }

        return result;
    }

}
