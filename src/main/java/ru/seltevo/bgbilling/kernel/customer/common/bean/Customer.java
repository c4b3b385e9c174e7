/*
 * Describes a billing customer (id, type, a data string and a contract count) as a JAXB-mapped
 * bean, together with enums that map parameter keys written as slash paths to Russian display
 * titles. The group enums split those keys by person, identity document, legal entity, bank,
 * director and contact; Keys repeats every key of the non-document groups and adds a postal
 * address key. define() turns a key string into the constant of whichever of six group enums the
 * caller names. Customer.Builder writes straight into a new instance's fields and gives that
 * instance out once.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.stream.Stream;

import ru.seltevo.common.Utils;

/**
 * Клиент: тип, данные и количество договоров
 */
public class Customer {

    /**
     * Stays 0 until setId or Builder.setId assigns it; getId exports it as an XML attribute.
     */
    private int id = 0;
    private CustomerType customerType = CustomerType.FIZ_CUSTOMER; // экземпляр перечисления выбранного типа клиента, по умолчанию - физ. лицо
    /**
     * Opaque text carried as the bean's one XML element; nothing in this class parses or checks
     * it.
     */
    private String data;
    /**
     * Plain counter with no range check, 0 by default, exported as an XML attribute.
     */
    private int contractCount;

    /**
     * Перечисление типов клиентов
     */
    public static enum CustomerType {
        /**
         * The one-letter code is what defineType matches; the title is only display text.
         */
        JUR_CUSTOMER("u", "юр. лицо"),
        FIZ_CUSTOMER("f", "физ. лицо");

        private String type;
        private String title;

        private CustomerType(String type, String title) {
            this.type = type;
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Linear scan comparing codes with equals: "u" gives JUR_CUSTOMER and "f" gives
         * FIZ_CUSTOMER. Any other string, including null or "U", gives null rather than an
         * exception, so callers must handle a null result.
         */
        public static CustomerType defineType(String type) {
            return Stream.of(CustomerType.values()).filter(e -> e.getType().equals(type)).findFirst().orElse(null);
        }
    }

    /**
     * Перечисление типов параметров для физиков
     */
    public static enum CustomerFiz {

        /**
         * The INN key is the same string as CustomerJur.INN and Keys.INN, so a key alone does not
         * say which group it belongs to; define() needs the target enum class to choose.
         */
        FIRST_NAME("/customer/fio/first", "Имя"),
        LAST_NAME("/customer/fio/last", "Фамилия"),
        MIDDLE_NAME("/customer/fio/middle", "Отчество"),
        INN("/customer/inn", "ИНН"),
        GENDER("/customer/gender", "Пол"),
        BIRTHDAY("/customer/birthday", "Дата рождения");

        private String key;
        private String description;

        private CustomerFiz(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String key() {
            return key;
        }

        public String description() {
            return description;
        }

    }
    /**
     * Перечисление параметров документов для физиков
     */
    public static enum CustomerFizDocument {
        /**
         * The first column holds the kind of value: "list" marks the type selector and the three
         * document roots, while "text" and "date" mark fields whose keys lie under a root path.
         * Descriptions such as "Номер" repeat across documents, so only the key identifies an
         * entry.
         */
        DOCUMENT_TYPE("list", "/customer/document/type", "Документ"),
        PASSPORT_RF("list", "/customer/document/passport_rf", "Паспорт РФ"),
        PASSPORT_RF_SERIAL("text", "/customer/document/passport_rf/series", "Серия"),
        PASSPORT_RF_NUMBER("text", "/customer/document/passport_rf/number", "Номер"),
        PASSPORT_RF_CODE("text", "/customer/document/passport_rf/code", "Код"),
        PASSPORT_RF_WHO_GIVE("text", "/customer/document/passport_rf/issued", "Выдан"),
        PASSPORT_RF_WHEN_GIVE("date", "/customer/document/passport_rf/date", "Дата выдачи"),
        PASSPORT_RF_ADDRESS("text", "/customer/document/passport_rf/address", "Адрес"),
        PASSPORT_FOREIGN("list", "/customer/document/passport_foreign", "Заграничный паспорт"),
        PASSPORT_FOREIGN_COUNTRY("text", "/customer/document/passport_foreign/country", "Страна"),
        PASSPORT_FOREIGN_NUMBER("text", "/customer/document/passport_foreign/number", "Номер"),
        PASSPORT_FOREIGN_WHO_GIVE("text", "/customer/document/passport_foreign/issued", "Выдан"),
        PASSPORT_FOREIGN_WHEN_GIVE("date", "/customer/document/passport_foreign/date", "Дата выдачи"),
        PASSPORT_FOREIGN_WHEN_EXPIRE("date", "/customer/document/passport_foreign/expire", "Действует до"),
        RESIDENCE_PERMIT("list", "/customer/document/residence_permit", "Вид на жительство"),
        RESIDENCE_PERMIT_NUMBER("text", "/customer/document/residence_permit/number", "Номер"),
        RESIDENCE_PERMIT_WHO_GIVE("text", "/customer/document/residence_permit/issued", "Выдан"),
        RESIDENCE_PERMIT_WHEN_GIVE("date", "/customer/document/residence_permit/date", "Дата выдачи"),
        RESIDENCE_PERMIT_WHEN_EXPIRE("date", "/customer/document/residence_permit/expire", "Действует до");

        private String type;
        private String key;
        private String description;

        private CustomerFizDocument(String type, String key, String description) {
            this.type = type;
            this.key = key;
            this.description = description;
        }

        public String type() {
            return type;
        }

        public String key() {
            return key;
        }

        public String description() {
            return description;
        }

    }

    /**
     * Перечисление для для параметров юридика
     */
    public static enum CustomerJur {

        NAME("/customer/name", "Наименование"),
        INN("/customer/inn", "ИНН"),
        KPP("/customer/kpp", "КПП"),
        OGRN("/customer/ogrn", "ОГРН"),
        ADDRESS("/customer/address", "Юридический адрес");

        private String key;
        private String description;

        private CustomerJur(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String key() {
            return key;
        }

        public String description() {
            return description;
        }
    }

    /**
     * Перечисление для банковских реквизитов
     */
    public static enum CustomerJurBank {

        ACCOUNT("/customer/bank/account", "Р/с"),
        BIK("/customer/bank/bik", "БИК");

        private String key;
        private String description;

        private CustomerJurBank(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String key() {
            return key;
        }

        public String description() {
            return description;
        }
    }

    /**
     * Перечисление для заноса руководителей
     */
    public static enum CustomerJurDirector {

        POSITION("/customer/director/post", "Должность"),
        NAME("/customer/director/fio", "ФИО"),
        REASON("/customer/director/acts", "Действует на основании");

        private String key;
        private String description;

        private CustomerJurDirector(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String key() {
            return key;
        }

        public String description() {
            return description;
        }
    }

    public static enum CustomerContact {
        MOBILE("/customer/contact/mobile", "Мобильный номер"),
        PHONE("/customer/contact/phone", "Стационарный номер"),
        EMAIL("/customer/contact/email", "E-mail");

        private String key;
        private String description;

        private CustomerContact(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String key() {
            return key;
        }

        public String description() {
            return description;
        }
    }

    /**
     * Общий список ключей параметров клиента
     */
    public static enum Keys {
        // Общее
        INN("/customer/inn", "ИНН"),
        NAME("/customer/name", "Наименование"),
        KPP("/customer/kpp", "КПП"),
        OGRN("/customer/ogrn", "ОГРН"),
        U_ADDRESS("/customer/address", "Юридический адрес"),
        /**
         * P_ADDRESS appears in no group enum, so define() can never return it.
         */
        P_ADDRESS("/customer/post_address", "Почтовый адрес"),
        // Физик
        FIRST_NAME("/customer/fio/first", "Имя"),
        LAST_NAME("/customer/fio/last", "Фамилия"),
        MIDDLE_NAME("/customer/fio/middle", "Отчество"),
        GENDER("/customer/gender", "Пол"),
        BIRTHDAY("/customer/birthday", "Дата рождения"),
        // Банк
        BANK_ACCOUNT("/customer/bank/account", "Р/с"),
        BANK_BIK("/customer/bank/bik", "БИК"),
        // Директор
        DIRECTOR_POSITION("/customer/director/post", "Должность"),
        DIRECTOR_NAME("/customer/director/fio", "ФИО"),
        DIRECTOR_REASON("/customer/director/acts", "Действует на основании"),
        // Контакты
        MOBILE("/customer/contact/mobile", "Мобильный номер"),
        PHONE("/customer/contact/phone", "Стационарный номер"),
        EMAIL("/customer/contact/email", "E-mail");

        private String key;
        private String description;

        private Keys(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String key() {
            return key;
        }

        public String description() {
            return description;
        }
    }

    /**
     * Ищет элемент перечисления заданного типа по ключу параметра
     */
    public static <T> T define(String key, Class<T> enumWithKey) {

        // Returns null up front when Utils.isBlankString rejects the key or no class is given, so
        // the loops below always see a non-null key.
        if (Utils.isBlankString(key) || enumWithKey == null) {
            return null;
        }

        // Each enum here has no constant bodies and is therefore final, so isAssignableFrom only
        // matches the exact class. Example: define("/customer/inn", CustomerJur.class) yields
        // CustomerJur.INN, while the same key with CustomerFiz.class yields CustomerFiz.INN.
        if (CustomerFiz.class.isAssignableFrom(enumWithKey)) {
            for (CustomerFiz e : CustomerFiz.values()) {
                if (e.key().equals(key)) {
                    // цель достигнута
                    return (T) e;
                }
            }
        } else if (CustomerJur.class.isAssignableFrom(enumWithKey)) {
            for (CustomerJur e : CustomerJur.values()) {
                if (e.key().equals(key)) {
                    // цель достигнута
                    return (T) e;
                }
            }
        } else if (CustomerFizDocument.class.isAssignableFrom(enumWithKey)) {
            for (CustomerFizDocument e : CustomerFizDocument.values()) {
                if (e.key().equals(key)) {
                    // цель достигнута
                    return (T) e;
                }
            }
        } else if (CustomerJurBank.class.isAssignableFrom(enumWithKey)) {
            for (CustomerJurBank e : CustomerJurBank.values()) {
                // Comparing key.equals(e.key()), the reverse of the order used above, gives the
                // same result because key was already checked non-null.
                if (key.equals(e.key())) {
                    // цель достигнута
                    return (T) e;
                }
            }
        } else if (CustomerJurDirector.class.isAssignableFrom(enumWithKey)) {
            for (CustomerJurDirector e : CustomerJurDirector.values()) {
                if (key.equals(e.key())) {
                    // цель достигнута
                    return (T) e;
                }
            }
        } else if (CustomerContact.class.isAssignableFrom(enumWithKey)) {
            for (CustomerContact e : CustomerContact.values()) {
                if (key.equals(e.key())) {
                    // цель достигнута
                    return (T) e;
                }
            }
        }
        // Reached when the chosen enum has no constant with that key, or when the class is not one
        // of the six handled here, such as Keys or CustomerType.
        return null;
    }

    /**
     * Геттеры и сеттеры
     */
    @XmlAttribute
    public int getId() {
        return id;
    }

    /**
     * With no XmlEnumValue on CustomerType, JAXB writes the constant name such as FIZ_CUSTOMER,
     * not the short code "f".
     */
    @XmlAttribute
    public CustomerType getCustomerType() {
        return customerType;
    }

    /**
     * Declared as an element rather than an attribute, unlike the other three getters.
     */
    @XmlElement
    public String getData() {
        return data;
    }

    @XmlAttribute
    public int getContractCount() {
        return contractCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCustomerType(CustomerType customerType) {
        this.customerType = customerType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setContractCount(int contractCount) {
        this.contractCount = contractCount;
    }

    /**
     * Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Построитель клиента; после build() повторно не используется
     */
    public static class Builder {

        /**
         * Set to null by build(), so any setter called afterwards throws NullPointerException.
         */
        private Customer customer = new Customer();

        private Builder() {
        }

        public Builder setId(int id) {
            // The nested class writes the private field directly, bypassing Customer's public
            // setters.
            customer.id = id;
            return this;
        }

        public Builder setCustomerType(CustomerType customerType) {
            customer.customerType = customerType;
            return this;
        }

        public Builder setData(String data) {
            customer.data = data;
            return this;
        }

        public Builder setContractCount(int contractCount) {
            customer.contractCount = contractCount;
            return this;
        }

        public Customer build() {
            // The finally block runs after the return value is taken. The first build() therefore
            // returns the filled customer and clears the field, and a second build() on the same
            // builder returns null.
            try {
                return customer;
            } finally {
                customer = null;
            }
        }

    }

}
