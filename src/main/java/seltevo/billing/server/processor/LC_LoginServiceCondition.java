package seltevo.billing.server.processor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Access condition loaded by id from user_login_limit_<moduleId>, with optional time masks from
 * user_login_condition_<moduleId>; amount types also keep a remainder in memory.
 */
public class LC_LoginServiceCondition {
    // типы ограничения
    public static final int FOR_MONTH = 0; // ограничения на месяц
    public static final int FOR_DAY = 1; // ограничения на день
    // типы условий
    public static final int PHONE_CONDITION = 1; // условие на телефон
    public static final int TIME_CONDITION = 2; // условие на время
    public static final int SERVICE_AMOUNT_CONDITION = 3; // условие на потраченное время
    public static final int MONEY_AMOUNT_CONDITION = 4; // условие на потраченные деньги
    public static final int FROM_PHONE_CONDITION = 5; // условие на телефон ANI (передаваемый в параметре from_phone)
    /**
     * Stays zero when no row matches the id, so none of the typed branches below apply.
     */
    private int conditionType = 0;// тип условия до конца
    private String param1;
    private String param2;
    private Calendar date1; // дата начала действия условия
    private Calendar date2; // дата окончания действия условия
    private int id = 0; // id условия
    private int moduleId = 0;
    private int lid = 0; // id объекта, к которому относится это условие
    private List<Integer> sids = new ArrayList<Integer>(); // id услуг, на которые распространяется это условие
    /**
     * Same ids joined with ", " and pasted into the SQL IN list; remains "0" only when the sid
     * column is null.
     */
    private String sidsString = "0"; // массив id услуг в виде "1, 2, 3" - сделан для удобства логгирования
    /**
     * Compared with the next call's time to detect a new month or day.
     */
    private Calendar last_call = null; // время последнего вызова getRests - для определения
    // наступления нового месяца/дня
    private long service_rest = 0; // для типа 3
    /**
     * In units of param1 divided by 100, e.g. param1 "1500" gives 15.0.
     */
    private float money_rest = 0; // для типа 4
    private List<LC_TimeCondition> time_conditions = new ArrayList<LC_TimeCondition>();

    // конструктор нового условия
    public LC_LoginServiceCondition(int id, int moduleId, Connection con) {
        this.id = id;
        this.moduleId = moduleId;
        // initCondition must run first: setAmount and initAmount read conditionType, param1,
        // param2 and sids loaded there.
        startInit(con);
    }

    // инициализация условия
    synchronized private void startInit(Connection con) {
        initCondition(con);
        if ((conditionType == SERVICE_AMOUNT_CONDITION) || (conditionType == MONEY_AMOUNT_CONDITION)) {
            // setAmount sets the full limit, then initAmount subtracts what was already spent in
            // the current month or day.
            setAmount();
            initAmount();
        }
    }

    // определяет значение счетчика из строки
    private void setAmount() {
        if (conditionType == SERVICE_AMOUNT_CONDITION) {
            service_rest = Utils.parseLong(param1, 0);
        } else if (conditionType == MONEY_AMOUNT_CONDITION) {
            money_rest = Utils.parseFloat(param1, 0) / 100;
        }
    }

    // установка начального значения счетчика по репсам
    // в зависимости от того за месяц или день накапливается сумма
    private void initAmount() {
        Map<String, Object> sums = null;
        // param2: "1" - накапливать за день, "0" - за месяц

        if (((conditionType == SERVICE_AMOUNT_CONDITION) || (conditionType == MONEY_AMOUNT_CONDITION))
                && param2.equals("1")) {
            // param2 "1" sums the current day and "0" the current month; any other value leaves
            // sums null and the counter at the full limit.
            sums = sumAmountForLast(new GregorianCalendar(), FOR_DAY);
        } else if (((conditionType == SERVICE_AMOUNT_CONDITION) || (conditionType == MONEY_AMOUNT_CONDITION))
                && param2.equals("0")) {
            sums = sumAmountForLast(new GregorianCalendar(), FOR_MONTH);
        }
        if (sums != null) {
            service_rest -= ((Long) sums.get("service")).longValue();
            money_rest -= ((Float) sums.get("money")).floatValue();
            // Clamped at zero when spending already exceeds the limit, e.g. limit 100 and spent
            // 130 gives 0.
            if (service_rest < 0)
                service_rest = 0;
            if (money_rest < 0)
                money_rest = 0;
        }
    }

    // получение суммы потраченых денег или времени за месяц или день
    private Map<String, Object> sumAmountForLast(Calendar date, int day_or_month) {
        Map<String, Object> result = new HashMap<String, Object>();
        float sum_money = 0;
        long sum_service = 0;
        // Tables are per month (yyyyMM of date), so the day query reads the same monthly table
        // filtered by dm.
        String table_name = "login_account_" + moduleId + "_" + TimeUtils.format(date.getTime(), "yyyyMM");
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        Connection con = Setup.getSetup().getDBConnectionFromPool();
        try {
            // Without the table or with an empty sid list both sums stay zero.
            if (ServerUtils.tableExists(con, table_name) && !sids.isEmpty()) {// проверяем существование таблицы
                // "выбираем все услуги, проходящие по условию"
                String query_m = "SELECT * FROM " + table_name + " WHERE lid=" + lid + " AND sid IN ( " + sidsString
                        + " )";
                // "за день"
                // ищем день " AND dm="+ доб к запросу
                String query_d = query_m + " AND dm=" + date.get(Calendar.DAY_OF_MONTH);

                Statement st = con.createStatement();
                ResultSet rs;

                rs = st.executeQuery((day_or_month == FOR_DAY) ? query_d : query_m);
                // Without time masks every row counts; otherwise a row counts once if any mask
                // matches its month, day and hour, and the break keeps it from being added twice.
                if (time_conditions.size() == 0) {
                    while (rs.next()) {
                        sum_money += rs.getFloat("sum");
                        sum_service += rs.getLong("amount");
                    }
                } else {
                    while (rs.next()) {
                        for (LC_TimeCondition tc : time_conditions) {
                            if (tc.check_month(month) && tc.check(year, month, rs.getInt("dm"), rs.getInt("hh"))) {
                                sum_money += rs.getFloat("sum");
                                sum_service += rs.getLong("amount");
                                break;
                            }
                        }
                    }
                }
                rs.close();
                st.close();
            }
        } catch (Exception ex) {
            // On a query failure the sums collected so far are returned as the result.
            ex.printStackTrace();
            LogManager.getLogger().error("sids='{}'", sidsString);
        } finally {
            ServerUtils.closeConnection(con);
        }
        result.put("service", sum_service);
        result.put("money", sum_money);
        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // ------------------------- методы, проверяющие условие исходя из входящих параметров -----------------------------
    // -----------------------------------------------------------------------------------------------------------------

    // проверяет, работает ли условие в данный момент (входит ли в период действия и соответствует ли времени)
    public boolean isConditionWorking(Hashtable<String, ?> params) {
        Calendar time = (Calendar) params.get("time");
        if (time == null) {
            return false;
        }
        time = TimeUtils.clear_MIN_MIL_SEC(time);
        // With no time masks the date1..date2 range is not consulted either.
        if (time_conditions.size() == 0) {// условие всегда "в действии"
            return true;
        } else {
            // Outside date1..date2 the condition is off; a null bound leaves that side open.
            if (((date1 != null) && TimeUtils.dateBefore(time, date1))
                    || ((date2 != null) && TimeUtils.dateBefore(date2, time))) {
                return false;
            } else {// сравниваем время
                for (LC_TimeCondition tc : time_conditions) {
                    if (tc.check(time) && tc.check_month(time.get(Calendar.MONTH))) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    // возвращает, может или нет клиент зайти в сеть
    public boolean canComeIn(Hashtable<String, Object> params, boolean access) {
        boolean result = access;
        if (conditionType == PHONE_CONDITION) {
            String phone = (String) params.get("phone");
            if (phone != null) {// 0 - запрещаем, 1 - разрешаем
                // param2 "*" matches any phone, but only when the phone parameter is present.
                if ((param2.equals(phone)) || (param2.equals("*"))) {
                    result = param1.equals("0");
                }
            }
        } else if (conditionType == FROM_PHONE_CONDITION) {
            String phone = (String) params.get("from_phone");
            if (phone != null) {// 0 - запрещаем, 1 - разрешаем
                if ((param2.equals(phone)) || (param2.equals("*"))) {
                    result = param1.equals("0");
                }
            }
        } else if (conditionType == TIME_CONDITION) {// 0 - запрещаем, 1 - разрешаем
            result = param1.equals("0");
        } else if ((conditionType == SERVICE_AMOUNT_CONDITION) || (conditionType == MONEY_AMOUNT_CONDITION)) {
            // Requests one unit of each, written into the caller's params; only the counter of
            // this type is capped, so it alone decides, and nothing is deducted because subst is
            // false.
            params.put("need_service", 1L);
            params.put("need_money", 1f);
            Hashtable<String, Object> rests = getRests(params, false);
            Long serv = (Long) rests.get("service");
            Float money = (Float) rests.get("money");
            return ((serv != null) && (money != null)) && ((serv > 0) && (money > 0));
        }
        return result;
    }

    // возвращает остаток денег или времени Hashtable содержит "service" и "money"
    public Hashtable<String, Object> getRests(Hashtable<String, Object> params, boolean subst) {
        // need_money and need_service must be present; unboxing a missing value throws
        // NullPointerException.
        Float need_money = (Float) params.get("need_money");
        Long need_service = (Long) params.get("need_service");
        float money_result = need_money;
        long service_result = need_service;

        // Time type with param2 "1" ignores counters: param1 "1" grants nothing.
        if ((conditionType == TIME_CONDITION) && param2.equals("1")) {// сравниваем учитывая период дествия
            if (param1.equals("1")) {
                money_result = 0;
                service_result = 0;
            } else {
                money_result = need_money;
                service_rest = need_service;
            }
        } else {// остаток преобразовываем в соответствии с типом условия
            // time must be present here; it drives rollover and becomes last_call.
            Calendar time = (Calendar) params.get("time");

            // если по типу ограничения наступил новый месяц или день
            // то расчитываем счетчики заново
            if ((param2.equals(String.valueOf(FOR_MONTH)) && (last_call != null)
                    && (time.get(Calendar.MONTH) != last_call.get(Calendar.MONTH)))
                    || (param2.equals(String.valueOf(FOR_DAY)) && (last_call != null)
                    && (time.get(Calendar.DAY_OF_MONTH) != last_call.get(Calendar.DAY_OF_MONTH)))) {
                setAmount();
            }
            // проверяем, нужно ли взять все требуемые ресурсы
            // или только остаток счетчика
            if (conditionType == MONEY_AMOUNT_CONDITION) {
                money_result = Math.min(need_money, money_rest);
                if (subst) {
                    money_rest -= money_result;
                }
            } else if (conditionType == SERVICE_AMOUNT_CONDITION) {
                service_result = Math.min(need_service, service_rest);
                if (subst) {
                    service_rest -= service_result;
                }
            }
            // Cloned so later changes to the caller's Calendar do not move last_call.
            last_call = (Calendar) time.clone();
        }
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        result.put("service", service_result);
        result.put("money", money_result);
        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // --- методы, проверяющие, будет ли действовать данное условие для даной услуги и получим ли мы доступ или -------
    // --- нет по этому условию в зависимости от текущего значения параметра (от телефона, времени, баланса ---------
    // -----------------------------------------------------------------------------------------------------------------

    // из базы получаем все данные об условии: его тип (время, телефон), параметры и услуги, к которым относится
    private void initCondition(Connection con) {
        // If no row matches, fields keep their defaults and param1, param2 stay null; the time
        // masks are read on the same Statement after the first result set is closed.
        try {
            String table_name = "user_login_limit_" + moduleId;
            String query = "SELECT * FROM " + table_name + " WHERE id = " + id;
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(query);
            if (rs.next()) {// по мере необходимости переносить данные из resultSet в объект
                if (rs.getDate("date1") != null) {
                    date1 = new GregorianCalendar();
                    date1.setTime(rs.getDate("date1"));
                    date1 = TimeUtils.clear_MIN_MIL_SEC(date1);
                }

                if (rs.getDate("date2") != null) {
                    date2 = new GregorianCalendar();
                    date2.setTime(rs.getDate("date2"));
                    date2 = TimeUtils.clear_MIN_MIL_SEC(date2);
                }

                param1 = rs.getString("param1");
                param2 = rs.getString("param2");
                // разбиваем строку вида "1,2,4,6" на элементы
                String s = rs.getString("sid");
                if (s != null) {
                    StringBuffer buf = new StringBuffer();
                    StringTokenizer stTokenizer = new StringTokenizer(s, ",");
                    while (stTokenizer.hasMoreTokens()) {
                        // Non-numeric tokens are skipped, e.g. "1, x,3" gives sids [1, 3] and
                        // sidsString "1, 3".
                        try {
                            String sidString = stTokenizer.nextToken().trim();
                            sids.add(Integer.valueOf(sidString));

                            if (buf.length() > 0) {
                                buf.append(", ");
                            }
                            buf.append(sidString);
                        } catch (Exception ex) {
                        }
                    }
                    sidsString = buf.toString();
                }

                lid = rs.getInt("lid");
                conditionType = rs.getInt("type_con");
            }
            rs.close();

            // получение значений временного ограничения
            table_name = "user_login_condition_" + moduleId;
            query = "SELECT * FROM " + table_name + " WHERE llid = " + id;
            // Every row for this id is kept; isConditionWorking and sumAmountForLast accept a time
            // if any one of them matches.
            rs = st.executeQuery(query);
            while (rs.next()) {
                time_conditions.add(new LC_TimeCondition(rs.getInt("mm"), rs.getInt("dw"), rs.getInt("dm"),
                        rs.getInt("hh")));
            }
            rs.close();
            st.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // проверяет, относится ли к данной услуге это условие
    public boolean workForServiceId(int sid) {
        // Time conditions with param2 "1" apply to every service regardless of the sid list.
        return ((conditionType == TIME_CONDITION) && param2.equals("1")) || sids.contains(sid);
    }

    // проверяет, относится ли к данной услуге это условие
    @Deprecated
    public boolean workForServiceID(int sid) {
        return workForServiceId(sid);
    }

    public int getConditionType() {
        return this.conditionType;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("id: " + id + "; ");
        sb.append("sids: " + sidsString + "; ");
        sb.append("type: ");
        switch (conditionType) {
            case PHONE_CONDITION:
                sb.append("PHONE_ACCESS");
                break;
            case TIME_CONDITION:
                sb.append("TIME_ACCESS");
                break;
            case SERVICE_AMOUNT_CONDITION:
                sb.append("TIME_AMOUNT");
                break;
            case MONEY_AMOUNT_CONDITION:
                sb.append("MONEY_AMOUNT");
                break;
        }
        sb.append("; ");
        sb.append("param1: " + param1 + " param2: " + param2);
        sb.append("\n\ttime_cinditions: " + time_conditions.size());
        return sb.toString();
    }
}
