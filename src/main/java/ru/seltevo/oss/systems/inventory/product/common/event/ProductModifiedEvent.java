package ru.seltevo.oss.systems.inventory.product.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;

/**
 * Carries the product before and after a change; the old product is null for a new one. The
 * protected no-argument constructor exists for XML binding.
 */
@XmlRootElement
public class ProductModifiedEvent extends Event {
	private final Product oldProduct;
	private final Product newProduct;

	/**
	 * Both products stay null here; final fields must be assigned in every constructor.
	 */
	protected ProductModifiedEvent() {
		oldProduct = null;
		newProduct = null;
	}

	public ProductModifiedEvent(int moduleId, int contractId, int userId, Product oldProduct, Product newProduct) {
		super(moduleId, contractId, userId);
		this.oldProduct = oldProduct;
		this.newProduct = newProduct;
	}

	public Product getOldProduct() {
		return oldProduct;
	}

	public Product getNewProduct() {
		return newProduct;
	}
}
