/*
 * JAXB wrapper for the response of the compile web method: a compileResponse root element in the
 * service namespace with one child element, return, holding the CompilationResult.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;

@XmlRootElement(name="compileResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="compileResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class CompileResponse
{
	/**
	 * FIELD access binds this private field directly. The underscore keeps the Java name legal
	 * while the XML element stays "return", and with nillable=false a null value is left out
	 * rather than written as nil.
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
