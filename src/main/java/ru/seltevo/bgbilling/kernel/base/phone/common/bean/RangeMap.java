/*
 * Adds no members to IdTitle; JAXB can marshal it as a root element and also binds Id through
 * XmlSeeAlso.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

@XmlRootElement
@XmlSeeAlso( Id.class )
public class RangeMap
    extends IdTitle
{
}
