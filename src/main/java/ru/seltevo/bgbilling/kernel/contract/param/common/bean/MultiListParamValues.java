/*
 * Holds the entries of a multi-select list parameter and converts them to and from
 * semicolon-separated strings. Each entry carries a numeric id, a title text or a free custom
 * value, and id -1 marks entries that have no id. The parse methods append to the existing list
 * without clearing it, so calling several of them combines ids, titles and custom values in one
 * object.
 */
package ru.seltevo.bgbilling.kernel.contract.param.common.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.seltevo.common.Utils;

@Deprecated
public class MultiListParamValues
    implements Iterable<ListParamValue>
{
    private List<ListParamValue> list = new ArrayList<ListParamValue>();

    public void parseCustomValue(String customValue)
    {
        if (Utils.isEmptyString(customValue))
            return;

        customValue = customValue.trim();
        // Each piece is trimmed, so " a; b " yields custom values "a" and "b". String.split drops
        // trailing empty pieces, so "a;" gives one entry.
        String[] values = customValue.split(";");
        for (int i = 0; i < values.length; i++)
        {
            ListParamValue elemValue = new ListParamValue();

            elemValue.setId(-1);
            elemValue.setValue("");
            elemValue.setCustomValue(values[i].trim());

            list.add(elemValue);
        }
    }

    public void parseValue(String value)
    {
        parseValue(value, false);
    }

    public void parseTitleValue(String value)
    {
        parseValue(value, true);
    }

    private void parseValue(String value, boolean title)
    {
        if (Utils.isEmptyString(value))
            return;

        value = value.trim();
        String[] values = value.split(";");
        for (int i = 0; i < values.length; i++)
        {
            ListParamValue elemValue = new ListParamValue();

            // Title mode keeps the raw text with id -1, while id mode parses "3;5" into ids 3 and
            // 5. Only the whole string is trimmed here, not each piece.
            if (title)
            {
                elemValue.setId(-1);
                elemValue.setValue(values[i]);
            }
            else
            {
                elemValue.setId(Utils.parseInt(values[i]));
                elemValue.setValue("");
            }
            elemValue.setCustomValue("");

            list.add(elemValue);
        }
    }

    public String getCustomValue()
    {
        // Joins only the custom values of entries without an id. It returns an empty string, not
        // null, when there are none.
        String result = "";
        for (ListParamValue value : list)
        {
            if (value.getId() == -1) {
                if (!Utils.isEmptyString(result))
                {
                    result += ";";
                }
                result += value.getCustomValue();
            }
        }
        return result;
    }

    public String getIdValue()
    {
        return getValue(false);
    }

    public String getValue() {
        return getValue(true);
    }

    private String getValue(boolean value) {
        return toString(value, false);
    }

    @Override
    public String toString() {
        return toString(false, true);
    }

    public String toStringValue() {
        return toString(true, true);
    }

    /**
     * For each entry, takes the custom value when requested and non-empty, otherwise the title
     * text when value is set, otherwise the id unless it is -1. Empty parts are skipped. With
     * entries id 3 and custom "x", toString() gives "3;x" and getIdValue() gives "3". An empty
     * result becomes null.
     */
    private String toString(boolean value, boolean customValue) {
        String result = "";
        for (ListParamValue elemValue : list)
        {
            String part = "";
            if (customValue && !Utils.isEmptyString(elemValue.getCustomValue()))
                part = elemValue.getCustomValue();
            else if(value)
                part = elemValue.getValue();
            else if (elemValue.getId() != -1) {
                part = String.valueOf(elemValue.getId());
            }

            if (!Utils.isEmptyString(part))
            {
                if (!Utils.isEmptyString(result))
                    result += ";";
                result += part;
            }

        }

        if (Utils.isEmptyString(result))
            result = null;

        return result;
    }

    @Override
    public Iterator<ListParamValue> iterator()
    {
        return list.iterator();
    }

    public void add(ListParamValue value)
    {
        list.add(value);
    }

    public int size()
    {
        return list.size();
    }
}
