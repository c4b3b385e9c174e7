package ru.seltevo.bgbilling.kernel.network.sms.enterix;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-класс для sendMsg complex type.
 *
 * <p>Следующий фрагмент схемы указывает, какое содержимое ожидается в классе.
 *
 * <pre>
 * &lt;complexType name="sendMsg"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="token" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="msg" type="{http://api/}message" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendMsg", propOrder = {
        "token",
        "msg"
})
public class SendMsg {

    // propOrder writes token before msg; changing it changes the XML element order.
    protected String token;
    protected Message msg;

    /**
     * Получает значение свойства token.
     *
     * @return возможный публичный объект {@link String }
     */
    public String getToken() {
        return token;
    }

    /**
     * Устанавливает значение свойства token.
     *
     * @param value допустимый публичный объект {@link String }
     */
    public void setToken(String value) {
        this.token = value;
    }

    /**
     * Получает значение свойства msg.
     *
     * @return возможный публичный объект {@link Message }
     */
    public Message getMsg() {
        // May be null when the element was absent; callers must check before reading its fields.
        return msg;
    }

    /**
     * Устанавливает значение свойства msg.
     *
     * @param value допустимый публичный объект {@link Message }
     */
    public void setMsg(Message value) {
        // Stores the given object itself, so later changes to it show up when this object is
        // marshalled.
        this.msg = value;
    }

}
