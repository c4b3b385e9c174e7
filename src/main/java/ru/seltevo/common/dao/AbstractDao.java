/*
 * A generic base DAO for one table. The table name is fixed in the constructor from a base name, a
 * module id and an optional month date. Subclasses map a row in getFromRS and persist a bean in
 * updateImpl. list, get and delete join caller-given SQL fragments and bind "?" values in order
 * through setStatementParam. Two prepared statements, one for listing and one for lookup by id,
 * are cached per instance, tying it to its connection until close() releases them.
 * ormFromResultSet and ormUpdateImpl map beans by reflection on @Column accessors, with
 * setPeriod/getPeriod mapped to date_from/date_to. SQLExceptions become BGException.
 */
package ru.seltevo.common.dao;

import java.io.Closeable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.persistence.Column;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.Result;

/**
 * Data Access Object
 *
 * @param <B> класс возвращаемых объектов
 */
public abstract class AbstractDao<B> extends AbstarctDaoConstant implements AutoCloseable {
    /**
     * Matches only a whole string made of word characters, whitespace, commas, hyphens and dots.
     * For example, "name DESC, id" matches, while "id; DROP" fails on the semicolon.
     */
    protected static final Pattern orderByPattern = Pattern.compile("\\A[\\w\\s\\d,_\\-\\.]+\\z");

    protected final Connection con;
    protected final int moduleId;
    protected final String tableName;

    /**
     * These fields record the arguments that built cachePS, so listImpl can tell whether the
     * cached statement still fits a new call.
     */
    protected String cacheWhat;
    protected String cacheJoin;
    protected String cacheFilter;
    protected String cacheOrderBy;
    protected boolean cachePaged;
    protected PreparedStatement cachePS;

    public AbstractDao(Connection con, int moduleId, String tableName) {
        this(con, moduleId, tableName, null);
    }

    /**
     * Конструктор, имя таблицы формируется через getTableName()
     * @param con - соединение с бд
     * @param moduleId - Идентификатор модуля
     * @param tableName - Наименование таблицы
     * @param dateVersion - если не null, то используется название таблицы для месяца, в котором находится дата
     */
    public AbstractDao(Connection con, int moduleId, String tableName, Date dateVersion) {
        this.con = con;
        this.moduleId = moduleId;
        // getTableName is overridable and runs from this constructor, so an override runs before
        // the subclass's own field initializers and must rely only on its arguments.
        this.tableName = getTableName(tableName, moduleId, dateVersion);
    }

    /**
     * Если moduleId > 0: при dateVersion не null вызывается ServerUtils.getModuleMonthTableName(),
     * иначе возвращается имя таблицы с приставкой _{moduleId}.
     * Иначе: при dateVersion не null вызывается ServerUtils.getMonthTableName(),
     * иначе возвращается исходное имя таблицы.
     */
    protected String getTableName(String tableName, int moduleId, Date dateVersion) {
        // For example, "contract" with moduleId 5 and no date gives "contract_5". Month-suffixed
        // names are left to ServerUtils.
        if (moduleId > 0) {
            if (dateVersion != null) {
                return ServerUtils.getModuleMonthTableName(tableName, dateVersion, moduleId);
            } else {
                return tableName + "_" + moduleId;
            }
        } else {
            if (dateVersion != null) {
                return ServerUtils.getMonthTableName(tableName, dateVersion);
            } else {
                return tableName;
            }
        }
    }

    /**
     * Оборачивает SQLException в BGException с кодами SQLState и ошибки
     */
    protected void processException(SQLException e) throws BGException {
        // The message is followed by the SQLState and vendor error code in brackets, and the
        // original exception is kept as the cause. This method always throws, so the return
        // statements after callers' calls to it only satisfy the compiler.
        throw new BGException(e.getMessage() + " [" + e.getSQLState() + ", " + e.getErrorCode() + "]", e);
    }

    /**
     * Must map only the current row without moving the cursor, because getListFromRS, listImpl and
     * ResultSetIterator advance it themselves.
     */
    protected abstract B getFromRS(ResultSet rs) throws SQLException, BGException;

    protected PreparedStatement listImplPS(String what, String filter, String orderBy, int pageIndex, int pageSize) throws SQLException, BGException {
        return listImplPS(what, null, filter, orderBy, new Page(pageIndex, pageSize));
    }

    /**
     * Builds SELECT what FROM table [join] [WHERE filter] [ORDER BY orderBy], then appends
     * whatever page.sqlLimit() returns. Fragments are inserted verbatim, so values belong in "?"
     * placeholders bound later.
     */
    protected PreparedStatement listImplPS(String what, String join, String filter, String orderBy, Page page) throws SQLException, BGException {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(what).append(" FROM ").append(tableName);

        if (join != null && join.length() > 0) {
            sb.append(" ").append(join);
        }

        if (filter != null && filter.length() > 0) {
            sb.append(" WHERE ").append(filter);
        }
        if (orderBy != null && orderBy.length() > 0) {
            sb.append(" ORDER BY ").append(orderBy);
        }
        if (page != null) {
            sb.append(page.sqlLimit());
        }
        return con.prepareStatement(sb.toString());
    }

    /**
     * Reads the rest of the result set into a list, one getFromRS call per row.
     */
    protected List<B> getListFromRS(ResultSet rs) throws SQLException, BGException {
        List<B> result = new ArrayList<>();
        while (rs.next()) {
                result.add(getFromRS(rs));
        }
        return result;
    }

    /**
     * Null-safe equality used for the cache check, where two nulls count as equal.
     */
    protected boolean eq(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        return o1.equals(o2);
    }


    /**
     * Возвращает данные из базы , соответствующие условиям
     * @param page - страница или null , если данные отображаются на одной странице
     * @param what - список возвращаемых полей и функций
     * @param join - присоединяемые таблицы
     * @param filter - условие выбора данных
     * @param orderBy - сортировка
     * @param params - параметры запроса
     * @return
     * @throws BGException
     * @throws SQLException
     */
    protected List<B> listImpl(Page page, String what, String join, String filter, String orderBy, Object... params) throws BGException, SQLException {
        // If the table does not exist, the error is logged and an empty list is returned rather
        // than failing. A statement that is executed here is not closed at the end. It stays
        // cached until the next mismatching call or close().
        List<B> result = new ArrayList<B>();
        if (!ServerUtils.tableExists(con, tableName)) {
            getLogger().error("Table \"{}\" not found!", tableName);
            return result;
        }
        int pageSize = page!=null ? page.getPageSize() : 0;
        int pageIndex = page!=null ? page.getPageIndex() : 0;
        // Only a positive page index counts as paged. For example, Page(0, 20) gives pageSize 0,
        // so the call is treated as unpaged for the cache check.
        if (pageIndex <= 0) {
            pageSize = 0;
        }
        PreparedStatement ps;
        // The LIMIT text holds the page values, so a paged call always prepares a new statement.
        // Any change in what, join, filter, orderBy or paging state closes the old
        // statement and prepares a new one.
        if (cachePS == null
                || pageSize > 0
                || !(eq(what, cacheWhat)
                && eq(join, cacheJoin)
                && eq(filter, cacheFilter)
                && eq(orderBy, cacheOrderBy)
                && ((pageSize > 0) == cachePaged))) {

            // The previous statement is closed before it is replaced, so at most one list
            // statement is open per DAO.
            if (cachePS != null) {
                cachePS.close();
                cachePS = null;
            }

            ps = listImplPS(what, join, filter, orderBy, page);
            cachePS = ps;
            cacheWhat = what;
            cacheFilter = filter;
            cacheOrderBy = orderBy;
            cachePaged = pageSize > 0;
            cacheJoin = join;
        } else {
            ps = cachePS;
        }
        {
            // Values are bound from index 1 in the order given. Each call rebinds all of them,
            // overwriting those left on a reused statement.
            int idx = 0;
            for(int i = 0; i < params.length; i++) {
                idx++;
                setStatementParam(ps, idx, params[i]);
            }
            if (getLogger().isTraceEnabled()) {
                getLogger().trace("psList = {}", ps);
            }
            try(java.sql.ResultSet rs = ps.executeQuery()) {
                // The total row count is read on the same connection right after the query runs. A
                // caller that puts SQL_CALC_FOUND_ROWS into what must therefore pass a non-null
                // page.
                if (what.contains("SQL_CALC_FOUND_ROWS")) {
                    page.setRecordCount(ServerUtils.foundRows(con));
                }
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
        }
        return result;
    }

    /**
     * A Calendar is converted to its Date and logged as an error with a stack trace, to point at
     * the caller. Every other value, null included, goes to setObject unchanged.
     */
    protected static void setStatementParam(PreparedStatement ps, int idx, Object param) throws SQLException {
        if (param instanceof Calendar) {
            LogManager.getLogger().error("param #" + idx + " has type Calendar", new BGException());
            param = ((Calendar) param).getTime();
        }
        ps.setObject(idx, param);
    }

    /**
     * Возвращает данные из базы , соответствующие условиям
     * @param page - страница или null , если данные отображаются на одной странице
     * @param filter - условие выбора данных
     * @param orderBy - сортировка
     * @param params - параметры запроса
     * @return
     * @throws BGException
     * @throws SQLException
     */
    protected List<B> listImpl(Page page, String filter, String orderBy, Object... params) throws BGException, SQLException {
        // Selects all columns with no join.
        return listImpl(page, "*", null, filter, orderBy, params);
    }

    /**
     * возвращает данные, соответствующие условиям
     * @param filter - фильтр
     * @param orderBy - сортировка
     * @param params - параметры
     * @return - список соответствующих данных
     * @throws BGException
     */
    protected List<B> list(String filter, String orderBy, Object... params) throws BGException {
        // SQL failures go through processException, which always throws, so the empty list is
        // never returned.
        try {
            return listImpl(new Page(), filter, orderBy, params);
        } catch (SQLException e) {
            processException(e);
            return Collections.emptyList();
        }
    }

    /**
     * Возвращает постраничные данные из базы данных,
     * общее количество записей заполняется в page через FOUND_ROWS()
     * @param page - страница
     * @param filter - фильтр
     * @param orderBy - сортировка
     * @param params - параметры
     * @return - список соответствующих данных
     * @throws BGException
     */
    protected Result<B> list(Page page, String filter, String orderBy, Object... params) throws BGException {
        // Prefixing SQL_CALC_FOUND_ROWS makes listImpl store the total match count in page, so
        // page must not be null.
        try {
            List<B> result = listImpl(page, SQL_CALC_FOUND_ROWS + "*", null, filter, orderBy, params);
            return new Result<B>(result, page);
        } catch (SQLException e) {
            processException(e);
            return new Result<B>(Collections.<B>emptyList());
        }
    }

    /**
     * возвращает объект из базы, соответствующий условиям
     * @param filter - атрибуты по которым ведется выборка из базы
     * @param params - параметры
     * @return объект данных
     * @throws BGException
     */
    protected B get(String filter, Object... params) throws BGException {
        // Returns only the first matching row, or null when there is none. The statement is
        // prepared per call and closed here, unlike the cached ones.
        B result = null;
        String query = "SELECT * FROM " + tableName + " WHERE " + filter;
        try(PreparedStatement ps = con.prepareStatement(query)) {
            for(int i = 0; i < params.length; i++) {
                setStatementParam(ps, i + 1, params[i]);
            }
            try(ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    result = getFromRS(rs);
                }
            }
        } catch (SQLException e) {
            processException(e);
        }
        return result;
    }

    /**
     * Удаляет данные
     * @param filter - фильтр
     * @param params - параметры
     * @return - количество удаленных записей
     * @throws BGException
     */
    protected int delete(String filter, Object... params) throws BGException {
        // The filter is always placed after WHERE, so this method cannot build an unconditional
        // delete. It returns the affected-row count.
        int result = 0;
        String query = "DELETE FROM " + tableName + " WHERE " + filter;
        try(PreparedStatement ps = con.prepareStatement(query)) {
            for(int i = 0; i < params.length; i++) {
                setStatementParam(ps, i + 1, params[i]);
            }
            result = ps.executeUpdate();
        } catch (SQLException e) {
            processException(e);
        }
        return result;
    }

    /**
     * итератор для получения данных из ResultSet
     */
    public final class ResultSetIterator implements Iterable<B>, Iterator<B>, Closeable {
        /**
         * Looks one row ahead: the constructor moves to the first row, hasNext reports whether a
         * current row exists, and next maps it before advancing. iterator() returns this same
         * object, so it can be iterated only once.
         */
        private final ResultSet rs;
        private boolean hasNext;
        private final Statement closeOnEndStatement;

        public ResultSetIterator(ResultSet rs) throws BGException {
            this(rs, null);
        }

        /**
         * создает ResultSetIterator
         * @param rs
         * @param closeOnEndStatement - оператор, соответствующий переданному набору данных
         * @throws BGException
         */
        public ResultSetIterator(ResultSet rs, Statement closeOnEndStatement) throws BGException {
            this.rs = rs;
            this.closeOnEndStatement = closeOnEndStatement;
            try {
                // If the first move fails, the iterator counts as exhausted and the failure is
                // rethrown as BGException.
                hasNext = rs.next();
            } catch (SQLException e) {
                hasNext = false;
                throw new BGException(e);
            }
        }

        /**
         *
         * @return true - если выбраны не все данные, иначе- false
         */
        @Override
        public boolean hasNext() {
            return hasNext;
        }

        /**
         * Возвращает данные
         * @return данные
         */
        @Override
        public B next() {
            B result;
            try {
                result = getFromRS(rs);
                hasNext = rs.next();
                if (!hasNext) {
                    // Closing after the last row frees resources for for-each loops that never
                    // call close().
                    close();
                }
            } catch (Exception e) {
                hasNext = false;
                // Iterator.next cannot throw checked exceptions, so SQL and mapping failures are
                // wrapped unchecked and iteration stops.
                throw new IllegalStateException(e);
            }
            return result;
        }

        /**
         * Закрывает ResultSet
         */
        @Override
        public void close() {
            // When a statement is given, it is closed first. The result set is closed separately
            // only if it belongs to a different statement, since closing a statement closes its
            // own results. Failures are logged, not thrown.
            try {
                if (closeOnEndStatement != null) {
                    closeOnEndStatement.close();
                    if (closeOnEndStatement != rs.getStatement()) {
                        rs.close();
                    }
                } else {
                    rs.close();
                }
            } catch (SQLException ex) {
                getLogger().error(ex);
            }
        }

        @Override
        public Iterator<B> iterator() {
            return this;
        }

        /**
         * Заглушка, не реализована
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Возвращает объект класса по id (выборка из базы по id)
     * @param id - id
     * @return - объект , соответствующий id
     * @throws BGException
     * @throws SQLException
     */
    protected B getImpl(int id) throws BGException, SQLException {
        // Delegates to the cached lookup by id.
        return getById(id);
    }

    /**
     * Кэшированный запрос выборки по id
     */
    protected PreparedStatement getByIdPS = null;

    /**
     *
     * @return - запрос на выборку
     */
    protected String getQueryById() {
        // An override must keep exactly one "?" placeholder, bound as the int id by getById. It is
        // called only when the cached statement is absent.
        return "SELECT * FROM " + tableName + " WHERE id=?";
    }

    /**
     * Выбирает объект по Id
     * @param id -  идентификатор объекта
     * @return полученный объект
     * @throws BGException
     * @throws SQLException
     */
    protected B getById(int id) throws BGException, SQLException {
        // The statement is prepared on the first call and reused. Each result set is closed per
        // call, but the statement stays open until close().
        PreparedStatement ps = getByIdPS;
        if (ps == null) {
            getByIdPS = ps = con.prepareStatement(getQueryById());
        }
        ps.setInt(1, id);
        B result = null;
        try(ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                result = getFromRS(rs);
            }
        }
        return result;
    }

    /**
     * Удаляет объект из базы данных
     * @param id - id удаляемого объекта
     * @return - количество удаленных объектов
     * @throws BGException
     * @throws SQLException
     */
    protected int deleteImpl(int id) throws BGException, SQLException {
        // Deletes rows whose id column equals the given value, through delete's parameter binding.
        return delete("id=?", id);
    }

    /**
     * Обновляет или добавляет объект в базу данных
     * @param b - данные обновляемого объекта
     * @throws BGException
     * @throws SQLException
     */
    protected abstract void updateImpl(B b) throws BGException, SQLException;

    /**
     * Обновляет или добавляет данные в базу
     * @param b - данные обновляемого объекта
     * @throws BGException
     */
    public void update(B b) throws BGException {
        try {
            // Wraps updateImpl so callers see only BGException.
            updateImpl(b);
        } catch (SQLException e) {
            processException(e);
        }
    }

    /**
     * Закрывает кэшированные запросы
     * @throws BGException
     */
    @Override
    public void close() throws BGException {
        // Clears the cached statements and their keys. Both listImpl and getById prepare new
        // statements when these are null, so the DAO can be used again after close().
        try {
            if (getByIdPS != null) {
                getByIdPS.close();
                getByIdPS = null;
            }
            if (cachePS != null) {
                cachePS.close();
                cachePS = null;
                cacheWhat = null;
                cacheJoin = null;
                cacheFilter = null;
                cacheOrderBy = null;
                cachePaged = false;
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Treats fieldNames as a whitelist and uses the matched name as written. For example,
     * ["id:1","bogus:0"] with {"id","name"} gives " ORDER BY id DESC". Directions follow the same
     * rule as the map-based variant, and fieldNames must be non-null once any token has one colon.
     */
    public String getSQLOrder(List<String> sortFields, String[]  fieldNames){
        StringBuilder order = new StringBuilder();
        if(sortFields!=null){
            for(String field: sortFields)
            {
                String[] data = field.split(":");
                if(data.length==2){
                    for (String fieldName: fieldNames)
                    if(fieldName.equals(data[0])){
                        if (order.length()>0)
                            order.append(", ");
                        order.append(fieldName)
                                .append("0".equals(data[1]) ? "" : " DESC");
                        break;
                    }}
            }
        }
        return order.length()>0 ? " ORDER BY ".concat(order.toString()) : "";
    }

    /**
     * Reads the date_from and date_to columns of the current row into a new Period.
     */
    protected Period getPeriod(ResultSet rs) throws SQLException{
        Period period = new Period();
        period.setDateFrom(rs.getDate("date_from"));
        period.setDateTo(rs.getDate("date_to"));
        return period;
    }

    protected <T> T ormFromResultSet(ResultSet rs, Class<T> clazz) throws BGException {
        try{
            T t = clazz.getConstructor().newInstance();
            Class<?> currentClass = clazz;
            while (!currentClass.equals(Object.class)) {
                for(Method method: currentClass.getMethods()){
                    if (method.getName().equals("setPeriod"))
                        method.invoke(t, getPeriod(rs));
                    else
                    if(method.getName().startsWith("set"))
                    for(Annotation annotation : method.getAnnotations()){
                        if (annotation.annotationType().equals(Column.class)){
                            Column column = (Column)annotation;
                            // An empty column name makes the setter be skipped.
                            String columnName = (column.name().isEmpty()) ? null : column.name();
                            if (columnName != null){
                                if (method.getParameterCount()==1) {
                                    if (method.getParameterTypes()[0].equals(int.class)){
                                        method.invoke(t, rs.getInt(columnName));
                                        break;
                                    }
                                    if (method.getParameterTypes()[0].equals(long.class)){
                                        method.invoke(t, rs.getLong(columnName));
                                        break;
                                    }

                                    if (method.getParameterTypes()[0].equals(String.class)){
                                        method.invoke(t, rs.getString(columnName));
                                        break;
                                    }
                                    if (method.getParameterTypes()[0].equals(boolean.class)){
                                        method.invoke(t, rs.getBoolean(columnName));
                                        break;
                                    }
                                    if (method.getParameterTypes()[0].equals(LocalDateTime.class)){
                                        method.invoke(t, TimeUtils.convertTimestampToLocalDateTime(rs.getTimestamp(columnName)));
                                        break;
                                    }
                                    if (method.getParameterTypes()[0].equals(Date.class)){
                                        method.invoke(t, TimeUtils.convertTimestampToDate(rs.getTimestamp(columnName)));
                                        break;
                                    }
                                    if (method.getParameterTypes()[0].equals(Calendar.class)){
                                        method.invoke(t, TimeUtils.convertSqlDateToCalendar(rs.getDate(columnName)));
                                        break;
                                    }
                                    if (method.getParameterTypes()[0].isEnum()){
                                        Class<?> enumClass = method.getParameterTypes()[0];
                                        boolean find = false;
                                        try {
                                            // For an enum type Status, this looks for a static
                                            // getStatusByCode(int), then getStatusByCode(String).
                                            // If neither works, the setter is not called and the
                                            // field keeps its default.
                                            Method getMethod = enumClass.getDeclaredMethod("get"+enumClass.getSimpleName() +"ByCode", int.class);
                                            method.invoke(t, getMethod.invoke(null, rs.getInt(columnName)));
                                            find = true;
                                        }
                                        catch (Exception ex ) {
                                        }
                                        if(!find){
                                            try{
                                                Method getMethod = enumClass.getDeclaredMethod("get"+enumClass.getSimpleName() +"ByCode", String.class);
                                                method.invoke(t, getMethod.invoke(null, rs.getString(columnName)));
                                                find = true;
                                            } catch (Exception ex ) {
                                            }
                                            }
                                    }
                                }
                            }
                            // Only the first @Column annotation on a setter is considered.
                            break;
                        }
                    }

                }
                // Climbing stops at Object, so every superclass of clazz is visited.
                currentClass = currentClass.getSuperclass();
            }
            return t;
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    protected void ormUpdateImpl(Object bean) throws BGException {
        ormUpdateImpl(bean, null, null, null, null);
    }

    protected void ormUpdateImpl(Object bean, String extraQuerySet) throws BGException {
        // Passes through the three-argument form, which reaches the full overload with null extra
        // parameters.
        ormUpdateImpl(bean, extraQuerySet, null);
    }

    protected void ormUpdateImpl(Object bean, String extraQuerySet, String extraQueryWhere) throws BGException {
        ormUpdateImpl(bean, extraQuerySet, extraQueryWhere, null, null);
    }

    protected void ormUpdateImpl(Object bean, String extraQuerySet, String extraQueryWhere, Object[] extraSetParams, Object[] extraWhereParams) throws BGException {
        Objects.requireNonNull(bean, getClass().getName() + " update bean must not be null");
        try{
            Class<?> clazz = bean.getClass();

            Method getIdMethod = clazz.getMethod("getId");
            // getId must return int. For example, id 0 gives an INSERT, while id 7 gives an UPDATE
            // ending in WHERE id=? with 7 bound last.
            boolean insert = ((int)getIdMethod.invoke(bean)) < 1;
            StringBuilder query = new StringBuilder(insert ? SQL_INSERT + tableName + SQL_SET : SQL_UPDATE+ tableName+ SQL_SET);
            // extraQuerySet opens the SET list verbatim, and generated columns follow it after ",
            // ".
            StringBuilder setQuery = new StringBuilder((extraQuerySet==null) ? "" : extraQuerySet);

            for(Method method: clazz.getMethods()) {
                if (method.getName().equals("getPeriod")) {
                    if (setQuery.length() > 0)
                        setQuery.append(", ");

                    // A getPeriod method adds two placeholders, matched by the two setDate calls
                    // in the binding pass.
                    setQuery.append("date_from=?, date_to=?");
                }
                else
                if (method.getName().startsWith("get") || method.getName().startsWith("is"))
                for(Annotation annotation : method.getAnnotations()){
                    if (annotation.annotationType().equals(Column.class)) {
                        Column column = (Column) annotation;
                        String columnName = (column.name().isEmpty()) ? null : column.name();
                        // An empty column name skips the getter here, and the binding pass skips
                        // it too, so the placeholder count stays aligned.
                        if (columnName == null)
                            break;

                        if (setQuery.length() > 0)
                            setQuery.append(", ");
                        setQuery.append("`" + columnName + "`").append(SQL_EQ);

                        break;
                    }
                }
            }
            query.append(setQuery);
            if(!insert){
                // A non-blank extraQueryWhere replaces the id condition entirely, and then no id
                // is bound.
                if (Utils.notBlankString(extraQueryWhere)){
                    query.append(SQL_WHERE).append(extraQueryWhere);
                } else
                    query.append(SQL_WHERE +"id=?");
            }

            try(PreparedStatement ps = con.prepareStatement(query.toString(), Statement.RETURN_GENERATED_KEYS)) {
                int index = 1;

                for(Method method: clazz.getMethods()) {
                    if (method.getName().equals("getPeriod")) {
                        // The returned Period must not be null, because both of its dates are read
                        // at once.
                        Period period = (Period)method.invoke(bean);
                        ps.setDate(index++, TimeUtils.convertDateToSqlDate(period.getDateFrom()));
                        ps.setDate(index++, TimeUtils.convertDateToSqlDate(period.getDateTo()));
                    } else
                    if(  (method.getName().startsWith("get") || method.getName().startsWith("is") ) )
                    for(Annotation annotation : method.getAnnotations()){
                        if (annotation.annotationType().equals(Column.class)) {
                            if (((Column) annotation).name().isEmpty())
                                break;
                            Class<?> returnClass = method.getReturnType();
                            if (returnClass.equals(int.class)) {
                                ps.setInt(index++, (int)method.invoke(bean));
                                break;
                            }
                            if (returnClass.equals(long.class)) {
                                ps.setLong(index++, (long)method.invoke(bean));
                                break;
                            }
                            if (returnClass.equals(boolean.class)) {
                                ps.setBoolean(index++, (boolean)method.invoke(bean));
                                break;
                            }
                            if (returnClass.equals(String.class)) {
                                // Strings pass through Utils.maskNull before binding.
                                ps.setString(index++, Utils.maskNull((String)method.invoke(bean)));
                                break;
                            }
                            if (returnClass.equals(Date.class)) {
                                ps.setDate(index++, TimeUtils.convertDateToSqlDate((Date)method.invoke(bean)));
                                break;
                            }
                            if (returnClass.equals(Calendar.class)) {
                                ps.setDate(index++, TimeUtils.convertCalendarToSqlDate((Calendar)method.invoke(bean)));
                                break;
                            }
                            if (returnClass.isEnum()) {
                                try{
                                    // If the enum has no public getCode, getMethod throws. The
                                    // exception is printed and rethrown, so the update ends in
                                    // BGException.
                                    Method getCode = returnClass.getMethod("getCode");
                                    if (getCode != null) {
                                        Object value = method.invoke(bean);
                                        // A null enum value is written as NULL.
                                        setStatementParam(ps, index++, value == null ? null : getCode.invoke(value));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    throw ex;
                                }
                            } else {
                                // Other return types, such as LocalDateTime or boxed numbers, go
                                // through setObject.
                                setStatementParam(ps, index++, method.invoke(bean));
                            }
                            break;
                        }
                    }
                }
                if (!insert && !Utils.notBlankString(extraQueryWhere)) {
                    // In the default UPDATE form, the id fills the final WHERE placeholder.
                    ps.setInt(index++, (int) getIdMethod.invoke(bean));
                }
                ps.executeUpdate();
                if (insert) {
                    Method setIdMethod = clazz.getMethod("setId", int.class);
                    // The new key is written back through setId(int), so a later call on the same
                    // bean performs an UPDATE.
                    setIdMethod.invoke(bean, ServerUtils.lastInsertId(con));
                }
            }
        }
        catch (Exception e) {
            throw new BGException(e);
        }
    }

}
