/*
 * One row of a balance breakdown, built from a payment, charge, reserve or contract account, or as
 * a month opening or closing marker. The constructors store amounts with a sign, so incoming money
 * is positive and outgoing money is negative. A caller sorts rows by date through compareTo and
 * then builds a running balance by chaining toSetSumAfterChange, passing each row's result to the
 * next row.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.common.TimeUtils;

/**
 * Элемент для детализации баланса.
 */
public class BalanceDetailItem implements Comparable<BalanceDetailItem> {

    public static final int TYPE_PAYMENT = 1;
    public static final int TYPE_CHARGE = 2;
    public static final int TYPE_PAYBACK = 3;
    public static final int TYPE_ACCOUNT = 4;
    public static final int TYPE_RESERVE_CREATE = 5;
    public static final int TYPE_RESERVE_CLOSE = 6;

    public static final int TYPE_START_MONTH = 7;
    public static final int TYPE_END_MONTH = 8;
    /**
     * Defaults to TYPE_PAYMENT, so the payment constructor and an early return in the reserve
     * constructor both leave this value.
     */
    private int type = TYPE_PAYMENT;
    /** Дата */
    private Date date;
    /** Название операции */
    private String title;
    /** Сумма операции с учетом знака */
    private BigDecimal sum;
    /** Комментарий */
    private String comment;
    /** Название договора */
    private String contractTitle;
    /**Сумма на дату date*/
    private BigDecimal sumAfterChange;

    public BalanceDetailItem() {
    }

    /**
     * Used for the month markers: the title is derived from the type through getTypeTitle, and sum
     * is left null.
     */
    public BalanceDetailItem(int type, Date date, BigDecimal sumAfterChange) {
        this.type = type;
        this.date = date;
        this.sumAfterChange = sumAfterChange;
        this.title = getTypeTitle();
    }

    public BalanceDetailItem(Payment payment, String contractTitle, String typeTitle) {
        date = payment.getDate();
        title = typeTitle;
        sum = payment.getSum();
        comment = payment.getComment();
        this.contractTitle = contractTitle;
    }

    /**
     * The stored sum is negated so it lowers the balance; for example, a charge of 150 is stored
     * as -150, and a payback charge is stored the same way under TYPE_PAYBACK.
     */
    public BalanceDetailItem(Charge charge, String contractTitle, String typeTitle) {
        if (charge.isPayback()) {
            type = TYPE_PAYBACK;
        }
        else {
            type = TYPE_CHARGE;
        }

        date = charge.getDate();
        title = typeTitle;
        sum = charge.getSum().negate();
        comment = charge.getComment();
        this.contractTitle = contractTitle;
    }

    /**
     * Only the two reserve types are accepted. Any other type returns at once and leaves an item
     * with the default type and null fields. Creating a reserve takes money off the balance as of
     * the period start, and closing it returns the sum on the close date.
     */
    public BalanceDetailItem(Reserve reserve, int type, String contractTitle, String typeTitle) {
        if (type != TYPE_RESERVE_CLOSE && type != TYPE_RESERVE_CREATE) {
            return;
        }

        this.type = type;

        date = type == TYPE_RESERVE_CLOSE ? reserve.getDateClose() : reserve.getPeriod().getDateFrom();
        title = typeTitle;
        sum = type == TYPE_RESERVE_CLOSE ? reserve.getSum() : reserve.getSum().negate();
        comment = reserve.getComment();
        this.contractTitle = contractTitle;
    }

    /**
     * A contract account row is dated to the last day of its month at hour 23, with minutes and
     * seconds unchanged; for example, a date on the 5th of a 28-day month becomes the 28th. Its
     * sum is negated as a cost.
     */
    public BalanceDetailItem(ContractAccount account, String contractTitle, String serviceTitle) {
        type = TYPE_ACCOUNT;
        title = serviceTitle;
        sum = account.getSum().negate();
        this.contractTitle = contractTitle;

        Calendar dt = TimeUtils.convertDateToCalendar(account.getDate());
        dt.set(Calendar.DAY_OF_MONTH, dt.getActualMaximum(Calendar.DAY_OF_MONTH));
        dt.set(Calendar.HOUR_OF_DAY, 23);
        date = dt.getTime();
    }

    /**
     * Реализация сравнения по дате операции
     */
    @Override
    public int compareTo(BalanceDetailItem o) {
        // Orders rows by date only, so rows with equal dates compare as 0, and a null date on
        // either side throws NullPointerException.
        return date.compareTo(o.date);
    }

    /**
     * Adds a prefix for the operation kind and wraps the stored title in quotes. Month markers use
     * fixed text and ignore the title, and an unknown type gives an empty string.
     */
    public String getTypeTitle() {
        switch (type) {
            case (TYPE_PAYMENT): {
                return "Приход \"" + title + "\"";
            }
            case (TYPE_CHARGE): {
                return "Расход \"" + title + "\"";
            }
            case (TYPE_PAYBACK): {
                return "Возврат \"" + title + "\"";
            }
            case (TYPE_ACCOUNT): {
                return "Наработка \"" + title + "\"";
            }
            case (TYPE_RESERVE_CREATE): {
                return "Резерв создан \"" + title + "\"";
            }
            case (TYPE_RESERVE_CLOSE): {
                return "Резерв закрыт \"" + title + "\"";
            }
            case (TYPE_START_MONTH): {
                return "Входящий остаток на начало месяца";
            }
            case (TYPE_END_MONTH): {
                return "Исходящий остаток на конец месяца";
            }
            default: {
                return "";
            }
        }
    }

    @XmlAttribute
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @XmlAttribute
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @XmlAttribute
    public String getContractTitle() {
        return contractTitle;
    }

    public void setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
    }

    public void setType(int type) {
        this.type = type;
    }

    @XmlAttribute
    public int getType() {
        return type;
    }

    @XmlAttribute
    public BigDecimal getSumAfterChange() {
        return sumAfterChange;
    }

    public void setSumAfterChange(BigDecimal sumAfterChange) {
        this.sumAfterChange = sumAfterChange;
    }

    /**
     * Computes a running balance. For an ordinary row, the result is the previous balance plus
     * this row's signed sum; for example, 100 followed by a charge stored as -30 gives 70. Month
     * markers keep their preset sumAfterChange. In both cases the value is returned so it can be
     * passed to the next row.
     */
    public BigDecimal toSetSumAfterChange(BigDecimal sumBeforChange) {
        if (type != TYPE_START_MONTH && type != TYPE_END_MONTH) {
            this.sumAfterChange = sumBeforChange.add(sum);
        }
        return sumAfterChange;
    }

}
