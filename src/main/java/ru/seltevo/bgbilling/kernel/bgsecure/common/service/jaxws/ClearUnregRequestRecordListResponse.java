/*
 * Response wrapper for clearUnregRequestRecordList with no fields, so it marshals to an empty
 * element and only signals that the call returned.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clearUnregRequestRecordListResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "clearUnregRequestRecordListResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ClearUnregRequestRecordListResponse {
}
