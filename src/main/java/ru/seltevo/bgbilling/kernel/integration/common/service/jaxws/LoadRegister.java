/*
 * JAXB wrapper for the loadRegister request, carrying the five arguments of
 * IntegrationService.loadRegister: pattern id, register type, file, date and title. propOrder
 * lists them in the interface's parameter order, and the XML must follow that order.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "loadRegister", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "loadRegister", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/", propOrder = { "patternId", "registerType", "file", "date", "title" })
public class LoadRegister
{

    @XmlElement(namespace = "")
	private String patternId;

    @XmlElement(namespace = "")
	private int registerType;

    // The register file travels as a plain string element, not as a binary attachment.
    @XmlElement(namespace = "")
	private String file;

    // JAXB binds java.util.Date to an xs:dateTime element; if the element is absent, the field
    // stays null.
    @XmlElement(namespace = "")
	private Date date;

    @XmlElement(namespace = "")
	private String title;

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}

	public int getRegisterType() {
		return registerType;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
