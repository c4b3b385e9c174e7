/*
 * Maps the dropTablesResponse element, which has no fields because dropTables returns void. A
 * successful reply is therefore just an empty element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "dropTablesResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "dropTablesResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class DropTablesResponse
 {


}
