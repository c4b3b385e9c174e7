package ru.seltevo.oss.systems.inventory.service.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Представляет параметр услуги, подключённой к договору.
 */
public class Service extends Id implements Cloneable {

    /**
     * These state values are public static but not final, so any caller can reassign them at
     * runtime; compare against them rather than copying them into other constants.
     */
    public static short STATE_REMOVED = -1;
    public static short STATE_DISABLED = 0;
    public static short STATE_ENABLED = 1;


    /**
     * All id fields are primitive int, so an unset id reads as 0, not null; callers cannot tell
     * "not given" from id 0.
     */
    private int contractId;
    private int accountId;
    private int productId;
    private int serviceSpecId;
    private String serviceSpecTitle;
    private Date timeFrom;
    private Date timeTo;
    /**
     * Holds one of the STATE_ values above (-1, 0 or 1), though any short is accepted by the
     * setter.
     */
    private short deviceState;

    /**
     * Возвращает идентификатор договора.
     *
     * @return the contractId
     */
    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    /**
     * Устанавливает значение идентификатора договора.
     *
     * @param contractId
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * Возвращает идентификатор лицевого счета, на котором действует услуга.
     *
     * @return accountId
     */
    @XmlAttribute
    public int getAccountId() {
        return accountId;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param accountId
     */
    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    /**
     * Возвращает идентификатор продукта, к которому привязана услуга.
     */
    @XmlAttribute
    public int getProductId() {
        return productId;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param productId
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Возвращает идентификатор спецификации услуги.
     *
     * @return the serviceSpecId
     */
    @XmlAttribute
    public int getServiceSpecId() {
        return serviceSpecId;
    }

    /**
     * Устанавливает значение идентификатора спецификации услуги.
     *
     * @param serviceSpecId
     */
    public void setServiceSpecId(int serviceSpecId) {
        this.serviceSpecId = serviceSpecId;
    }

    /**
     * @return наименование спецификации услуги.
     */
    @XmlAttribute
    public String getServiceSpecTitle() {
        return serviceSpecTitle;
    }

    /**
     * Устанавливает наименование спецификации услуги.
     *
     * @param serviceSpecTitle значение для заполнения
     */
    public void setServiceSpecTitle(String serviceSpecTitle) {
        this.serviceSpecTitle = serviceSpecTitle;
    }

    /**
     * Возвращает дату начала действия услуги.
     */
    @XmlAttribute
    public Date getTimeFrom() {
        return timeFrom;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param timeFrom
     */
    public void setTimeFrom(Date timeFrom) {
        // The Date is stored as passed, not copied, so later changes to the caller's object change
        // this service too.
        this.timeFrom = timeFrom;
    }

    /**
     * Возвращает дату отключения от услуги.
     */
    @XmlAttribute
    public Date getTimeTo() {
        return timeTo;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param timeTo
     */
    public void setTimeTo(Date timeTo) {
        this.timeTo = timeTo;
    }

    /**
     * @return состояние услуг
     */
    @XmlAttribute
    public short getDeviceState() {
        return deviceState;
    }

    /**
     * @param deviceState значение для состояния услуг
     */
    public void setDeviceState(short deviceState) {
        this.deviceState = deviceState;
    }

    /**
     * serviceSpecTitle and the inherited id are not included in this text.
     */
    @Override
    public String toString() {
        return "Service [cid=" + contractId + ", aid=" + accountId + ", productId=" + productId + ", serviceSpecId="
                + serviceSpecId + ", timeFrom=" + timeFrom + ", timeTo=" + timeTo + ", deviceState=" + deviceState + "]";
    }

    /**
     * The copy is shallow: timeFrom and timeTo are shared with the original, so mutating a Date in
     * the clone also changes the source.
     */
    @Override
    public Service clone() {
        try {
            return (Service) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; the checked exception is wrapped
            // only to satisfy the compiler.
            throw new RuntimeException(e);
        }
    }
}
