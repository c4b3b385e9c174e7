/*
 * Event carrying the whole list of service links of one product spec, marshalled as an XML root
 * element. The public constructor ties it to no contract by passing contract id 0 to Event.
 */
package ru.seltevo.oss.systems.inventory.product.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecServiceLink;

@XmlRootElement
public class ServiceLinkModifiedEvent extends Event {

    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ProductSpecModifiedEvent.class);

    private final int productSpecId;

    /**
     * The public constructor stores the list as passed, without copying. Only the no-arg JAXB
     * constructor sets it to null itself.
     */
    private final List<ProductSpecServiceLink> linkList;

    protected ServiceLinkModifiedEvent()
    {
        this.productSpecId = -1;
        this.linkList = null;
    }

    public ServiceLinkModifiedEvent(int moduleId, int userId, int productSpecId, List<ProductSpecServiceLink> linkList)
    {
        super(moduleId, 0, userId);
        this.productSpecId = productSpecId;
        this.linkList = linkList;
    }

    public int getProductSpecId() {
        return productSpecId;
    }

    public List<ProductSpecServiceLink> getLinkList() {
        return linkList;
    }
}
