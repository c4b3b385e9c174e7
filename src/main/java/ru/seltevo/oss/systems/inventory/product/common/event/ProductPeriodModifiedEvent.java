/*
 * Event reporting a change to one product period, flattened into ids and dates so it can be
 * marshalled as an XML root element. The main constructor copies product fields and merges an old
 * and a new ProductPeriod. A null old period leaves the old times null, and a null new period
 * leaves the new times null. A second constructor takes every value directly, and a protected
 * no-arg one fills sentinels. Getters only read the stored fields.
 */
package ru.seltevo.oss.systems.inventory.product.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;

@XmlRootElement
public class ProductPeriodModifiedEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * ИД аккаунта, на котором создан продукт.
     */
    private final int accountId;

    /**
	 * ИД типа продукта созданного продукта.
	 */
	private final int productSpecId;

	/**
	 * ИД созданного продукта.
	 */
	private final int productId;

	/**
	 * Идентификатор режима активации
	 */
	private final int activationModeId;

    /**
	 * Время начала действия созданного продукта.
	 */
    private final Date productTimeFrom;
	
    /**
	 * Время окончания действия созданного продукта.
	 */
	private final Date productTimeTo;

    /**
	  * Идентификатор измененного периода.
	  */
    private final int productPeriodId;
	
	/**
	 * Время начала действия продукта в измененном периоде.
	 */
	private final Date oldProductPeriodTimeFrom;
	
	/**
	 * Время окончания действия продукта в измененном периоде.
	 */
	private final Date oldProductPeriodTimeTo;

	/**
	 * Время пролонгации.
	 */
	private final Date prolongationTime;

	/**
	 * Время нового начала периода.
	 */
	private final Date newProductPeriodTimeFrom;

	/**
	 * Время нового окончания периода.
	 */
	private final Date newProductPeriodTimeTo;

	/**
	 * Версия периода продукта.
	 */
	private final int version;
	
	/**
	 * No-arg constructor for JAXB. Every id and the version are -1, and every date is null.
	 */
	protected ProductPeriodModifiedEvent()
	{
		accountId = -1;
		productSpecId = -1;
		productId = -1;
		activationModeId = -1;
		productTimeFrom = null;
		productTimeTo = null;

        productPeriodId = -1;
        oldProductPeriodTimeFrom = null;
		oldProductPeriodTimeTo = null;
		prolongationTime = null;
		newProductPeriodTimeFrom = null;
		newProductPeriodTimeTo = null;
		version = -1;
	}
	
	/**
	 * product must be non-null, and at least one of the two periods must be non-null. With both
	 * periods null, the else branch below dereferences null and throws NullPointerException.
	 */
	public ProductPeriodModifiedEvent(int moduleId, int contractId, int userId, Product product, ProductPeriod oldProductPeriod, ProductPeriod newProductPeriod)
	{
		super(moduleId, contractId, userId);
		accountId = product.getAccountId();		
		productSpecId = product.getProductSpecId();
		productId = product.getId();
		activationModeId = product.getActivationModeId();
		productTimeFrom = product.getTimeFrom();
		productTimeTo = product.getTimeTo();

        // The period id comes from the old period when there is one, otherwise from the new one.
        if (oldProductPeriod != null) {
            productPeriodId = oldProductPeriod.getId();
            oldProductPeriodTimeFrom = oldProductPeriod.getTimeFrom();
            oldProductPeriodTimeTo = oldProductPeriod.getTimeTo();
        } else {
            productPeriodId = newProductPeriod.getId();
            oldProductPeriodTimeFrom = null;
            oldProductPeriodTimeTo = null;
        }
		
		// With a new period, its times, prolongation time and version are taken. Without one,
		// prolongation comes from the old period and its version is raised by one, e.g. old
		// version 3 yields event version 4.
		if(newProductPeriod != null) {
            newProductPeriodTimeFrom = newProductPeriod.getTimeFrom();
            newProductPeriodTimeTo = newProductPeriod.getTimeTo();
            prolongationTime = newProductPeriod.getProlongationTime();
            version = newProductPeriod.getVersion();
        } else {
		    newProductPeriodTimeFrom = null;
		    newProductPeriodTimeTo = null;
            prolongationTime = oldProductPeriod.getProlongationTime();
            version = oldProductPeriod.getVersion() + 1;
        }
	}

    /**
     * Builds the event from raw values instead of Product and ProductPeriod objects. The user id
     * sent to Event is 0. Dates and version are stored exactly as given, with no null checks and
     * no version increase.
     */
    public ProductPeriodModifiedEvent(int moduleId, int contractId, int accountId,
                                      int productSpecId, int productId,
                                      int activationModeId, Date productTimeFrom, Date productTimeTo,
                                      int productPeriodId,
                                      Date oldProductPeriodTimeFrom, Date oldProductPeriodTimeTo,
                                      Date newProductPeriodTimeFrom, Date newProductPeriodTimeTo, Date prolongationTime, int version)
    {
        super(moduleId, contractId, 0);
        this.accountId = accountId;
        this.productSpecId = productSpecId;
        this.productId = productId;
        this.activationModeId = activationModeId;
        this.productTimeFrom = productTimeFrom;
        this.productTimeTo = productTimeTo;

        this.productPeriodId = productPeriodId;
        this.oldProductPeriodTimeFrom = oldProductPeriodTimeFrom;
        this.oldProductPeriodTimeTo = oldProductPeriodTimeTo;
        this.prolongationTime = prolongationTime;
        this.newProductPeriodTimeFrom = newProductPeriodTimeFrom;
        this.newProductPeriodTimeTo = newProductPeriodTimeTo;
        this.version = version;
    }

    /**
     * Date getters return the stored references themselves, so changing a returned Date also
     * changes what this event reports.
     */
    public int getAccountId() {
		return accountId;
	}

	public int getProductSpecId() {
		return productSpecId;
	}

	public int getProductId() {
		return productId;
	}

	public int getActivationModeId() {
		return activationModeId;
	}

	public Date getProductTimeFrom() {
		return productTimeFrom;
	}

	public Date getProductTimeTo() {
		return productTimeTo;
	}

	public int getProductPeriodId() {
		return productPeriodId;
	}

    public Date getOldProductPeriodTimeFrom() {
		return oldProductPeriodTimeFrom;
	}

    public Date getOldProductPeriodTimeTo() {
		return oldProductPeriodTimeTo;
	}

	public Date getProlongationTime() {
		return prolongationTime;
	}

	public Date getNewProductPeriodTimeFrom() {
		return newProductPeriodTimeFrom;
	}

	public Date getNewProductPeriodTimeTo() {
		return newProductPeriodTimeTo;
	}

	public int getVersion() {
		return version;
	}
}
