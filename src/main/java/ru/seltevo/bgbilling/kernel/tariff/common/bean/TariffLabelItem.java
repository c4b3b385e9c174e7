/*
 * Models a node of a tariff label tree: IdTitle identity plus a parent id, a count of linked
 * tariffs and a selection flag, all written as XML attributes. TariffLabelTreeCellRenderer reads
 * the flag and the GUI title to draw each row.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

public class TariffLabelItem extends IdTitle
{
    /**
     * Holds -1 until a parent id is set.
     */
    private int parentId = -1;
    private int tariffLinkCount = 0;

    private boolean selected = false;

    @XmlAttribute
    public int getParentId()
    {
        return parentId;
    }

    public void setParentId( int parentId )
    {
        this.parentId = parentId;
    }

    @XmlAttribute
    public int getTariffLinkCount()
    {
        return tariffLinkCount;
    }

    public void setTariffLinkCount( int tariffLinkCount )
    {
        this.tariffLinkCount = tariffLinkCount;
    }

    /**
     * Выбранность текущего элемента, отображаемая флажком в {@link TariffLabelTreeCellRenderer}.
     */
    @XmlAttribute
    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected( boolean selected )
    {
        this.selected = selected;
    }
}
