/*
 * Holds one immutable contract search rule and runs it. findContract converts the raw value
 * through the optional patterns, appends a trace entry to the caller's report, and hands the
 * converted value and the date to its SearchContractModule. The module reads the module id,
 * parameter id, regime and other settings back through the getters to build its query.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.TimeUtils;

/**
 * Поисковый запрос договоров.
 */
public final class SearchContract {

    public static final int MAX_RESULT = 10;

    protected static final int REGIME_OFF = 0;
    protected static final int REGIME_NORMAL = 1;
    protected static final int REGIME_LIKE = 2;
    protected static final int REGIME_REGEXP = 3;

    private final int mid, pid;
    private final SearchContractModule search;
    private final SearchConvertPattern[] pattern;
    private final int regime;
    /**
     * Position of this rule, printed in each report entry.
     */
    public final int pos;
    private final long groups;
    private final String patternTitle;
    private final boolean contractPeriodCheck;

    /**
     * A protected constructor on a final class means only code in this package can create rules.
     */
    protected SearchContract(SearchContractModule search, int mid, int pid, int pos,
                             SearchConvertPattern[] pattern, final int regime,
                             long groups, final String patternTitle, final boolean contractPeriodCheck) {
        this.search = search;
        this.mid = mid;
        this.pid = pid;
        this.pos = pos;
        this.pattern = pattern;
        this.regime = regime;
        this.groups = groups;
        this.patternTitle = patternTitle;
        this.contractPeriodCheck = contractPeriodCheck;
    }

    /**
     * Поиск договоров, используя поиск договоров по номеру, параметру или логину
     *
     * @param con     соединение
     * @param param   параметр для поиска (если задан в настройках)
     * @param date    дата для поиска
     * @param report  отчет для логировани
     * @return список найденных договоров
     */
    public final List<Contract> findContract(final Connection con, final String param,
                                             final Calendar date, final StringBuilder report) {
        // парсинг значения для поиска
        String searchParamValue = pattern
                == null ? param : SearchConvertPattern.convert(param, pattern);
        // добавляем строку с результатом работы парсера
        if (report.length() > 0) {
            // Entries from successive rules are joined with ';', so the first entry has no
            // separator; the report must not be null.
            report.append(";");
        }
        // date must not be null, since getTime() is called on it for the module.
        report.append("поз. " + pos + " искомое значение " +
                searchParamValue + " дата " + TimeUtils.formatDate(date));
        // поиск договоров
        return search.findContracts(con, this, searchParamValue, date.getTime());
    }

    @Override
    public String toString() {
        // Multi-line dump for logs; mode is empty when no module is set, and replace shows the
        // patterns through SearchConvertPattern.toString.
        return "\nmode=" + (search != null ? search.getName() : "") +
                "\nmid=" + mid +
                "\npid=" + pid +
                "\ngroups=" + groups +
                "\nregime=" + regime +
                "\nreplace=" + SearchConvertPattern.toString(pattern);
    }

    public int getMid() {
        return mid;
    }

    public int getRegime() {
        return regime;
    }

    public long getGroups() {
        return groups;
    }

    public String getPatternTitle() {
        return patternTitle;
    }

    public int getPid() {
        return pid;
    }

    public boolean isContractPeriodCheck() {
        return contractPeriodCheck;
    }
}
