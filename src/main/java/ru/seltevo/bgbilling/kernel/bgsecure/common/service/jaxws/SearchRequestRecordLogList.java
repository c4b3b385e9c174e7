package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 *
 * Method SearchRequestRecordLogList
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "searchRequestRecordLogList", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchRequestRecordLogList", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class SearchRequestRecordLogList {

}
