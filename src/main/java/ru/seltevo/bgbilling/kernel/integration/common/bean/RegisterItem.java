/*
 * Carries one line of a register as a mutable bean: the owning register id, the contract, the
 * payment amount, date and type, the linked balance entry and a map of free-form extra parameters.
 * Every field is set and read through its own accessor, and extraParametersAsString is the only
 * method that computes anything, flattening the extra parameters into text. A new item has
 * uniqueId set to an empty string and numeric ids at 0. The other references, including summa and
 * the map, start null.
 */
package ru.seltevo.bgbilling.kernel.integration.common.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * Строка реестра
 */
public class RegisterItem {

    /**
     * Идентификатор строки реестра
     */
    private int id;

    /**
     * Идентификатор реестра, к которому принадлежит строка
     */
    private int registerId;

    /**
     * Идентификатор лицевого счета, на котором проведен платеж
     */
    private int contractId;

    /**
     * Сумма платежа
     */
    private BigDecimal summa;

    /**
     * Идентификатор платежа в балансе
     */
    private int balanceItemId;

    /**
     * Комментарий платежа в балансе
     */
    private String balanceItemComment;

    /**
     * Дата платежа
     */
    private Date date;

    /**
     * Уникальный идентификатор
     */
    private String uniqueId = "";

    /**
     * Идентификатор типа платежа
     */
    private int balanceItemTypeId;

    /**
     * Номер лицевого счета
     */
    private String contract;

    /**
     * Тип платежа
     */
    private String operationTypeTitle;

    /**
     * Map с параметрами
     */
    private Map<String, String> extraParametersMap;

    /**
     * An explicit no-arg constructor lets JAXB and other bean tooling create the item before
     * filling it through setters.
     */
    public RegisterItem() {
        // empty
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRegisterId() {
        return registerId;
    }

    public void setRegisterId(int registerId) {
        this.registerId = registerId;
    }

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public BigDecimal getSumma() {
        return summa;
    }

    public void setSumma(BigDecimal summa) {
        this.summa = summa;
    }

    public int getBalanceItemId() {
        return balanceItemId;
    }

    public void setBalanceItemId(int balanceItemId) {
        this.balanceItemId = balanceItemId;
    }

    public String getBalanceItemComment() {
        return balanceItemComment;
    }

    public void setBalanceItemComment(String balanceItemComment) {
        this.balanceItemComment = balanceItemComment;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getBalanceItemTypeId() {
        return balanceItemTypeId;
    }

    public void setBalanceItemTypeId(int balanceItemTypeId) {
        this.balanceItemTypeId = balanceItemTypeId;
    }

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getOperationTypeTitle() {
        return operationTypeTitle;
    }

    public void setOperationTypeTitle(String operationTypeTitle) {
        this.operationTypeTitle = operationTypeTitle;
    }

    public Map<String, String> getExtraParametersMap() {
        return extraParametersMap;
    }

    /**
     * Keeps the caller's map reference, so later changes to that map show up in
     * extraParametersAsString.
     */
    public void setExtraParametersMap(Map<String, String> extraParametersMap) {
        this.extraParametersMap = extraParametersMap;
    }

    public String extraParametersAsString() {
        StringBuilder extraParameters = new StringBuilder();
        // Returns before iterating, so an item whose map was never set yields an empty string
        // rather than a NullPointerException; an empty map also yields an empty string.
        if(extraParametersMap == null) {
            return "";
        }
        // Each entry becomes key:value followed by ;\n, in the map's iteration order; for a
        // LinkedHashMap holding inn=7701 and kpp=7702 the result is "inn:7701;\nkpp:7702;\n". A
        // null key or value is written as the text null.
        for (Map.Entry<String, String> entry : extraParametersMap.entrySet()) {
            extraParameters.append(entry.getKey()).append(":").append(entry.getValue()).append(";\n");
        }
        return extraParameters.toString();
    }
}
