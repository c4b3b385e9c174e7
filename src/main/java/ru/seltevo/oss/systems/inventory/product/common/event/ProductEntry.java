/*
 * JAXB record of one product change: the old and new product, the old and new state codes, and a
 * list of service-level entries. The two state codes become XML attributes. The constructor leaves
 * the service list null, and it is filled afterwards through its setter.
 */
package ru.seltevo.oss.systems.inventory.product.common.event;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.service.common.event.ServiceEntry;

/**
 * Field access makes JAXB map the fields rather than the getters, which have no matching setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ServiceEntry.class})
public class ProductEntry {

    final Product oldProduct;
    final Product newProduct;
    @XmlAttribute
    final short oldState;
    @XmlAttribute
    final short newState;

    // Marshals as a serviceEntryList element that wraps one entry element per ServiceEntry.
    @XmlElementWrapper(name = "serviceEntryList")
    @XmlElements(
            @XmlElement(name = "entry")
    )
    List<ServiceEntry> serviceEntryList;

    // No-arg constructor for JAXB. Products and the list are null, and both states are -1 until
    // unmarshalling fills them.
    protected ProductEntry()
    {
        oldProduct = null;
        newProduct = null;
        oldState = -1;
        newState = -1;
        serviceEntryList = null;
    }

    // serviceEntryList is not assigned here, so it stays null until setServiceEntryList is called.
    public ProductEntry(Product oldProduct, Product newProduct, short oldState, short newState) {
        this.oldProduct = oldProduct;
        this.newProduct = newProduct;
        this.oldState = oldState;
        this.newState = newState;
    }

    public Product getOldProduct() {
        return oldProduct;
    }

    public Product getNewProduct() {
        return newProduct;
    }

    public short getOldState() {
        return oldState;
    }

    public short getNewState() {
        return newState;
    }

    public void setServiceEntryList(List<ServiceEntry> serviceEntryList) {
        this.serviceEntryList = serviceEntryList;
    }

    public List<ServiceEntry> getServiceEntryList() {
        return serviceEntryList;
    }

    @Override
    public String toString() {
        return "ProductEntry [oldProduct=" + oldProduct + ", newProduct=" + newProduct + ", oldState=" + oldState
                + ", newState=" + newState + ", serviceEntryList=" + serviceEntryList + "]";
    }
}
