/*
 * Event raised when a script function changes, carrying only that function's id; as an XML root
 * element it can be marshalled by JAXB.
 */
package ru.seltevo.bgbilling.kernel.script.common;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ScriptFunctionModifiedEvent extends Event
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ScriptFunctionModifiedEvent.class );

	private final int functionId;

	/**
	 * JAXB needs a no-arg constructor, and the final field must still be assigned, so it gets -1.
	 */
	protected ScriptFunctionModifiedEvent() {
		this.functionId = -1;
	}
	public ScriptFunctionModifiedEvent(int functionId) {
		this.functionId = functionId;
	}

	public int getFunctionId() {
		return functionId;
	}
}
