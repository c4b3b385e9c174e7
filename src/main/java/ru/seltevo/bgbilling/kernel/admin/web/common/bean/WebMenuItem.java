package ru.seltevo.bgbilling.kernel.admin.web.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * Menu entry that adds default, selected and count flags to the id and title it inherits.
 */
public class WebMenuItem
    extends IdTitle
{
    public WebMenuItem()
    {
    }

    private boolean _default = false;
    private boolean _selected = false;
    /**
     * Stays 0 unless set; webMenuList fills it only when loadCount is true.
     */
    private int count = 0;

    public boolean isDefault()
    {
        return _default;
    }

    public void setDefault(boolean aDefault)
    {
        _default = aDefault;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setSelected(boolean selected)
    {
        _selected = selected;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
