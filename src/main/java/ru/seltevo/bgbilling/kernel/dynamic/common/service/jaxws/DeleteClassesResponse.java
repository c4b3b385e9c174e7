/*
 * JAXB wrapper for the deleteClasses response: the root element deleteClassesResponse in the
 * service namespace, holding the CompilationResult that the service method returns as a single
 * child element named return.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;

@XmlRootElement(name="deleteClassesResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="deleteClassesResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class DeleteClassesResponse
{
	/**
	 * The field is named _return because return is a Java keyword, while the XML element keeps the
	 * name "return"; nillable=false means a null result produces no element at all.
	 */
	@XmlElement(name="return", namespace="", nillable=false)
	private CompilationResult _return;

	public CompilationResult getReturn()
	{
		return _return;
	}

	public void setReturn( CompilationResult _return )
	{
		this._return = _return;
	}
}
