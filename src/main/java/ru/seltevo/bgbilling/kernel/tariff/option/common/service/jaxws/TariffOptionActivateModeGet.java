/*
 * Request wrapper that carries an option id and a mode id, written optionId then modeId as
 * propOrder sets. Both are primitive ints that JAXB reads directly from the fields.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
		name = "tariffOptionActivateModeGet",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "tariffOptionActivateModeGet",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
		propOrder = {
				"optionId",
				"modeId"
		}
)
public class TariffOptionActivateModeGet {

	@XmlElement(
			name = "optionId",
			namespace = ""
	)
	private int optionId;

	// Missing optionId or modeId elements unmarshal as 0, so callers cannot tell an omitted id
	// from an explicit 0.
	@XmlElement(
			name = "modeId",
			namespace = ""
	)
	private int modeId;

	public int getOptionId() {
		return this.optionId;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public int getModeId() {
		return this.modeId;
	}

	public void setModeId(int modeId) {
		this.modeId = modeId;
	}
}
