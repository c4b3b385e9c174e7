package ru.seltevo.bgbilling.kernel.network.sms.enterix;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-класс для messageStatus complex type.
 *
 * <p>Следующий фрагмент схемы указывает, какое содержимое ожидается в классе.
 *
 * <pre>
 * &lt;complexType name="messageStatus"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="parts" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="state" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="stateDateTime" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "messageStatus", propOrder = {
        "parts",
        "state",
        "stateDateTime"
})
public class MessageStatus {

    // Required int elements (no minOccurs=0), so a missing element reads as 0 rather than null and
    // cannot be told apart from a real 0.
    protected int parts;
    // Same as parts: primitive int, defaults to 0 when absent.
    protected int state;
    // Kept as a string exactly as received; no date parsing happens here.
    protected String stateDateTime;

    /**
     * Получает значение свойства parts.
     */
    public int getParts() {
        return parts;
    }

    /**
     * Устанавливает значение свойства parts.
     */
    public void setParts(int value) {
        this.parts = value;
    }

    /**
     * Получает значение свойства state.
     */
    public int getState() {
        return state;
    }

    /**
     * Устанавливает значение свойства state.
     */
    public void setState(int value) {
        this.state = value;
    }

    /**
     * Gets the value of the stateDateTime property.
     *
     * @return possible object is {@link String }
     */
    public String getStateDateTime() {
        // May be null when the element was absent.
        return stateDateTime;
    }

    /**
     * Устанавливает значение свойства stateDateTime.
     *
     * @param value допустимый публичный объект {@link String }
     */
    public void setStateDateTime(String value) {
        this.stateDateTime = value;
    }

}
