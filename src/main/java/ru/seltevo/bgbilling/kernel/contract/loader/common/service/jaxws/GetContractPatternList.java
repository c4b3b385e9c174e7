package ru.seltevo.bgbilling.kernel.contract.loader.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * wrapper bean of the web method
 */

@XmlRootElement(name="getContractPatternList", namespace="http://service.common.loader.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="getContractPatternList", namespace="http://service.common.loader.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractPatternList {

}
