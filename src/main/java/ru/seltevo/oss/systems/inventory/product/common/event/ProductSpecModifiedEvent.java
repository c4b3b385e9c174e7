/*
 * Specializes the generic directory item change event for ProductSpec, with the superclass holding
 * the old and new spec. XmlSeeAlso adds ProductSpec to the JAXB context, and the empty protected
 * constructor serves JAXB.
 */
package ru.seltevo.oss.systems.inventory.product.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;

@XmlRootElement
@XmlSeeAlso(
        value={
                ProductSpec.class
        })
public class ProductSpecModifiedEvent extends DirectoryItemModifiedEvent<ProductSpec> {

    // The serial version id is computed by SerialUtils from a class instead of written as a
    // constant.
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ProductSpecModifiedEvent.class)
            ;

    protected ProductSpecModifiedEvent() {

    }

    public ProductSpecModifiedEvent(int moduleId, int userId, ProductSpec oldItem, ProductSpec newItem) {
        super(moduleId, userId, oldItem, newItem);
    }
}
