/*
 * Holds one table row as an ordered list of name and value cells. addValue appends a cell, either
 * one already built or one made from a name and value, and returns the row for chaining. optValue
 * looks up a cell value by name.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class BGUTableRowData {

    private List<BGUTableRowValue> values = new ArrayList<>(); //Значения ячеек строки

    public List<BGUTableRowValue> getValues() {
        return values;
    }

    public void setValues(List<BGUTableRowValue> values) {
        this.values = values;
    }

    public BGUTableRowData addValue(final BGUTableRowValue tableRowValue) {
        this.values.add(tableRowValue);
        return this;
    }

    public BGUTableRowData addValue(final String name, final String value) {
        this.values.add(new BGUTableRowValue(name, value));
        return this;
    }

    /**
     * Returns the first cell whose name matches, or empty when none matches or the matching cell's
     * value is null.
     */
    public Optional<String> optValue(final String key) {
        return Optional.ofNullable(
                this.values.stream()
                        .filter(rowValue -> rowValue.getName().equals(key))
                        .findFirst()
                        .map(rowValue -> rowValue.getValue())
                        .orElse(null)
        );
    }

}
