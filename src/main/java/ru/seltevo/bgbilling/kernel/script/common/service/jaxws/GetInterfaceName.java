/*
 * Empty request wrapper for getInterfaceName. With no arguments, JAXB marshals just the namespaced
 * root element with no children.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * XmlRootElement lets JAXB marshal and unmarshal it as a standalone document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getInterfaceName", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getInterfaceName", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetInterfaceName {


}
