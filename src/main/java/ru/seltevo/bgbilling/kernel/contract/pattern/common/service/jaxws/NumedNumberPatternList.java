/*
 * Empty JAXB request wrapper for numedNumberPatternList, whose service method takes no arguments.
 * The element name must match the operation name exactly as spelled there.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "numedNumberPatternList", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "numedNumberPatternList", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class NumedNumberPatternList {

}
