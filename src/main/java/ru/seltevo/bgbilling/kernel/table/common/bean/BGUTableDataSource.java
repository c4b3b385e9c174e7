/*
 * Carries a table's content: page parameters, column definitions, rows and key-value control
 * attributes, each exposed by its getter as an XML element. The three lists start empty, so their
 * getters return null only if a setter was given null. Setters return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.model.Page;

public class BGUTableDataSource {

    private Page page = null; //Параметры страницы
    private List<BGUTableColumn> columns = new ArrayList<>(); //Колонки таблицы
    private List<BGUTableRowData> rows = new ArrayList<>(); //Список строк
    private List<KeyValue> attributes = new ArrayList<>(); //Список control-параметров

    @XmlElement
    public Page getPage() {
        return page;
    }

    public BGUTableDataSource setPage(Page page) {
        this.page = page;
        return this;
    }

    @XmlElement
    public List<BGUTableColumn> getColumns() {
        return columns;
    }

    /**
     * Each setter stores the given list itself rather than a copy, so later changes the caller
     * makes to that list appear here.
     */
    public BGUTableDataSource setColumns(List<BGUTableColumn> columns) {
        this.columns = columns;
        return this;
    }


    @XmlElement
    public List<BGUTableRowData> getRows() {
        return rows;
    }

    public BGUTableDataSource setRows(List<BGUTableRowData> rows) {
        this.rows = rows;
        return this;
    }


    @XmlElement
    public List<KeyValue> getAttributes() {
        return attributes;
    }

    public BGUTableDataSource setAttributes(List<KeyValue> attributes) {
        this.attributes = attributes;
        return this;
    }

}
