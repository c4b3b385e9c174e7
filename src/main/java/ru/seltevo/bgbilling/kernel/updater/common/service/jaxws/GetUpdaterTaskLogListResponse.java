/*
 * JAXB response wrapper for getUpdaterTaskLogList, holding the list of task log beans returned by
 * the operation as the return element.
 */
package ru.seltevo.bgbilling.kernel.updater.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLog;

@XmlRootElement(name = "getUpdaterTaskLogListResponse", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUpdaterTaskLogListResponse", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
public class GetUpdaterTaskLogListResponse
{
    /**
     * The XML element is named return, so the Java field needs the underscore to avoid the
     * reserved word. It stays null until set, and the getter hands back this same list instance.
     */
    @XmlElement(name = "return", namespace = "")
    private List<UpdaterTaskLog> _return;

    public List<UpdaterTaskLog> getReturn()
    {
        return this._return;
    }

    public void setReturn( List<UpdaterTaskLog> _return )
    {
        this._return = _return;
    }

}
