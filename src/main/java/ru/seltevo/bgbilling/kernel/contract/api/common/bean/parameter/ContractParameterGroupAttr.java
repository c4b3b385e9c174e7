/*
 * Holds one attribute of a contract parameter group: on top of AbstractSpecAttr it adds a display
 * order and three flags for customer read, customer write and always visible. Each getter is
 * marked @XmlAttribute, so JAXB writes these four values as XML attributes of the element; the
 * setters carry no annotation and do no checks.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupAttrModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;

/**
 * Registers this attribute type as a directory item served by ContractParameterService, with
 * changes reported through ContractParameterGroupAttrModifiedEvent.
 */
@DirectoryItem(serviceClass = ContractParameterService.class, eventClass = ContractParameterGroupAttrModifiedEvent.class)
public class ContractParameterGroupAttr
    extends AbstractSpecAttr
{
    /**
     * Версия класса для сериализации
     */
    private static final long serialVersionUID = 6934158770896561107L;

    /**
     * Порядок вывода.
     */
    private int order;

    /**
     * Доступное на чтение.
     */
    private boolean customerRead;

    /**
     * Доступное на запись.
     */
    private boolean customerWrite;

    /**
     * Параметр всегда отображается в интерфейсе.
     */
    private boolean alwaysVisible = false;

    /**
     * Returns 0 until setOrder is called; any int, including a negative one, is accepted.
     */
    @XmlAttribute
    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    @XmlAttribute
    public boolean isCustomerRead()
    {
        return customerRead;
    }

    public void setCustomerRead(boolean customerRead)
    {
        this.customerRead = customerRead;
    }

    @XmlAttribute
    public boolean isCustomerWrite()
    {
        return customerWrite;
    }

    public void setCustomerWrite(boolean customerWrite)
    {
        this.customerWrite = customerWrite;
    }

    @XmlAttribute
    public boolean isAlwaysVisible()
    {
        return alwaysVisible;
    }

    public void setAlwaysVisible(boolean alwaysVisible)
    {
        this.alwaysVisible = alwaysVisible;
    }
}
