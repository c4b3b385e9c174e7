/*
 * A tree node holding display text, an icon name, selected, enabled, marked and must-save flags, a
 * background color and a map of named attributes. toString returns the text, so trees render nodes
 * by it. The flags are stored values that the node itself never acts on.
 */
package seltevo.billing.module.common;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Узел дерева с признаками выбранности, доступности, отметки, цветом фона и произвольными атрибутами.
 */
public class ModTreeNode extends DefaultMutableTreeNode
{
    private String txt = null;
    // произвольные атрибуты узла
    private Hashtable<String, Object> attr = new Hashtable<String, Object>();
    private String icon;
    // выбран или нет
    private boolean sel = false;
    // доступна ли данная запись
    private boolean en = true;
    // отметка узла
    private boolean mark = false;
    // цвет фона
    private Color background = null;
    // нужно ли сохранять данную ветвь
    private boolean mustSave = true;

    public Color getBackground()
    {
        return background;
    }

    public void setBackground(Color background)
    {
        this.background = background;
    }

	public boolean isMark()
	{
		return mark;
	}

	public void setMark(boolean selPath)
	{
		this.mark = selPath;
	}

	/**
	 * Only this constructor sets empty text; the others store the text as given, so a null text
	 * makes toString return null.
	 */
	public ModTreeNode()
    {
        txt="";
    }

    public ModTreeNode(String txt)
    {
        this.txt=txt;
    }

    public ModTreeNode(String txt, String icon)
    {
        this.txt=txt;
        this.icon=icon;
    }

    public ModTreeNode(String txt, String icon, boolean sel)
    {
        this.txt=txt;
        this.icon=icon;
        this.sel=sel;
    }

    /**
     * A null key or value is skipped silently, since Hashtable rejects nulls; returning this lets
     * calls be chained.
     */
    public ModTreeNode setAttribute(String key, Object obj)
    {
        if (key!=null && obj!=null)
            attr.put(key, obj);
        return this;
    }

    public Object getAttribute(String key)
    {
        // A null key yields null without reaching Hashtable, which would throw on it.
        return key==null ? null : attr.get(key);
    }

    public void setText(String txt)
    {
        this.txt = txt;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getText()
    {
        return this.txt;
    }

    public String getIcon()
    {
        return this.icon;
    }

    public boolean isSel()
    {
        return sel;
    }

    public boolean isEn()
    {
        return en;
    }

    public void setSel(boolean isSel)
    {
        this.sel = isSel;
    }

    public void setEn(boolean isEn)
    {
        this.en = isEn;
    }

    public String getListItemInfo()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("title =");
        buf.append(getText());
        buf.append("; attribute = [");

        // Entries follow Hashtable iteration order, not insertion order. Example: text "a" with
        // attribute id=5 gives "title =a; attribute = [id = 5; ]".
        for (String key: attr.keySet())
        {
            buf.append(key);
            buf.append(" = ");
            buf.append(attr.get(key));
            buf.append("; ");
        }

        buf.append("]");

        return buf.toString();
    }

    public String toString()
    {
        return getText();
    }

	public boolean isMustSave()
	{
		return mustSave;
	}

	public void setMustSave(boolean mustSave)
	{
		this.mustSave = mustSave;
	}
}
