/*
 * One entry of a list: the id and title from IdTitle plus the id of the parameter it belongs to,
 * written as an XML attribute; setParamId returns this so calls can be chained.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;

public class ListValue
    extends IdTitle
    implements ListItem
{

    private int paramId;

    public ListValue()
    {
    }

    public ListValue(int id, String title) {
        super(id, title);
    }

    @XmlAttribute
    public int getParamId()
    {
        return paramId;
    }

    public ListValue setParamId(int listParamId)
    {
        this.paramId = listParamId;
        return this;
    }
}
