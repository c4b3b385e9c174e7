/*
 * Request wrapper for deleteRequestRecordLog, carrying a whole request record log bean as an
 * unqualified log element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteRequestRecordLog", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "deleteRequestRecordLog", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class DeleteRequestRecordLog {
    /**
     * The full bean is sent rather than an id, so the bean's own JAXB mapping decides which of its
     * fields reach the service.
     */
    @XmlElement(name = "log", namespace = "")
    private RequestRecordLog log;

    public RequestRecordLog getLog() {
        return log;
    }

    public void setLog(RequestRecordLog log) {
        this.log = log;
    }
}
