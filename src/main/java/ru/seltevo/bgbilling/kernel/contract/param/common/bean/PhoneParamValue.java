/*
 * Ordered list of phone entries plus a separate phones string that the list never reads or
 * updates. getData turns the list into one text line per entry. The index-based methods follow
 * List behaviour and throw on an out-of-range index.
 */
package ru.seltevo.bgbilling.kernel.contract.param.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class PhoneParamValue
    implements Serializable, Iterable<PhoneParamItem>
{
    private String phones;
    private List<PhoneParamItem> list = new ArrayList<PhoneParamItem>();

    public String getPhones()
    {
        return phones;
    }

    public void setPhones(String phones)
    {
        this.phones = phones;
    }

    public PhoneParamItem getPhoneItem(int index)
    {
        return list.get(index);
    }

    public String getData()
    {
        StringBuilder data = new StringBuilder();
        if (list != null)
        {
            int index = 1;
            for (PhoneParamItem item : this)
            {
                // Lines are numbered from 1 in the form "phone.N=number format comment". Nulls
                // become empty and newlines become spaces, so each entry stays on one line. For
                // example, number "123", a null format and comment "home" give "phone.1=123
                // home".
                data.append("phone.").append(index++).append("=").append(maskNull(item.getPhone())).append(" ").append(maskNull(item.getFormat())).append(" ")
                   .append(maskNull(item.getComment())).append("\n");
            }
        }

        return data.toString();
    }

    private String maskNull(String value)
    {
        String result = "";
        if (value != null)
        {
            result = value;
            result = result.replace('\n', ' ');
        }
        return result;
    }

    @Override
    public Iterator<PhoneParamItem> iterator()
    {
        return list.iterator();
    }

    public void addPhoneItem(PhoneParamItem item)
    {
        list.add(item);
    }

    public void addPhoneItem(int index, PhoneParamItem item)
    {
        list.add(index, item);
    }

    public PhoneParamItem removePhoneItem(int index)
    {
        return list.remove(index);
    }

    public void clearParamItems()
    {
        list.clear();
    }

    public int size()
    {
        return list.size();
    }
}
