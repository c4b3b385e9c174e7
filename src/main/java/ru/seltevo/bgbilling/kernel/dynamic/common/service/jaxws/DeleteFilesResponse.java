/*
 * JAXB wrapper for the deleteFiles response: the deleteFilesResponse root element in the service
 * namespace, whose single return child element holds the CompilationResult produced by that
 * method.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;

@XmlRootElement(name="deleteFilesResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="deleteFilesResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class DeleteFilesResponse
{
	/**
	 * Bound through FIELD access under the XML name "return", which Java cannot use as an
	 * identifier. With nillable=false a null value is omitted from the output rather than sent as
	 * nil.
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
