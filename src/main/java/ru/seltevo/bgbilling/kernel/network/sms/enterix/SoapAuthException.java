package ru.seltevo.bgbilling.kernel.network.sms.enterix;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-класс для SoapAuthException complex type.
 *
 * <p>Следующий фрагмент схемы указывает, какое содержимое ожидается в классе.
 *
 * <pre>
 * &lt;complexType name="SoapAuthException"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="faultInfo" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SoapAuthException", propOrder = {
        "faultInfo",
        "message"
})
public class SoapAuthException {

    // A plain JAXB bean, not a Throwable, so it cannot be thrown; it only carries fault data.
    protected String faultInfo;
    // This field shadows nothing, since the class does not extend Exception; getMessage is a plain
    // getter.
    protected String message;

    /**
     * Получает значение свойства faultInfo.
     *
     * @return возможный публичный объект {@link String }
     */
    public String getFaultInfo() {
        // May be null when the element was absent.
        return faultInfo;
    }

    /**
     * Устанавливает значение свойства faultInfo.
     *
     * @param value допустимый публичный объект {@link String }
     */
    public void setFaultInfo(String value) {
        this.faultInfo = value;
    }

    /**
     * Получает значение свойства message.
     *
     * @return возможный публичный объект {@link String }
     */
    public String getMessage() {
        return message;
    }

    /**
     * Устанавливает значение свойства message.
     *
     * @param value допустимый публичный объект {@link String }
     */
    public void setMessage(String value) {
        this.message = value;
    }

}
