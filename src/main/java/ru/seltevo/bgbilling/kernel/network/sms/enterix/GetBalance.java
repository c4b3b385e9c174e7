package ru.seltevo.bgbilling.kernel.network.sms.enterix;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-класс для getBalance complex type.
 *
 * <p>Следующий фрагмент схемы указывает, какое содержимое ожидается в классе.
 *
 * <pre>
 * &lt;complexType name="getBalance"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="token" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getBalance", propOrder = {
        "token"
})
public class GetBalance {

    // Optional in the schema (minOccurs=0), so null is allowed and the element is then left out of
    // the XML.
    protected String token;

    /**
     * Получает значение свойства token.
     *
     * @return возможный публичный объект {@link String }
     */
    public String getToken() {
        // May be null when the element was absent in the received XML.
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

}
