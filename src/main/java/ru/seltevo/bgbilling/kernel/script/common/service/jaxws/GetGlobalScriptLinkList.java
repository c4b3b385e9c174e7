/*
 * Empty request wrapper for getGlobalScriptLinkList. With no arguments, marshalling yields only
 * the namespaced root element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * XmlRootElement alone is what lets JAXB marshal this childless element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getGlobalScriptLinkList", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getGlobalScriptLinkList", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetGlobalScriptLinkList {


}
