/*
 * Immutable JAXB record of a product's state on a device: the product and spec ids, the
 * device-side product id and the state code as XML attributes, plus per-service state entries. All
 * fields are public and final, and there are no getters.
 */
package ru.seltevo.oss.systems.inventory.product.common.event;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;

import java.util.List;

import ru.seltevo.oss.systems.inventory.service.common.event.ServiceStateEntry;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProductStateEntry {
  @XmlAttribute
  public final int productId;

  @XmlAttribute
  public final int productSpecId;

  /**
   * Идентификатор продукта на устройстве
   */
  @XmlAttribute
  public final String deviceProductId;

  @XmlAttribute
  public final short deviceState;

  /**
   * Marshals as a serviceEntryList element holding one entry element per ServiceStateEntry. The
   * list is stored as passed, not copied, so later changes to it show through here.
   */
  @XmlElementWrapper(name = "serviceEntryList")
  @XmlElements({@XmlElement(name = "entry")})
  public final List<ServiceStateEntry> serviceEntryList;

  /**
   * No-arg constructor for JAXB with sentinel values: ids -1, device state -1000, and the device
   * id and list null.
   */
  protected ProductStateEntry()
  {
    productId = -1;
    productSpecId = -1;
    deviceProductId = null;
    deviceState = -1000;
    serviceEntryList = null;
  }

  public ProductStateEntry(int productId, int productSpecId, String deviceProductId, short deviceState,
      List<ServiceStateEntry> serviceEntryList)
  {
    this.productId = productId;
    this.productSpecId = productSpecId;
    this.deviceProductId = deviceProductId;
    this.deviceState = deviceState;
    this.serviceEntryList = serviceEntryList;
  }

  @Override
  public String toString()
  {
    return "ProductEntry [productId=" + productId + ", productSpecId=" + productSpecId + ", deviceProductId="
        + deviceProductId + ", deviceState=" + deviceState + ", serviceEntryList=" + serviceEntryList + "]";
  }
}
