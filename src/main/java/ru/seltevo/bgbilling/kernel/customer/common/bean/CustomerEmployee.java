/*
 * Holds one employee record belonging to a customer and moves it between Java, XML and JSON. JAXB
 * reads the getters: string fields are declared as attributes, and dates go through
 * XmlAdapters.LocalDateAdapter. fromJSON and toJSON convert to and from a JSON object whose field
 * names match the properties, except "post" for position, with dates as ISO text. customerId is in
 * neither JSON direction, so the caller must set it separately. The Builder fills every field by
 * direct assignment.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDate;

import org.json.JSONObject;

import ru.seltevo.common.Utils;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * Класс для вывода и редактирования информации о сотрудниках клиента
 */
public class CustomerEmployee {

    /**
     * Not read by fromJSON nor written by toJSON, so an employee built from JSON keeps 0 until
     * setCustomerId is called.
     */
    private int customerId; // клиент
    private String uuid; // ключ "записи"
    /**
     * Travels in JSON under the name "post", not "position".
     */
    private String position; // должность
    private String fio; // фио
    private String phone; // телефон, стационарный
    private String mobile; // телефон, мобильный
    private String email; // email
    private String comment; // Информация в произвольной форме
    /**
     * This and the other three LocalDate fields travel in JSON as ISO text in the yyyy-MM-dd
     * layout, with "" standing for null.
     */
    private LocalDate birthday; // день рождения
    private String address; // адрес
    private String documentSerial; // серия документа
    private String documentNumber; // номер документа
    private String documentWhoGive; // Кем выдан документ
    private LocalDate documentWhenGive; // Когда выдан документ
    private LocalDate dateFrom; // Дата начала действия
    private LocalDate dateTo; // Дата окончания действия

    @XmlAttribute
    public int getCustomerId() {
        return customerId;
    }

    @XmlAttribute
    public String getUuid() {
        return uuid;
    }

    @XmlAttribute
    public String getPosition() {
        return position;
    }

    @XmlAttribute
    public String getFio() {
        return fio;
    }

    @XmlAttribute
    public String getPhone() {
        return phone;
    }

    @XmlAttribute
    public String getMobile() {
        return mobile;
    }

    @XmlAttribute
    public String getEmail() {
        return email;
    }

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setBirthday(LocalDate birthday) {
        this.birthday = birthday;
    }

    /**
     * Unlike the string getters, this carries no XmlAttribute; only the adapter decides how the
     * date text is written.
     */
    @XmlJavaTypeAdapter(XmlAdapters.LocalDateAdapter.class)
    public LocalDate getBirthday() {
        return birthday;
    }

    @XmlAttribute
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @XmlAttribute
    public String getDocumentSerial() {
        return documentSerial;
    }

    public void setDocumentSerial(String documentSerial) {
        this.documentSerial = documentSerial;
    }

    @XmlAttribute
    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    @XmlAttribute
    public String getDocumentWhoGive() {
        return documentWhoGive;
    }

    public void setDocumentWhoGive(String documentWhoGive) {
        this.documentWhoGive = documentWhoGive;
    }

    @XmlJavaTypeAdapter(XmlAdapters.LocalDateAdapter.class)
    public LocalDate getDocumentWhenGive() {
        return documentWhenGive;
    }

    public void setDocumentWhenGive(LocalDate documentWhenGive) {
        this.documentWhenGive = documentWhenGive;
    }

    @XmlJavaTypeAdapter(XmlAdapters.LocalDateAdapter.class)
    public LocalDate getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(LocalDate dateFrom) {
        this.dateFrom = dateFrom;
    }

    @XmlJavaTypeAdapter(XmlAdapters.LocalDateAdapter.class)
    public LocalDate getDateTo() {
        return dateTo;
    }

    public void setDateTo(LocalDate dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Создаёт сотрудника из JSON-объекта
     *
     * @param jsonObject json
     * @return CustomerEmployee
     */
    public static CustomerEmployee fromJSON(JSONObject jsonObject) {

        // optString returns "" for a missing key, so absent string fields become "" rather than
        // null. Each date is parsed with LocalDate.parse only when Utils.notBlankString accepts
        // the text. Blank text gives null, and text in a dd.MM.yyyy layout throws
        // DateTimeParseException out of this method. customerId is left at 0, and a null
        // jsonObject fails on the first optString call.
        return CustomerEmployee.builder()
            .setUuid(jsonObject.optString("uuid"))
            .setPosition(jsonObject.optString("post"))
            .setFio(jsonObject.optString("fio"))
            .setPhone(jsonObject.optString("phone"))
            .setMobile(jsonObject.optString("mobile"))
            .setEmail(jsonObject.optString("email"))
            .setComment(jsonObject.optString("comment"))
            .setBirthday(Utils.notBlankString(jsonObject.optString("birthday")) ? LocalDate.parse(jsonObject.optString("birthday")) : null)
            .setAddress(jsonObject.optString("address"))
            .setDocumentSerial(jsonObject.optString("documentSerial"))
            .setDocumentNumber(jsonObject.optString("documentNumber"))
            .setDocumentWhoGive(jsonObject.optString("documentWhoGive"))
            .setDocumentWhenGive(Utils.notBlankString(jsonObject.optString("documentWhenGive")) ? LocalDate.parse(jsonObject.optString("documentWhenGive")) : null)
            .setDateFrom(Utils.notBlankString(jsonObject.optString("dateFrom")) ? LocalDate.parse(jsonObject.optString("dateFrom")) : null)
            .setDateTo(Utils.notBlankString(jsonObject.optString("dateTo")) ? LocalDate.parse(jsonObject.optString("dateTo")) : null)
            .build();
    }


    /**
     * Null string fields are handed to JSONObject.put, which in org.json removes the key instead
     * of storing null, so they are absent from the result and fromJSON reads them back as "". Null
     * dates are written as "" instead, which fromJSON maps back to null. As a result, dates
     * survive a round trip while null strings come back empty.
     */
    public JSONObject toJSON() {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("uuid", uuid);  // ключ "записи"
        jsonObject.put("post", position);  // должность
        jsonObject.put("fio", fio);  // фио
        jsonObject.put("phone", phone);  // телефон, стационарный
        jsonObject.put("mobile", mobile);  // телефон, мобильный
        jsonObject.put("email", email);  // email
        jsonObject.put("comment", comment); // Информация в произвольной форме
        jsonObject.put("birthday", birthday == null ? "" : birthday.toString()); // день рождения
        jsonObject.put("address", address); // адрес
        jsonObject.put("documentSerial", documentSerial); // серия документа
        jsonObject.put("documentNumber", documentNumber); // номер документа
        jsonObject.put("documentWhoGive", documentWhoGive); // Кем выдан документ
        jsonObject.put("documentWhenGive", documentWhenGive == null ? "" : documentWhenGive.toString()); // Когда выдан документ
        jsonObject.put("dateFrom", dateFrom == null ? "" : dateFrom.toString()); // Дата начала действия
        jsonObject.put("dateTo", dateTo == null ? "" : dateTo.toString()); // Дата окончания действия

        return jsonObject;
    }

    /**
     * Builder
     */
    public static Builder builder() {
        // Each call creates a new builder around a fresh CustomerEmployee.
        return new Builder();
    }

    public static class  Builder {

        /**
         * build() hands out this same instance every time and never clears it, so setters called
         * after build() change the object that was already returned.
         */
        private final CustomerEmployee employee = new CustomerEmployee();

        private Builder() {
        }

        public Builder setCustomerId(int customerId) {
            employee.customerId = customerId;
            return this;
        }

        public Builder setUuid(String uuid) {
            employee.uuid = uuid;
            return this;
        }

        /**
         * The parameter name follows the JSON field "post"; it fills position.
         */
        public Builder setPosition(String post) {
            employee.position = post;
            return this;
        }

        public Builder setFio(String fio) {
            employee.fio = fio;
            return this;
        }

        public Builder setPhone(String phone) {
            employee.phone = phone;
            return this;
        }

        public Builder setMobile(String mobile) {
            employee.mobile = mobile;
            return this;
        }

        public Builder setEmail(String email) {
            employee.email = email;
            return this;
        }

        public Builder setComment(String comment) {
            employee.comment = comment;
            return this;
        }

        public Builder setBirthday(LocalDate birthday) {
            employee.birthday = birthday;
            return this;
        }

        public Builder setAddress(String address) {
            employee.address = address;
            return this;
        }

        public Builder setDocumentSerial(String documentSerial) {
            employee.documentSerial = documentSerial;
            return this;
        }

        public Builder setDocumentNumber(String documentNumber) {
            employee.documentNumber = documentNumber;
            return this;
        }

        public Builder setDocumentWhoGive(String whoGive) {
            employee.documentWhoGive = whoGive;
            return this;
        }

        public Builder setDocumentWhenGive(LocalDate whenGive) {
            employee.documentWhenGive = whenGive;
            return this;
        }

        public Builder setDateFrom(LocalDate dateFrom) {
            employee.dateFrom = dateFrom;
            return this;
        }

        public Builder setDateTo(LocalDate dateTo) {
            employee.dateTo = dateTo;
            return this;
        }

        /**
         * Returns the shared instance, not a copy; two build() calls on one builder yield the same
         * object.
         */
        public CustomerEmployee build() {
            return employee;
        }
    }
}
