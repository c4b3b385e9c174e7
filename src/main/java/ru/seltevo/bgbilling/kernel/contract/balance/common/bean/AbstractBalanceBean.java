/*
 * Holds the fields shared by balance operations (contract, type, date, sum, user, comment and
 * change time) and exposes most of them as XML attributes. The no-argument constructor gives unset
 * markers: -1 for the ids, zero sum and an empty comment. The full constructor stores each
 * argument exactly as passed, nulls included.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;

public abstract class AbstractBalanceBean extends Id {

    /** Идентификатор договора */
    private int contractId = -1;
    /** Идентификатор типа изменения баланса */
    private int typeId = -1;
    /** Дата */
    private Date date;
    /** Сумма */
    private BigDecimal sum = BigDecimal.ZERO;
    /** Идентификатор пользователя */
    private int userId = -1;
    /** Комментарий */
    private String comment = "";
    /** Время изменения */
    private Date timeChange;

    public AbstractBalanceBean() {
        // The id comes from the Id base class and is set to -1 here to match the other unset id
        // fields.
        id = -1;
    }

    public AbstractBalanceBean(int id, int userId, int contractId, int typeId, Date date, String comment, BigDecimal sum,
            Date timeChange) {
        this.id = id;
        this.userId = userId;
        this.contractId = contractId;
        this.typeId = typeId;
        this.date = date;
        this.comment = comment;
        this.sum = sum;
        this.timeChange = timeChange;
    }

    @Override
    public String toString() {
        // Only the sum, contract and date are printed; subclasses prefix their own label.
        return "sum = " + sum + "; contractId = " + contractId + "; date = " + date;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int value) {
        contractId = value;
    }

    @XmlAttribute
    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int value) {
        typeId = value;
    }

    @XmlAttribute
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @XmlAttribute
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @XmlAttribute
    public int getUserId() {
        return userId;
    }

    public void setUserId(int value) {
        userId = value;
    }

    @XmlAttribute
    public Date getTimeChange() {
        return timeChange;
    }

    public void setTimeChange(Date timeChange) {
        this.timeChange = timeChange;
    }

}
