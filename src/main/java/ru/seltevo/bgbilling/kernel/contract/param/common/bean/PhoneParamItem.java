/*
 * Mutable phone entry holding a number, a format and a comment. Its setters return the same
 * object, so calls can be chained.
 */
package ru.seltevo.bgbilling.kernel.contract.param.common.bean;

import java.io.Serializable;

@Deprecated
public class PhoneParamItem
    implements Serializable
{
    private String phone = null;
    private String format = null;
    private String comment = null;

    public String getPhone()
    {
        return phone;
    }

    public PhoneParamItem setPhone(String phone)
    {
        this.phone = phone;
        return this;
    }

    public String getFormat()
    {
        return format;
    }

    public PhoneParamItem setFormat(String format)
    {
        this.format = format;
        return this;
    }

    public String getComment()
    {
        return comment;
    }

    public PhoneParamItem setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    /**
     * True only for a non-null, non-empty number; a string of spaces still counts as set.
     */
    public boolean checkPhone()
    {
        return phone != null && !phone.isEmpty();
    }
}
