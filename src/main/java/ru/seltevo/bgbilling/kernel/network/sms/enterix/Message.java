package ru.seltevo.bgbilling.kernel.network.sms.enterix;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-класс для message complex type.
 *
 * <p>Следующий фрагмент схемы указывает, какое содержимое ожидается в классе.
 *
 * <pre>
 * &lt;complexType name="message"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="destAddr" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="sourceAddr" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="utfMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message", propOrder = {
        "destAddr",
        "sourceAddr",
        "utfMessage"
})
public class Message {

    // Field names must match the element names in propOrder, because FIELD access binds each field
    // to the element with its own name.
    protected String destAddr;
    // Optional like the other two fields; null omits the element.
    protected String sourceAddr;
    // Every field is a plain string, so no phone or text format is checked at this level.
    protected String utfMessage;

    /**
     * Получает значение свойства destAddr.
     *
     * @return возможный публичный объект {@link String }
     */
    public String getDestAddr() {
        // May be null when the element was absent.
        return destAddr;
    }

    /**
     * Устанавливает значение свойства destAddr.
     *
     * @param value допустимый публичный объект {@link String }
     */
    public void setDestAddr(String value) {
        this.destAddr = value;
    }

    /**
     * Получает значение свойства sourceAddr.
     *
     * @return возможный публичный объект {@link String }
     */
    public String getSourceAddr() {
        // May be null when the element was absent.
        return sourceAddr;
    }

    /**
     * Устанавливает значение свойства sourceAddr.
     *
     * @param value допустимый публичный объект {@link String }
     */
    public void setSourceAddr(String value) {
        this.sourceAddr = value;
    }

    /**
     * Gets the value of the utfMessage property.
     *
     * @return possible object is {@link String }
     */
    public String getUtfMessage() {
        // May be null when the element was absent.
        return utfMessage;
    }

    /**
     * Устанавливает значение свойства utfMessage.
     *
     * @param value допустимый публичный объект {@link String }
     */
    public void setUtfMessage(String value) {
        this.utfMessage = value;
    }

}
