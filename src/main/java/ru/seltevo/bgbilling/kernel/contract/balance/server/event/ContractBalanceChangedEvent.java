/*
 * Pool event reporting that a contract's balance changed, with a type code from the constants
 * below, an optional year and month, and a sum. Three constructors cover an explicit year and
 * month, a Date split into year and month, and no period at all, where both are -1. All fields are
 * final XML attributes. ChargeServiceImpl publishes it with TYPE_CHARGE_CHANGE and the signed
 * change of a charge's sum.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.seltevo.bgbilling.kernel.event.common.PoolEvent;
import ru.seltevo.common.SerialUtils;

/**
 * Событие - изменился счет договора
 */
@XmlRootElement
public class ContractBalanceChangedEvent
    extends PoolEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractBalanceChangedEvent.class );

    // Счет изменен
    public static final int TYPE_ACCOUNT_CHANGE = 1;

    // Счет установлен
    public static final int TYPE_ACCOUNT_SET = 2;

    // Изменились поступления
    public static final int TYPE_PAYMENT_CHANGE = 3;

    // Изменились расходы
    public static final int TYPE_CHARGE_CHANGE = 4;

    // Изменена сумма под закрытие.
    public static final int RESERVE_CHANGE = 5;

    // Закрыт резерв.
    public static final int RESERVE_CLOSE = 6;

    /**
     * Meant to hold one of the codes 1 to 6 above, but the constructors do not check the value.
     */
    @XmlAttribute
    private final int type;

    @XmlAttribute
    private final int year;

    @XmlAttribute
    private final int month;

    @XmlAttribute
    private final BigDecimal summa;

    /**
     * For XML binding: -1 in type, year and month and a null sum mark an empty event.
     */
    protected ContractBalanceChangedEvent()
    {
        type = -1;
        year = -1;
        month = -1;
        summa = null;
    }

    public ContractBalanceChangedEvent(
            final int contractId,
            final int type,
            final int year,
            final int month,
            final BigDecimal summa)
    {
        // Passes -1 as the user id, so no acting user is recorded in this event.
        super(0, contractId, -1);
        this.type = type;
        this.year = year;
        this.month = month;
        this.summa = summa;
    }

    public ContractBalanceChangedEvent(
            final int contractId,
            final int type,
            final Date date,
            final BigDecimal summa)
    {
        super(0, contractId, -1);
        this.type = type;
        // GregorianCalendar uses the default time zone and locale, so a date near midnight of a
        // month's last day can fall in a different month on another zone; a null date throws at
        // setTime.
        final Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 turns a March date (2) into month 3.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.summa = summa;
    }

    @Deprecated
    public ContractBalanceChangedEvent(
            final int contractId,
            final BigDecimal summa)
    {
        // Deprecated form: treats the change as a payment change with no period.
        this(contractId, TYPE_PAYMENT_CHANGE, summa);
    }

    public ContractBalanceChangedEvent(
            final int contractId,
            final int type,
            final BigDecimal summa)
    {
        super(0, contractId, -1);
        this.type = type;
        // -1 in year and month means the change is not tied to a period.
        this.year = -1;
        this.month = -1;
        this.summa = summa;
    }

    public int getType()
    {
        return type;
    }

    public int getYear()
    {
        return year;
    }

    public int getMonth()
    {
        return month;
    }

    public BigDecimal getSumma()
    {
        return summa;
    }

    /**
     * Adds type, year, month and sum to the superclass's text, each as "; name: value"; a missing
     * period shows as -1 and a null sum as "null".
     */
    @Override
    protected void toString(final StringBuilder sb)
    {
        sb.append("; type: ").append(type);
        sb.append("; year: ").append(year);
        sb.append("; month: ").append(month);
        sb.append("; summa: ").append(summa);
    }
}
