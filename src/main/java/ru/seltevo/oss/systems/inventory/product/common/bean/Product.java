/*
 * Holds one product on a contract and account: its spec id and title, validity and subscription
 * periods, activation mode, price and times, a device-side id and state, and a list of Service
 * objects. The getters carry the JAXB mappings: most map to XML attributes, dates pass through
 * JAXBUtils.DateTimeAdapter, and services form a wrapped element list. clone copies the service
 * list and each service in it, so the copy's services can change without touching the original's.
 * The nested Builder writes fields directly onto either a new Product or one passed in, and build
 * returns that same object.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.xml.JAXBUtils;
import ru.seltevo.oss.systems.inventory.service.common.bean.Service;

public class Product
    extends Id
    implements Cloneable
{

    private static final long serialVersionUID = 1L;

  /**
   * These are short values, like deviceState, and range from -1000 for an undefined state up to 1
   * for enabled.
   */
  public static final short
        /**
         * Состояние не определено.
         */
        STATE_NULL = -1000,

        /**
         * Удалено.
         */
        STATE_REMOVED = -1,

        /**
         * Отключено.
         */
        STATE_DISABLED = 0,

        /**
         * Подключено.
         */
        STATE_ENABLED = 1;

    /**
     * Идентификатор контракта покупателя.
     */
    private int contractId;

    /**
     * Идентификатор счета покупателя.
     */
    private int accountId;

    /**
     * Код тарифа.
     */
    private int productSpecId;

    /**
     * Название тарифа.
     */
    private String productSpecTitle;

    /**
     * Дата вступления объекта в действие.
     */
    private Date timeFrom;

    /**
     * Дата прекращения действия объекта.
     */
    private Date timeTo;

    /**
     * id пользователя изменившего продукт.
     */
    private int userId;

    /**
     * код способа активации продукта.
     */
    private int activationModeId;

    /**
     * цена активации услуги
     */
    private BigDecimal activationPrice;

    /**
     * дата приобретения услуги
     */
    private Date activationTime;

    /**
     * дата отключения услуги
     */
    private Date deactivationTime;

	/**
	 * volatile, so a value written by one thread is seen by other threads reading the getter.
	 * Writes to this field and to deviceState are still two separate steps.
	 */
	private volatile String deviceProductId;

    private volatile short deviceState;

    /**
     * May be null. clone only copies it when it is not null, and toString prints it through the
     * list's own toString.
     */
    private List<Service> serviceList;

    private String comment;

	private String description;

    private Date subscriptionTimeFrom;

    private Date subscriptionTimeTo;

    /**
     * Public no-argument constructor, needed by JAXB and used by Builder() to start an empty
     * product.
     */
    public Product() {
    }


    /**
     * Идентификатор контракта покупателя.
     */
    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * Идентификатор счета покупателя.
     */
    @XmlAttribute
    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setProductSpecId(int specId) {
        this.productSpecId = specId;
    }

    public void setProductSpecTitle(String specTitle) {
        this.productSpecTitle = specTitle;
    }

    /**
     * Дата вступления объекта в действие.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(Date timeFrom) {
        this.timeFrom = timeFrom;
    }

    /**
     * Дата прекращения действия объекта.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(Date timeTo) {
        this.timeTo = timeTo;
    }

    /**
     * Идентификатор пользователя создания/изменения данной сущности.
     */
    @XmlAttribute
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * код способа активации продукта.
     */
    @XmlAttribute
    public int getActivationModeId() {
        return activationModeId;
    }

    public void setActivationModeId(int activationMode) {
        this.activationModeId = activationMode;
    }

    /**
     * цена активации услуги
     */
    @XmlAttribute
    public BigDecimal getActivationPrice() {
        return activationPrice;
    }

    public void setActivationPrice(BigDecimal activationCost) {
        this.activationPrice = activationCost;
    }

    /**
     * дата приобретения услуги
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(Date activationTime) {
        this.activationTime = activationTime;
    }

    /**
     * дата отключения услуги
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getDeactivationTime() {
        return deactivationTime;
    }

    public void setDeactivationTime(Date deactivationTime) {
        this.deactivationTime = deactivationTime;
    }

    /**
     * Код тарифа.
     */
    @XmlAttribute
    public int getProductSpecId() {
        return productSpecId;
    }

    /**
     * Название тарифа.
     */
    @XmlAttribute
    public String getProductSpecTitle() {
        return productSpecTitle;
    }

    /**
     * идентификатор продукта на устройстве
     */
    @XmlAttribute(name="devProductId")
    public String getDeviceProductId() {
        // Mapped to the XML attribute devProductId, not deviceProductId.
        return deviceProductId;
    }

    public void setDeviceProductId(String deviceProductId) {
        this.deviceProductId = deviceProductId;
    }

    /**
     * состояние продукта на устройстве
     */
    @XmlAttribute(name="devState")
    public short getDeviceState() {
        // Mapped to the XML attribute devState, not deviceState.
        return deviceState;
    }

    public void setDeviceState(short deviceState) {
        this.deviceState = deviceState;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
	/**
	 * Description is written as an XML attribute, while the comment getter carries no mapping
	 * annotation.
	 */
	@XmlAttribute
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Services nest under one serviceList element, one service element each; two services give
     * serviceList holding two service children.
     */
    @XmlElementWrapper(name = "serviceList")
    @XmlElements({
        @XmlElement(name = "service")
    })
    public List<Service> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<Service> serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * Дата прекращения подписки на продукт.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getSubscriptionTimeTo() {
        return subscriptionTimeTo;
    }

    public void setSubscriptionTimeTo(Date subscriptionTimeTo) {
        this.subscriptionTimeTo = subscriptionTimeTo;
    }

    /**
     * Дата начала подписки на продукт.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getSubscriptionTimeFrom() {
        return subscriptionTimeFrom;
    }

    public void setSubscriptionTimeFrom(Date subscriptionTimeFrom) {
        this.subscriptionTimeFrom = subscriptionTimeFrom;
    }

    /**
     * The period part shows timeFrom-timeTo/subscriptionTimeTo, all three through TimeUtils.format
     * with pattern dd.MM.yyyy HH:mm:ss. activationTime and deactivationTime use Date's own
     * toString instead. Title, userId, price, comment, description, device id and
     * subscriptionTimeFrom are left out.
     */
    @Override
    public String toString() {
        return  "Product [cid-aid="+contractId+"-"+accountId+", productSpecId="+productSpecId
                +", period="+ TimeUtils.format(timeFrom, "dd.MM.yyyy HH:mm:ss")+"-"+TimeUtils.format(timeTo, "dd.MM.yyyy HH:mm:ss")+"/"+TimeUtils.format(subscriptionTimeTo, "dd.MM.yyyy HH:mm:ss")
                + ", activationModeId="+activationModeId+", activationTime="+activationTime+", deactivationTime="+deactivationTime
                +", deviceState="+deviceState+", serviceList="+serviceList+"]"
                ;
    }

    /**
     * Only serviceList is deep-copied here. Every other field, including the Date and BigDecimal
     * references, stays as super.clone produced it.
     */
    @Override
    public Product clone() {
        try {
            final Product result = (Product)super.clone();
            if( result.serviceList != null ) {
                // own list so the original keeps its services
                result.serviceList = new ArrayList<>(result.serviceList);
                // Each service is replaced by its own clone. A null entry would make
                // get(i).clone() throw NullPointerException.
                final int size = result.serviceList.size();
                for( int i = 0; i < size; i++ ) {
                    result.serviceList.set(i, result.serviceList.get(i).clone());
                }
            }

            return result;
        } catch (final CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Setters write straight into the product's fields and bypass the public setters. build
     * returns the same instance every time, so setter calls made after build still change the
     * product already handed out.
     */
    public static class Builder {
        private Product product = null;

        private Builder() {
            product = new Product();
        }

        /**
         * Wraps the given product itself, not a copy, so every Builder setter changes the caller's
         * object. A null argument makes the first setter throw NullPointerException.
         */
        private Builder(Product product) {
            this.product = product;
        }

        public Builder setId(int id) {
            // Writes the id field inherited from Id directly, since Product itself has no setId.
            product.id = id;
            return this;
        }

        public Builder setContractId(int contractId) {
            product.contractId = contractId;
            return this;
        }

        public Builder setAccountId(int accountId) {
            product.accountId = accountId;
            return this;
        }

        public Builder setProductSpecId(int specId) {
            product.productSpecId = specId;
            return this;
        }

        public Builder setProductSpecTitle(String specTitle) {
            product.productSpecTitle = specTitle;
            return this;
        }

        public Builder setTimeFrom(Date timeFrom) {
            product.timeFrom = timeFrom;
            return this;
        }

        public Builder setTimeTo(Date timeTo) {
            product.timeTo = timeTo;
            return this;
        }

        public Builder setUserId(int userId) {
            product.userId = userId;
            return this;
        }

        public Builder setActivationModeId(int activationMode) {
            product.activationModeId = activationMode;
            return this;
        }

        public Builder setActivationPrice(BigDecimal activationCost) {
            product.activationPrice = activationCost;
            return this;
        }

        public Builder setActivationTime(Date activationTime) {
            product.activationTime = activationTime;
            return this;
        }

        public Builder setDeactivationTime(Date deactivationTime) {
            product.deactivationTime = deactivationTime;
            return this;
        }

        public Builder setDeviceProductId(String deviceProductId) {
            product.deviceProductId = deviceProductId;
            return this;
        }

        public Builder setDeviceState(short deviceState) {
            product.deviceState = deviceState;
            return this;
        }

        public Builder setComment(String comment) {
            product.comment = comment;
            return this;
        }

        public Builder setDescription(String description) {
            product.description = description;
            return this;
        }

        public Builder setServiceList(List<Service> serviceList) {
            product.serviceList = serviceList;
            return this;
        }

        public Builder setSubscriptionTimeTo(Date subscriptionTimeTo) {
            product.subscriptionTimeTo = subscriptionTimeTo;
            return this;
        }

        public Builder setSubscriptionTimeFrom(Date subscriptionTimeFrom) {
            product.subscriptionTimeFrom = subscriptionTimeFrom;
            return this;
        }

        public Product build() {
            return product;
        }
    }

    /**
     * Starts from a fresh empty Product.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Edits the passed product in place; see the Builder(Product) constructor.
     */
    public static Builder builder(Product product) {
        return new Builder(product);
    }
}
