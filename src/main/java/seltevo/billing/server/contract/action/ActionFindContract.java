/*
 * Answers a contract search request: it reads request parameters, runs one of several SQL searches
 * over contract parameters or over parameters of objects attached to contracts, and adds each hit
 * as an item element under a contracts element of the root node. doAction first fills the shared
 * fields filter, showClosed, page and parameters, then dispatches on the type string, which is a
 * leading c or o followed by a number. Each select method joins its value table, adds the shared
 * filter and the user's permission joins and conditions, and binds placeholders in the order they
 * appear in the SQL. It leaves the total hit count in records, which doAction then copies into the
 * page info and the allRecord attribute.
 */
package seltevo.billing.server.contract.action;

import static ru.seltevo.common.Utils.notBlankString;
import static ru.seltevo.common.Utils.notEmptyString;

import seltevo.billing.server.ActionConType;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Optional;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;

/**
 * поиск договоров
 */
@ActionConType(ActionConType.MODE_SLAVE)
public class ActionFindContract
        extends ActionBase {
    //контейнер для информации о страницах
    private Page page = null;
    /**
     * Total hit count, set by executeQuery2 or by the found-rows call and read by doAction after
     * dispatch; if no search branch runs, it keeps its current value, which is 0 on a fresh
     * instance.
     */
    private int records = 0;
    /**
     * Shared AND conditions inserted into every search; when closed rows are hidden it carries one
     * date placeholder, which is why each search binds today's date whenever showClosed is false.
     */
    private String filter = "";
    /**
     * Comma-separated parameter ids cleaned by toIdList, or null when the request has none; the
     * contract text, contact, date and phone searches and the object text and date searches return
     * early when it is blank.
     */
    private String parameters = null;
    /**
     * Set by doAction before dispatch; every search checks it to decide whether the date
     * placeholder in filter must be bound.
     */
    private boolean showClosed = true;

    /**
     * Must run before any select method, because they all read the fields it sets; they are
     * private and only called from here.
     */
    @Override
    public void doAction()
            throws SQLException, BGException {
        //удаленные договора
        int del = getIntParameter("del", -1);
        //группа договора
        int fc = getIntParameter("fc", -1);
        // Both flags default to 1, so sub-contracts and closed rows are included unless the
        // request sends 0 or less.
        boolean showSub = getIntParameter("show_sub", 1) > 0;
        showClosed = getIntParameter("show_closed", 1) > 0;
        String type = getParameter("type", null);

        // del defaults to -1, which adds nothing; only an explicit 0 adds del=0, and other values
        // also add nothing. fc adds its equality only for values 0 and above.
        filter = del == 0 ? " AND del=0 " : "";
        filter += fc > -1 ? " AND fc=" + fc + " " : "";
        if (!showSub) {
            // Keeps only rows whose scid is 0 or -1.
            filter += " AND scid IN ( 0, -1 ) ";
        }

        // A row passes when its end date is unset or is today or later. The condition ends in a
        // placeholder; because filter sits ahead of the search-specific conditions, this is the
        // first placeholder in every search except the object list search, where param_id=? comes
        // first.
        if (!showClosed) {
            if (type.startsWith("c")) {
                filter += " AND (contract.date2 IS NULL OR ?<=contract.date2 ) ";
            } else {
                filter += " AND (object.date2 IS NULL OR ?<=object.date2 ) ";
            }
        }


        // Page size decides whether LIMIT is appended and whether page attributes are written.
        page = getPage();
        parameters = toIdList(getParameter("parameters"));

        Element contracts = createElement(rootNode, "contracts");
        // Number after the first character, e.g. "c10" gives 10 for the phone search and "o4"
        // gives 4 for the object address search; contract type 8 runs the address search.
        // Unmatched prefixes or numbers run no search and leave contracts empty.
        int typeId = Utils.parseInt(type.substring(1));

        if (type.startsWith("c")) {
            if (typeId == 1) {
                selectForType1(contracts);
            } else if (typeId == 8) {
                selectForType2(contracts);
            } else if (typeId == 3) {
                selectForType3(contracts);
            } else if (typeId == 6) {
                selectForType6(contracts);
            } else if (typeId == 7) {
                selectForType7(contracts);
            } else if (typeId == 10) {
                selectForTypePhone(contracts);
            }
        }
        else if (type.startsWith("o")) {
            if (typeId == 1) {
                selectForTypeText(contracts);
            } else if (typeId == 2) {
                selectForTypeList(contracts);
            } else if (typeId == 3) {
                selectForTypeDate(contracts);
            } else if (typeId == 4) {
                selectForTypeAddress(contracts);
            } else if (typeId == 5) {
                selectForTypeId(contracts);
            }
        }

        // Page attributes only when paging is on; allRecord is written in every case.
        if (page.getPageSize() > 0) {
            page.setRecordCount(records);
            setPageAttribute(contracts, page);
        }

        contracts.setAttribute("allRecord", String.valueOf(records));
    }

    /**
     * параметры типа: текст
     */
    private void selectForType1(Element contracts)
            throws SQLException {
        // Without parameter ids the IN list would be empty, so the search returns with nothing
        // added.
        if (parameters == null || parameters.trim().length() == 0) {
            return;
        }
        String parameter = getParameter("parameter");

        if (parameter == null || parameter.trim().length() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder(150);
        StringBuilder count = new StringBuilder(150);
        StringBuilder where = new StringBuilder(100);

        // Column 2 joins title and comment as "title [ comment ]", so the item title shows both;
        // DISTINCT collapses several matching parameter rows of one contract.
        sb.append("SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ]' ) ");
        sb.append("FROM contract LEFT JOIN contract_parameter_type_1 AS t2 ON contract.id=t2.cid ");
        // The count query shares the same join and, below, the same where text, so its count
        // matches the unpaged hit set.
        count.append("SELECT count(DISTINCT contract.id) FROM contract LEFT JOIN contract_parameter_type_1 AS t2 ON contract.id=t2.cid ");
        where.append("WHERE t2.pid in ( ");
        where.append(parameters);
        where.append(") ");
        where.append(filter);
        where.append("AND UPPER(t2.val) REGEXP ?");

        // Called after the FROM joins are built and before where is appended, so permission joins
        // land between the FROM joins and WHERE while its conditions go at the end of where.
        addUserPermission(sb, count, where);

        sb.append(where);
        sb.append(" ORDER BY contract.title");

        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }
        // count gets the identical where, including permission conditions, so both statements have
        // the same placeholders.
        count.append(where);

        PreparedStatement ps = con.prepareStatement(sb.toString());
        int index = 1;
        if (!showClosed) {
            // Binding order follows the SQL: date first (from filter), then the pattern. The
            // pattern is upper-cased and compared with UPPER(t2.val), so "ab" matches values
            // containing "AB" or "ab"; it is used as a regex as given.
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        ps.setString(index++, parameter.toUpperCase());
        executeQuery1(contracts, ps);
        ps.close();

        // Same bindings repeated for the count statement; executeQuery2 stores its result in
        // records.
        ps = con.prepareStatement(count.toString());
        index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        ps.setString(index++, parameter.toUpperCase());
        executeQuery2(ps);
        ps.close();
    }

    /**
     * параметры типа: адрес
     */
    private void selectForType2(Element contracts)
            throws SQLException {
        // Defaults 0 and -1 mean no condition; only positive ids narrow the search.
        int city = getIntParameter("city", 0);
        int street = getIntParameter("street", 0);
        int house = getIntParameter("house", -1);
        int houseId = getIntParameter("houseId", -1);
        String frac = getParameter("frac"); // дробь может иметь буквенное значение
        String flat = getParameter("flat");
        String room = getParameter("room");
        int pod = getIntParameter("pod", -1);

        //формируем запрос для поиска по адресным параметрам договоров
        StringBuilder sb = new StringBuilder();
        // SQL_CALC_FOUND_ROWS lets foundRows return the total ignoring LIMIT, so no separate count
        // query is built and addUserPermission gets null for count.
        sb.append("SELECT SQL_CALC_FOUND_ROWS DISTINCT contract.id, contract.title, concat( contract.comment, '   [ АДРЕС: ', addr.address, ' ]' ) as comment");
        sb.append(" FROM contract_parameter_type_2 AS addr");
        sb.append(" INNER JOIN contract ON contract.id=addr.cid");
        // filter lands in the ON clause of the inner join with contract, e.g. "ON
        // contract.id=addr.cid AND del=0"; for an inner join this acts like WHERE, and its date
        // placeholder precedes every WHERE placeholder.
        sb.append(filter);
        sb.append(" INNER JOIN address_house AS house ON addr.hid=house.id");
        sb.append(" INNER JOIN address_street AS street ON street.id=house.streetid ");
        sb.append(" INNER JOIN address_city AS city ON city.id=street.cityid");

        // Starting with true lets each later condition begin with AND.
        StringBuilder where = new StringBuilder();
        where.append(" WHERE true");

        if (notBlankString(parameters)) {
            where.append(" AND addr.pid in ( ").append(parameters).append(") ");
        }

        // A positive houseId replaces the city, street, house and frac conditions; pod, flat and
        // room still apply.
        if (houseId > 0) {
            where.append(" AND addr.hid=").append(houseId);
        } else {
            if (city > 0) {
                where.append(" AND street.cityid=").append(city);
            }
            if (street > 0) {
                where.append(" AND house.streetid=").append(street);
            }
            if (house > 0) {
                where.append(" AND house.house=").append(house);
            }
            where.append(notEmptyString(frac) ? " AND ( house.frac=? OR house.frac=? )" : "");
        }
        where.append(pod >= 0 ? " AND addr.pod=? " : "");
        where.append(notEmptyString(flat) ? " AND addr.flat REGEXP ?" : "");
        where.append(notBlankString(room) ? " AND addr.room REGEXP ?" : "");

        addUserPermission(sb, null, where);

        sb.append(where);

        sb.append(" ORDER BY city.title, street.title, house.house, house.frac, addr.flat, addr.room, contract.title");

        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }
        // Placeholders are bound in SQL order: date, frac pair, pod, flat, room.
        try (PreparedStatement ps = con.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;

            if (!showClosed) {
                ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
            }

            // Mirrors the houseId branch above, so frac is bound only when its clause was written.
            if (houseId < 1 && notEmptyString(frac)) {
                ps.setString(index++, frac);
                // в фильтре дробь может быть без слеша (и без слеша поиск должен работать)
                String frac1 = frac;
                // Example: "/2" binds "/2" and "2"; "2" binds "2" twice, so both stored forms
                // match.
                if (frac.length() > 0 && frac.startsWith("/")) {
                    frac1 = frac.substring(1);
                }
                ps.setString(index++, frac1);
            }

            if (pod >= 0) {
                ps.setInt(index++, pod);
            }

            if (notEmptyString(flat)) {
                // Only non-digits may surround the value: flat "5" matches "5" or "5a" but not
                // "15" or "51". The value itself goes into the regex unchanged.
                ps.setString(index++, "^[^[:digit:]]*" + flat + "[^[:digit:]]*$");
            }

            if (notBlankString(room)) {
                ps.setString(index++, "^[^[:digit:]]*" + room + "[^[:digit:]]*$");
            }

            // Rows are written here rather than by executeQuery1, taking the address-carrying
            // comment by position.
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Element element = createElement(contracts, "item");
                    element.setAttribute("id", rs.getString(1));
                    element.setAttribute("title", rs.getString(2));
                    element.setAttribute("comment", rs.getString(3));
                }
            }
        }
        // Reads the found-rows total of the query just run on this connection, i.e. all hits
        // regardless of LIMIT.
        records = ServerUtils.foundRows(con);
    }


    /**
     * параметры типа: список контактов
     */
    private void selectForType3(Element contracts)
            throws SQLException {
        if (parameters == null || parameters.trim().length() == 0) {
            return;
        }

        String email = getParameter("mail");
        String name = getParameter("name");

        // Empty email or name is treated as absent, so both its clause and its binding are
        // skipped; non-empty values are used as REGEXP patterns as given.
        if (email != null) {
            if (email.length() == 0) {
                email = null;
            }
        }
        if (name != null) {
            if (name.length() == 0) {
                name = null;
            }
        }

        StringBuilder sb = new StringBuilder(150);
        StringBuilder count = new StringBuilder(150);
        StringBuilder where = new StringBuilder(100);

        sb.append("SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ]' ) ");
        sb.append("FROM contract LEFT JOIN contract_parameter_type_3 AS t2 ON contract.id=t2.cid ");
        count.append("SELECT count(DISTINCT contract.id) FROM contract LEFT JOIN contract_parameter_type_3 AS t2 ON contract.id=t2.cid ");
        where.append("WHERE t2.pid in ( ");
        where.append(parameters);
        where.append(") ");
        where.append(filter);
        where.append(email != null ? "AND t2.email REGEXP ? " : "");
        where.append(name != null ? "AND t2.name REGEXP ? " : "");
        addUserPermission(sb, count, where);
        sb.append(where);
        sb.append(" ORDER BY contract.title");

        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }
        count.append(where);

        // Binding order is date, email, name, matching the where order.
        int index = 1;
        PreparedStatement ps = con.prepareStatement(sb.toString());
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        if (email != null) {
            ps.setString(index++, email);
        }
        if (name != null) {
            ps.setString(index++, name);
        }
        executeQuery1(contracts, ps);
        ps.close();

        index = 1;
        ps = con.prepareStatement(count.toString());
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        if (email != null) {
            ps.setString(index++, email);
        }
        if (name != null) {
            ps.setString(index++, name);
        }
        executeQuery2(ps);
        ps.close();
    }

    /**
     * параметры типа: дата
     */
    private void selectForType6(Element contracts)
            throws SQLException {
        if (parameters == null || parameters.trim().length() == 0) {
            return;
        }
        // This local shadows the field and re-reads the same request parameter through toIdList,
        // so it holds the same list.
        String parameters = toIdList(getParameter("parameters"));
        Date date1 = getDateParameter("date1");
        Date date2 = getDateParameter("date2");

        StringBuilder sb = new StringBuilder(150);
        StringBuilder count = new StringBuilder(150);
        StringBuilder where = new StringBuilder(100);

        sb.append("SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ]' ) ");
        sb.append("FROM contract LEFT JOIN contract_parameter_type_6 AS t2 ON contract.id=t2.cid ");
        count.append("SELECT count(DISTINCT contract.id) FROM contract LEFT JOIN contract_parameter_type_6 AS t2 ON contract.id=t2.cid ");
        where.append("WHERE t2.pid in ( ");
        where.append(parameters);
        where.append(") ");
        where.append(filter);
        // Dates are written into the SQL as yyyy-MM-dd literals rather than bound, so only the
        // date placeholder is bound below; a missing date leaves that side of the range open.
        if (date1 != null) {
            where.append(" AND t2.val>=");
            where.append("'");
            where.append(TimeUtils.format(date1, "yyyy-MM-dd"));
            where.append("' ");
        }

        if (date2 != null) {
            where.append(" AND t2.val<=");
            where.append("'");
            where.append(TimeUtils.format(date2, "yyyy-MM-dd"));
            where.append("' ");
        }

        addUserPermission(sb, count, where);

        sb.append(where);
        sb.append(" ORDER BY contract.title");

        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }
        count.append(where);
        PreparedStatement ps = con.prepareStatement(sb.toString());
        int index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        executeQuery1(contracts, ps);
        ps.close();

        ps = con.prepareStatement(count.toString());
        index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        executeQuery2(ps);
        ps.close();
    }

    /**
     * параметры типа: список с мультивыбором
     */
    private void selectForType7(Element contracts)
            throws SQLException {
        // Both pid and values are required; values become a cleaned integer list, e.g. "4,,7"
        // becomes "4,7".
        int pid = getIntParameter("pid", -1);
        String values = toIdList(getParameter("values"));

        if (pid <= 0 || values == null || values.length() <= 0) {
            return;
        }

        StringBuilder sb = new StringBuilder(150);
        StringBuilder count = new StringBuilder(150);
        StringBuilder where = new StringBuilder(100);

        sb.append("SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ]' ) ");
        sb.append(" FROM contract LEFT JOIN contract_parameter_type_7 AS t2 ON contract.id=t2.cid ");
        count.append("SELECT COUNT(DISTINCT contract.id) FROM contract");
        count.append(" LEFT JOIN contract_parameter_type_7 AS t2 ON contract.id=t2.cid ");
        where.append("WHERE t2.val in ( ");
        where.append(values);
        where.append(") ");
        where.append(filter);
        where.append(" AND t2.pid=");
        where.append(pid);

        addUserPermission(sb, count, where);

        sb.append(where);
        sb.append(" ORDER BY contract.title");

        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }
        count.append(where);
        PreparedStatement ps = con.prepareStatement(sb.toString());
        int index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        executeQuery1(contracts, ps);
        ps.close();

        ps = con.prepareStatement(count.toString());
        index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        executeQuery2(ps);
        ps.close();
    }

    /**
     * параметры типа: телефоны
     */
    private void selectForTypePhone(Element contracts)
            throws SQLException {
        if (parameters == null || parameters.trim().length() == 0) {
            return;
        }

        // An empty phone counts as absent; then every phone item of the listed parameters matches.
        String phone = getParameter("phone");
        if (phone != null && phone.length() == 0) {
            phone = null;
        }

        StringBuilder sb = new StringBuilder(150);
        // The comment includes the matched phone. DISTINCT covers id, title and that comment, so a
        // contract with several matching phones gives one item per phone, while the count below
        // counts distinct contract ids.
        sb.append("SELECT DISTINCT contract.id, contract.title, concat( contract.comment, '   ТЕЛЕФОН: ', t2.phone ) as comment ");
        sb.append("FROM contract LEFT JOIN ").append("contract_parameter_type_phone_item").append(" AS t2 ON contract.id=t2.cid ");
        StringBuilder count = new StringBuilder(150);
        count.append("SELECT count(DISTINCT contract.id) FROM contract LEFT JOIN contract_parameter_type_phone_item AS t2 ON contract.id=t2.cid ");
        StringBuilder where = new StringBuilder(150);
        where.append("WHERE t2.pid in ( ").append(parameters).append(") ").append(filter);
        if (phone != null) {
            where.append("AND t2.phone REGEXP ?");
        }
        addUserPermission(sb, count, where);

        sb.append(where).append(" ORDER BY contract.title");
        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }

        count.append(where);

        int index = 1;
        try (PreparedStatement ps = con.prepareStatement(sb.toString())) {
            if (!showClosed) {
                ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
            }
            if (phone != null) {
                ps.setString(index++, phone);
            }
            // Items are written here so the phone-bearing comment is taken by position.
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Element element = createElement(contracts, "item");
                    element.setAttribute("id", rs.getString(1));
                    element.setAttribute("title", rs.getString(2));
                    element.setAttribute("comment", rs.getString(3));
                }
            }
        }
        index = 1;
        try (PreparedStatement ps = con.prepareStatement(count.toString())) {
            if (!showClosed) {
                ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
            }
            if (phone != null) {
                ps.setString(index++, phone);
            }
            executeQuery2(ps);
        }
    }

    /**
     * параметры объекта типа: текст
     */
    private void selectForTypeText(Element contracts)
            throws SQLException {
        if (parameters == null || parameters.trim().length() == 0) {
            return;
        }

        String parameter = getParameter("parameter");
        if (parameter == null || parameter.trim().length() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder(150);
        StringBuilder count = new StringBuilder(150);
        StringBuilder where = new StringBuilder(100);

        // Object searches append object.title to column 2, and their counts count DISTINCT
        // object.id rather than contract ids.
        sb.append("SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title ) ");
        sb.append("FROM contract LEFT JOIN object ON contract.id=object.cid");
        sb.append(" LEFT JOIN object_param_value_text AS param_value ON object.id=param_value.object_id ");
        count.append("SELECT COUNT(DISTINCT object.id) FROM contract LEFT JOIN object ON contract.id=object.cid");
        count.append(" LEFT JOIN object_param_value_text AS param_value ON object.id=param_value.object_id ");

        where.append("WHERE param_value.param_id in ( ");
        where.append(parameters);
        where.append(") ");
        where.append(filter);
        where.append(" AND UPPER(param_value.value) REGEXP ? ");

        addUserPermission(sb, count, where);

        sb.append(where);
        sb.append(" ORDER BY contract.title");
        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }
        count.append(where);

        PreparedStatement ps = con.prepareStatement(sb.toString());
        int index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        ps.setString(index++, parameter.toUpperCase());
        executeQuery1(contracts, ps);
        ps.close();

        ps = con.prepareStatement(count.toString());
        index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        ps.setString(index++, parameter.toUpperCase());
        executeQuery2(ps);
        ps.close();
    }

    /**
     * параметры объекта типа: список
     */
    private void selectForTypeList(Element contracts)
            throws SQLException {
        int pid = getIntParameter("pid", -1);
        String values = toIdList(getParameter("values"));

        if (pid <= 0 || values == null || values.length() <= 0) {
            return;
        }

        StringBuilder sb = new StringBuilder(150);
        StringBuilder count = new StringBuilder(150);
        StringBuilder where = new StringBuilder(100);

        sb.append("SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title ) ");
        sb.append("FROM contract LEFT JOIN object ON contract.id=object.cid");
        sb.append(" LEFT JOIN object_param_value_list AS param_value ON object.id=param_value.object_id ");
        count.append("SELECT COUNT(DISTINCT object.id) FROM contract LEFT JOIN object ON contract.id=object.cid");
        count.append(" LEFT JOIN object_param_value_list AS param_value ON object.id=param_value.object_id ");

        where.append("WHERE param_value.param_id=? AND param_value.value in ( ");
        where.append(values);
        where.append(") ");
        where.append(filter);

        addUserPermission(sb, count, where);

        sb.append(where);
        sb.append(" ORDER BY contract.title");

        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }
        count.append(where);
        PreparedStatement ps = con.prepareStatement(sb.toString());
        int index = 1;
        // where begins with param_id=? before filter, so pid is bound first and the date second
        // here.
        ps.setInt(index++, pid);
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        executeQuery1(contracts, ps);
        ps.close();

        ps = con.prepareStatement(count.toString());
        index = 1;
        ps.setInt(index++, pid);
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        executeQuery2(ps);
        ps.close();
    }

    /**
     * параметры объекта типа: дата
     */
    private void selectForTypeDate(Element contracts)
            throws SQLException {
        if (parameters == null || parameters.trim().length() == 0) {
            return;
        }

        Date date1 = getDateParameter("date1");
        Date date2 = getDateParameter("date2");

        StringBuilder sb = new StringBuilder(150);
        StringBuilder count = new StringBuilder(150);
        StringBuilder where = new StringBuilder(100);

        sb.append("SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title ) ");
        sb.append("FROM contract LEFT JOIN object ON contract.id=object.cid");
        sb.append(" LEFT JOIN object_param_value_date AS param_value ON object.id=param_value.object_id ");
        count.append("SELECT COUNT(DISTINCT object.id) FROM contract LEFT JOIN object ON contract.id=object.cid");
        count.append(" LEFT JOIN object_param_value_date AS param_value ON object.id=param_value.object_id ");

        where.append("WHERE param_value.param_id in ( ");
        where.append(parameters);
        where.append(") ");
        where.append(filter);
        where.append(" AND (? IS NULL OR TO_DAYS(param_value.value)>=TO_DAYS(?)) AND (? IS NULL OR TO_DAYS(param_value.value)<=TO_DAYS(?)) ");
        
        addUserPermission(sb, count, where);
        
        sb.append(where);
        sb.append(" ORDER BY contract.title");

        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }
        count.append(where);
        PreparedStatement ps = con.prepareStatement(sb.toString());
        int index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        // Each bound is bound twice, once for its IS NULL test and once for the TO_DAYS
        // comparison; a null bound makes its IS NULL test true and drops that side. Example: only
        // date1 set gives values on or after date1.
        ps.setDate(index++, TimeUtils.convertDateToSqlDate(date1));
        ps.setDate(index++, TimeUtils.convertDateToSqlDate(date1));
        ps.setDate(index++, TimeUtils.convertDateToSqlDate(date2));
        ps.setDate(index++, TimeUtils.convertDateToSqlDate(date2));
        executeQuery1(contracts, ps);
        ps.close();

        ps = con.prepareStatement(count.toString());
        index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        ps.setDate(index++, TimeUtils.convertDateToSqlDate(date1));
        ps.setDate(index++, TimeUtils.convertDateToSqlDate(date1));
        ps.setDate(index++, TimeUtils.convertDateToSqlDate(date2));
        ps.setDate(index++, TimeUtils.convertDateToSqlDate(date2));
        executeQuery2(ps);
        ps.close();
    }

    /**
     * параметры объекта типа: адрес
     */
    private void selectForTypeAddress(Element contracts)
            throws SQLException {
        int city = getIntParameter("city", 0);
        int street = getIntParameter("street", 0);
        int house = getIntParameter("house", -1);
        int houseId = getIntParameter("houseId", -1);
        String frac = getParameter("frac"); // дробь может иметь буквенное значение
        String flat = getParameter("flat");
        String room = getParameter("room");
        int pod = getIntParameter("pod", -1);
        //формируем запрос для поиска договоров по адресным параметрам объектов
        StringBuilder sb = new StringBuilder();
        StringBuilder where = new StringBuilder();

        // Found rows again supply the total, so the count builder passed to addUserPermission is a
        // throwaway.
        sb.append("SELECT SQL_CALC_FOUND_ROWS DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title )");
        sb.append(" FROM object_param_value_address AS param_value");
        sb.append(" INNER JOIN object ON object.id=param_value.object_id");
        sb.append(" INNER JOIN contract ON contract.id=object.cid");
        // filter goes into the ON clause of the inner join with contract, so its date placeholder
        // comes first.
        sb.append(filter);
        // Left joins keep rows without a house match unless a city, street, house or frac
        // condition below needs those columns.
        sb.append(" LEFT JOIN address_house AS house ON param_value.hid=house.id");
        sb.append(" LEFT JOIN address_street AS street ON house.streetid=street.id");

        where.append(" WHERE true ");

        if (parameters != null && parameters.trim().length() > 0) {
            where.append(" AND param_value.param_id in ( ").append(parameters).append(")");
        }
        // pod is written into the SQL as an integer, so unlike the contract address search it has
        // no placeholder.
        if (pod >= 0) {
            where.append(" AND param_value.pod=").append(pod);
        }
        where.append(notEmptyString(flat) ? " AND param_value.flat REGEXP ?" : "");
        where.append(notBlankString(room) ? " AND param_value.room REGEXP ?" : "");

        if (houseId > 0) {
            where.append(" AND param_value.hid=").append(houseId);
        } else {
            if (city > 0) {
                where.append(" AND street.cityid=").append(city);
            }
            if (street > 0) {
                where.append(" AND house.streetid=").append(street);
            }
            if (house > 0) {
                where.append(" AND house.house=").append(house);
            }
            if (notBlankString(frac)) {
                where.append(" AND ( house.frac=?");
                // A second alternative only when frac starts with a slash and has more after it:
                // "/b" matches "/b" or "b"; "/" or "b" use one placeholder.
                if (frac.length() > 1 && frac.startsWith("/")) {
                    where.append(" OR house.frac=?");
                }
                where.append(" )");
            }
        }

        addUserPermission(sb, new StringBuilder(), where);

        sb.append(where);
        sb.append(" ORDER BY contract.title");
        // LIMIT is appended here without the page-size check the other searches use.
        sb.append(page.sqlLimit());
        int index = 1;
        // Binding order is date, flat, room, then one or two frac values, matching the SQL order.
        PreparedStatement ps = con.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        if (notEmptyString(flat)) {
            ps.setString(index++, "^[^[:digit:]]*" + flat + "[^[:digit:]]*$");
        }
        if (notBlankString(room)) {
            ps.setString(index++, "^[^[:digit:]]*" + room + "[^[:digit:]]*$");
        }
        if (houseId < 1 && notBlankString(frac)) {
            ps.setString(index++, frac);
            if (frac.length() > 1 && frac.startsWith("/")) {
                ps.setString(index++, frac.substring(1));
            }
        }
        executeQuery1(contracts, ps);
        ps.close();
        // Total hits regardless of LIMIT, read right after the query on the same connection.
        records = ServerUtils.foundRows(con);
    }

    /**
     * параметры объекта типа: идентификатор объекта
     */
    private void selectForTypeId(Element contracts)
            throws SQLException {
        // The id is parsed by Utils.parseInt and written into the SQL; this search needs no
        // parameter ids.
        String id = getParameter("parameter");

        StringBuilder sb = new StringBuilder(150);
        StringBuilder count = new StringBuilder(150);
        StringBuilder where = new StringBuilder(100);

        sb.append("SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title ) ");
        sb.append("FROM contract LEFT JOIN object ON contract.id=object.cid ");
        count.append("SELECT COUNT(DISTINCT object.id) FROM contract LEFT JOIN object ON contract.id=object.cid ");

        where.append(" WHERE object.id = ");
        where.append(Utils.parseInt(id));
        where.append(filter);

        addUserPermission(sb, count, where);

        sb.append(where);
        sb.append(" ORDER BY contract.title");

        if (page.getPageSize() > 0) {
            sb.append(page.sqlLimit());
        }
        count.append(where);

        PreparedStatement ps = con.prepareStatement(sb.toString());
        int index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        executeQuery1(contracts, ps);
        ps.close();

        ps = con.prepareStatement(count.toString());
        index = 1;
        if (!showClosed) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
        }
        executeQuery2(ps);
        ps.close();
    }

    /**
     * Writes id and title from columns 1 and 2 of each row; comment is added only when a column
     * named comment exists, checked once through the metadata before reading rows.
     */
    private void executeQuery1(Element element, PreparedStatement ps)
            throws SQLException {
        try (ResultSet rs = ps.executeQuery()) {
            boolean comment = false;
            final ResultSetMetaData metaData = rs.getMetaData();
            // не во всех запросах есть колонка "comment"
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                if("comment".equals(metaData.getColumnName(i))) {
                    comment = true;
                    break;
                }
            }
            while (rs.next()) {
                Element itemElement = createElement(element, "item");
                itemElement.setAttribute("id", rs.getString(1));
                itemElement.setAttribute("title", rs.getString(2));
                if(comment) {
                    itemElement.setAttribute("comment", rs.getString("comment"));
                }
            }
        }
    }

    /**
     * Splits on commas, skips blank tokens and appends each trimmed token through Utils.parseInt:
     * "3, ,5" gives "3,5", null gives null and an all-blank value gives "".
     */
    private static String toIdList(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (String token : value.split(",")) {
            if (token.trim().length() == 0) {
                continue;
            }
            if (result.length() > 0) {
                result.append(',');
            }
            result.append(Utils.parseInt(token.trim()));
        }
        return result.toString();
    }

    /**
     * Stores the first column of the first row in records; with no row records keeps its value.
     */
    private void executeQuery2(PreparedStatement ps)
            throws SQLException {
        try (ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                records = rs.getInt(1);
            }
        }
    }

    private void addUserPermission(StringBuilder sb, StringBuilder count, StringBuilder where){
        // With no user found, nothing is added, including the label and domain filter.
        Optional<User> userOptional = PermissionOfRoles.getUserById(this.userId);
        if(userOptional.isEmpty()){
            return;
        }
        User user = userOptional.get();
        
        // When both ids are positive, rows must have a type 8 parameter with pid equal to the
        // user's contract pid and value equal to the user's contract cid; the join goes to both
        // queries when count is given, the condition to where.
        if (user.getContractCid() > 0 && user.getContractPid() > 0){
            sb.append(" LEFT JOIN contract_parameter_type_8 as par ON par.cid=contract.id ");
            where.append(" AND par.pid=").append(user.getContractPid()).append(" AND par.val=").append(user.getContractCid());
            if(count != null){
                count.append(" LEFT JOIN contract_parameter_type_8 as par ON par.cid=contract.id ");
            }
        }
        
        // The labels join is always added, to count as well when given, before the call that adds
        // the label and domain filter to where.
        sb.append(" LEFT JOIN contract_label_link AS labels ON contract.id=labels.contract_id ");
        if(count != null){
            count.append(" LEFT JOIN contract_label_link AS labels ON contract.id=labels.contract_id ");
        }

        ContractDao.addLabelAndDomainFilter(where, user);
    }
}
