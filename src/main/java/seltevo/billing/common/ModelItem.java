/*
 * Stores one entity's fields in a map keyed by name, mostly as strings, with DOM documents kept
 * as-is under their own keys. Typed getters and setters convert ints, booleans, dates and decimals
 * to and from those strings. Setting a value that Utils.isBlankString accepts removes its key, and
 * an absent key reads back as an empty string. saveToXML writes each string value as an attribute
 * of a new child element named elementName, and loadFromXML reads attributes back into the map.
 */
package seltevo.billing.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Класс описывающий абстрактный объект модели. Элеметы таблицы, строка таблицы, анкета элемента и пр обрабатываются этим классом
 */
public class ModelItem
    implements Serializable
{
    /**
     * значения сущности
     */
    private Map<String, Object> values;
    
    /**
     * имя xml-элемента, в который сохраняется объект
     */
    private String elementName;
    
    /**
     * список ключей, которые принимаются в данной версии
     */
    protected Set<String> keys;

    /**
     * Leaves elementName null, so saveToXML needs a name set by other means before it can create
     * the element.
     */
    protected ModelItem()
    {
        this.values = new HashMap<String, Object>();
        this.elementName = null;
        this.keys = new HashSet<String>();
    }

    public ModelItem(String elementName)
    {
        this.values = new HashMap<String, Object>();
        this.elementName = elementName;
        this.keys = new HashSet<String>();
    }

    /**
     * Missing keys and keys mapped to null both give an empty string, so callers never receive
     * null here.
     */
    public String getValue(String key)
    {
        String res = (String)values.get(key);
        if(res == null)
        {
            return "";
        }
        return res;
    }

    /**
     * An absent key gives 0; any other text must parse as an int, or Integer.parseInt throws
     * NumberFormatException.
     */
    public int getIntValue(String key)
    {
        String val = getValue(key);
        if(val.equals(""))
        {
            return 0;
        }
        return Integer.parseInt(val);
    }

    public Date getDateValue(String key)
    {
        return TimeUtils.convertStringToDate(getValue(key));
    }

    public void setValue(String key, Date value)
    {
        // Dates are stored as text with dots between day, month and four-digit year.
        setValue(key, TimeUtils.format(value, "dd.MM.yyyy"));
    }

    public boolean getBooleanValue(String key)
    {
        String val = getValue(key);
        if(val == null)
        {
            return false;
        }
        // Boolean.valueOf yields true only for "true" in any letter case, so an absent key or any
        // other text gives false.
        return Boolean.valueOf(val);
    }

    public Document getXMLValue(String key)
    {
        return (Document)values.get(key);
    }

    /**
     * Blank input deletes the key rather than storing it, which makes hasValue false for it
     * afterwards.
     */
    public void setValue(String key, String value)
    {
        if(Utils.isBlankString(value))
        {
            values.remove(key);
        }
        else
        {
            values.put(key, value);
        }
    }

    public void setValue(String key, int value)
    {
        setValue(key, String.valueOf(value));
    }

    public void setValue(String key, boolean value)
    {
        setValue(key, String.valueOf(value));
    }

    public void setValue(String key, Document value)
    {
        // Document values skip the blank check and are stored directly, null included.
        values.put(key, value);
    }

    public BigDecimal getDecimalValue(String key)
    {
        // The key must hold decimal text, since an empty string from an absent key makes the
        // BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(getValue(key));
    }

    public void setValue(String key, BigDecimal value)
    {
        setValue(key, value.toString());
    }

    public Element saveToXML(Element rootNode)
    {
        Element res = rootNode.getOwnerDocument().createElement(elementName);
        // The new element is attached to rootNode before its attributes are filled, and it is
        // returned so callers can add children.
        rootNode.appendChild(res);
        saveToXMLImpl(res);
        return res;
    }

    private void saveToXMLImpl(Element res)
    {
        Iterator<String> iterator = values.keySet().iterator();
        while(iterator.hasNext())
        {
            String key = iterator.next();
            String value = (String)values.get(key);
            if(value != null)
            {
                res.setAttribute(key, value);
            }
        }
    }

    /**
     * Attributes are added on top of existing values, overwriting same-named keys, and the map is
     * not cleared first.
     */
    public void loadFromXML(Element element)
    {
        NamedNodeMap list = element.getAttributes();
        for(int i = 0; i < list.getLength(); i++)
        {
            Node node = list.item(i);
            String name = node.getNodeName();
            String value = node.getNodeValue();
            values.put(name, value);
        }
    }
    
    public boolean hasValue(String key)
    {
        if(values.containsKey(key) && values.get(key) != null)
        {
            return true;
        }
        return false;
    }

    public void removeValue(String key)
    {
        values.remove(key);
    }

    public String getElementName()
    {
        return elementName;
    }
    
    public Set<String> getAllowKeys()
    {
        // Returns the map's live key view, so removing keys through it also removes the values.
        return values.keySet();
    }
    
    public Set<String> getAllKey()
    {
        // Returns the protected keys set, which both constructors start empty.
        return keys;
    }
}
