package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Повторная проверка правил несоответствия дат сессий списку запросов на регистрацию
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "recheckUnregRequestRecordListResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "recheckUnregRequestRecordListResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class RecheckUnregRequestRecordListResponse {

}
