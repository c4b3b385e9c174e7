/*
 * Empty request wrapper for getEventLinks. With no arguments, the root element carries no
 * children.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Even without fields, XmlRootElement lets JAXB marshal it standalone.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getEventLinks", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getEventLinks", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetEventLinks {


}
