/*
 * Local event used to check a planned status change before it happens. It carries the requested
 * status, period, comment and confirmation flag, and listeners report back through result and
 * message. Result starts at OK and message at null, so a check that no listener touches reports OK
 * with no text.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

/**
 * Событие при подготовке смены статуса
 */
public class ContractStatusChangingCheck extends LocalEvent {
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractStatusChangingCheck.class);
    /**
     * Result codes meant for setResult, which stores any int as given.
     */
    public static final int OK = 0;
    public static final int CANCEL = 1;
    public static final int CONFIRM = 2;

    /**
     * Stays 0 when the shorter constructor is used, unless setObjectId changes it later.
     */
    private int objectId = 0; // объект изменения статуса

    private int status;
    private Date dateFrom;
    private Date dateTo;
    private String comment;

    /**
     * Supplied by the caller and read through isConfirmChecked; the event itself never changes it.
     */
    private boolean confirmChecked;

    private String message = null;
    private int result = OK;

    public ContractStatusChangingCheck(int contractId, int userId, int status, Date dateFrom, Date dateTo, String comment, boolean confirmChecked) {
        // Delegates with objectId 0; in both constructors contractId comes first and userId comes
        // after it.
        this(contractId, 0, userId, status, dateFrom, dateTo, comment, confirmChecked);
    }

    public ContractStatusChangingCheck(int contractId, int objectId, int userId, int status, Date dateFrom, Date dateTo, String comment, boolean confirmChecked) {
        super(0, contractId, userId);
        this.objectId = objectId;
        this.status = status;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.comment = comment;
        this.confirmChecked = confirmChecked;
    }

    public int getObjectId() {
        return objectId;
    }

    /**
     * objectId is the only request field that can change after construction; result and message
     * are the outputs.
     */
    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getStatus() {
        return status;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public String getComment() {
        return comment;
    }

    public boolean isConfirmChecked() {
        return confirmChecked;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
