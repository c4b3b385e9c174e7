/*
 * Carries the request parameters for loading a table: module and contract ids as XML attributes,
 * plus page, period, sort array and a list of extra key-value parameters as elements. optParam,
 * optParamValue and get all read the extra parameters by scanning the list in order and taking the
 * first pair whose key matches.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

public class BGUTableParams {

    /**
     * Both ids default to 0 when no constructor argument or setter supplies them.
     */
    private int moduleId = 0; //Идентификатор модуля
    private int contractId = 0; //Идентификатор контракта
    private Page page = null; //Параметры страницы
    private Period period = null; //Период
    /**
     * Has no default and stays null until setSort is called.
     */
    private String[] sort;
    private List<KeyValue> params = new ArrayList<>(); //Дополнительные параметры

    /**
     * Leaves every field at its default; JAXB needs a no-argument constructor to create instances
     * when reading XML.
     */
    public BGUTableParams() {
    }

    public BGUTableParams(final int contractId) {
        this.contractId = contractId;
    }

    @XmlElement
    public String[] getSort() {
        return sort;
    }

    public BGUTableParams setSort(String[] sort) {
        this.sort = sort;
        return this;
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    public BGUTableParams setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public BGUTableParams setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    @XmlElement
    public Page getPage() {
        return page;
    }

    public BGUTableParams setPage(Page page) {
        this.page = page;
        return this;
    }

    @XmlElement
    public Period getPeriod() {
        return period;
    }

    public BGUTableParams setPeriod(Period period) {
        this.period = period;
        return this;
    }

    @XmlElement
    public List<KeyValue> getParams() {
        return params;
    }

    public BGUTableParams setParams(List<KeyValue> params) {
        this.params = params;
        return this;
    }

    /**
     * Appends without checking for an existing key, so both pairs are kept. For example, after
     * addParam("a","1").addParam("a","2"), get("a") returns "1".
     */
    public BGUTableParams addParam(final String key, final String value) {
        this.params.add(new KeyValue(key, value));
        return this;
    }

    /**
     * Returns the matching pair itself, so its value may still be null even when the Optional is
     * present.
     */
    public Optional<KeyValue> optParam(final String key) {
        return this.params.stream()
                .filter(keyValue -> keyValue.getKey().equals(key))
                .findFirst();
    }

    /**
     * Empty both when no key matches and when the matching pair's value is null, because
     * orElse(null) followed by ofNullable merges the two cases.
     */
    public Optional<String> optParamValue(final String key) {
        return Optional.ofNullable(
                this.params.stream()
                        .filter(keyValue -> keyValue.getKey().equals(key))
                        .findFirst()
                        .map(keyValue -> keyValue.getValue())
                        .orElse(null)
        );
    }

    public String get(final String key) {
        return get(key, null);
    }

    /**
     * defaultValue is returned in both empty cases, so the one-argument get yields null for a
     * missing key and for a null value alike.
     */
    public String get(final String key, final String defaultValue) {
        return optParamValue(key).orElse(defaultValue);
    }

}
