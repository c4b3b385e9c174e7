/*
 * Carries one register, either a payment register or a register of charges, as a mutable bean with
 * a getter and setter per field, and is one of the types the integration web service passes to
 * callers. The kind is kept as an int meant to equal PAYMENT_REGISTER (0) or CHARGE_REGISTER (1),
 * and setRegisterType stores any value as given. A new instance starts unprocessed, with a zero
 * sum and an empty load log. The id and counters start at 0, and the dates and titles start null.
 */
package ru.seltevo.bgbilling.kernel.integration.common.bean;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Пакет данных - платежный реестр или реестр
 * аналитических проводок
 */
public class Register {

    /**
     * Платежный реестр
     */
    public final static int PAYMENT_REGISTER = 0;

    /**
     * Реестр проводок
     */
    public final static int CHARGE_REGISTER = 1;

    /**
     * Тип реестра (платежный/реестр проводок)
     */
    private int registerType;

    /**
     * Идентификатор реестра
     */
    private int id;

    /**
     * Дата реестра
     */
    private Date date;

    /**
     * Название реестра
     */
    private String title;

    /**
     * Проведен ли реестр
     */
    private boolean processed = false;

    /**
     * Дата проведения реестра
     */
    private Calendar processTime;

    /**
     * Дата загрузки реестра
     */
    private Calendar loadTime;

    /**
     * Количество строк в реестре
     */
    private int stringsCount;

    /**
     * Количество строк с неразобранной ошибкой в реестре
     */
    private int errorCount;

    /**
     * Сумма платежей в реестре
     */
    private BigDecimal summ = BigDecimal.ZERO;

    /**
     * Протокол загрузки
     */
    private String loadLog = "";

    /**
     * Название шаблона реестра
     */
    private String patternTitle;

    /**
     * Compare the result with PAYMENT_REGISTER or CHARGE_REGISTER; an instance whose type was
     * never set reports 0, which reads as a payment register.
     */
    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public Calendar getProcessTime() {
        return processTime;
    }

    public void setProcessTime(Calendar processTime) {
        this.processTime = processTime;
    }

    public Calendar getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(Calendar loadTime) {
        this.loadTime = loadTime;
    }

    public int getStringsCount() {
        return stringsCount;
    }

    public void setStringsCount(int stringsCount) {
        this.stringsCount = stringsCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public BigDecimal getSumm() {
        return summ;
    }

    /**
     * Replaces the ZERO default as given, so after setSumm(null) getSumm returns null.
     */
    public void setSumm(BigDecimal summ) {
        this.summ = summ;
    }

    /**
     * Empty until set, and null only if a caller passes null to setLoadLog.
     */
    public String getLoadLog() {
        return loadLog;
    }

    public void setLoadLog(String loadLog) {
        this.loadLog = loadLog;
    }

    public String getPatternTitle() {
        return patternTitle;
    }

    public void setPatternTitle(String patternTitle) {
        this.patternTitle = patternTitle;
    }

    /**
     * Derives the label from the processed flag only: true gives "проведен", false gives "не
     * проведен"; processTime is not consulted.
     */
    public String getStatus() {
        return isProcessed() ? "проведен" : "не проведен";
    }
}
