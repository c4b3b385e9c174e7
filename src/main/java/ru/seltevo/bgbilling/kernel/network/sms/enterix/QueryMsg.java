package ru.seltevo.bgbilling.kernel.network.sms.enterix;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-класс для queryMsg complex type.
 *
 * <p>Следующий фрагмент схемы указывает, какое содержимое ожидается в классе.
 *
 * <pre>
 * &lt;complexType name="queryMsg"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="token" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="msgId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryMsg", propOrder = {
        "token",
        "msgId"
})
public class QueryMsg {

    // Both fields are optional strings; propOrder fixes token before msgId in the XML.
    protected String token;
    // The id is an opaque string; it is not checked here.
    protected String msgId;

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
     * Получает значение свойства msgId.
     *
     * @return возможный публичный объект {@link String }
     */
    public String getMsgId() {
        // May be null when the element was absent.
        return msgId;
    }

    /**
     * Устанавливает значение свойства msgId.
     *
     * @param value допустимый публичный объект {@link String }
     */
    public void setMsgId(String value) {
        this.msgId = value;
    }

}
