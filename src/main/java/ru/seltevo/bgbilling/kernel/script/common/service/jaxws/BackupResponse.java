/*
 * Empty JAXB response wrapper for backup; the operation returns void, so the backupResponse
 * element has no children.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "backupResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "backupResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class BackupResponse
{
}
