/*
 * Models a tree of dialling codes that JAXB maps to nested "n" elements with short attribute
 * names. A child belongs under a node when the dialled number starts with the child's code text.
 * Each search walks down from the node it is called on and enters only the first child, in list
 * order, whose code prefixes the number. The variants differ in what they return: the exact node
 * or null, the parent of an exact node, the deepest prefix node, or the deepest node whose level
 * lies inside a start–end window.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.TreeNode;

@XmlRootElement( name = "n" )
public class GeographicCode
    implements TreeNode<GeographicCode>
{
    private String code;

    private List<GeographicCode> children;

    private int destinationId;
    private String destination;

    /**
     * Level compared against the start–end window in findCode. When startLevel and endLevel are
     * both positive, they set that window for this node and its subtree.
     */
    private int level;
    private int startLevel;
    private int endLevel;

    /**
     * NDC с префиксом и номером
     *
     * @return NDC префикс и номер
     */
    @XmlAttribute( name = "c" )
    public String getCode()
    {
        return code;
    }

    /**
     * Устанавливает NDC
     *
     * @param code NDC
     */
    public void setCode( String code )
    {
        this.code = code;
    }

    @XmlElement( name = "n" )
    @Override
    public List<GeographicCode> getChildren()
    {
        return children;
    }

    public void setChildren( List<GeographicCode> children )
    {
        this.children = children;
    }

    @XmlAttribute( name = "d" )
    public int getDestinationId()
    {
        return destinationId;
    }

    public void setDestinationId( int destinationId )
    {
        this.destinationId = destinationId;
    }

    @XmlAttribute( name = "t" )
    public String getDestination()
    {
        return destination;
    }

    public void setDestination( String destination )
    {
        this.destination = destination;
    }

    @XmlAttribute( name = "l" )
    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @XmlAttribute( name = "sl" )
    public int getStartLevel()
    {
        return startLevel;
    }

    public void setStartLevel( int startLevel )
    {
        this.startLevel = startLevel;
    }

    @XmlAttribute( name = "el" )
    public int getEndLevel()
    {
        return endLevel;
    }

    public void setEndLevel( int endLevel )
    {
        this.endLevel = endLevel;
    }

    /**
     * Поиск элемента по NDC до полного совпадения символов
     *
     * @param code NDC
     */
    public GeographicCode findCodeMatch( String code )
    {
        if( this.code.equals( code ) )
        {
            return this;
        }

        if( children != null )
        {
            int size = children.size();
            for( int i = 0; i < size; i++ )
            {
                GeographicCode child = children.get( i );
                // Plain prefix test on the child's code. Reaching a node with no matching child
                // yields null, so only a node whose code equals the argument is ever returned.
                if( code.startsWith( child.code ) )
                {
                    return child.findCodeMatch( code );
                }
            }
        }
        return null;
    }

    /**
     * Поиск родительского элемента по NDC, учитывает полное совпадение нужного значения.
     *
     * @param code NDC
     */
    public GeographicCode findParent( String code )
    {
        return findParent( code, this );
    }

    /**
     * For an exact match this returns the node whose child equals code; otherwise it descends and
     * returns the deepest prefix node itself. Example: with root → 7 → 749, findParent("749")
     * gives node 7 and findParent("7491") gives 749.
     */
    private GeographicCode findParent( String code, GeographicCode parent )
    {
        if( children != null )
        {
            int size = children.size();
            for( int i = 0; i < size; i++ )
            {
                GeographicCode child = children.get( i );
                if( code.startsWith( child.code ) )
                {
                    if( code.equals( child.code ) )
                    {
                        return this;
                    }
                    else
                    {
                        return child.findParent( code, this );
                    }
                }
            }
        }
        return this;
    }

    /**
     * Поиск элемента по NDC, учитывает полное совпадение нужного значения.
     *
     * @param code NDC
     */
    public GeographicCode findCode( String code )
    {
        if( this.code.equals( code ) )
        {
            return this;
        }

        if( children != null )
        {
            int size = children.size();
            for( int i = 0; i < size; i++ )
            {
                GeographicCode child = children.get( i );
                // Never returns null: when no further child matches, the current node is the
                // answer, so 74912 under root → 7 → 749 yields 749.
                if( code.startsWith( child.code ) )
                {
                    return child.findCode( code );
                }
            }
        }
        return this;
    }

    public GeographicCode findCode( final String code, int startLevel, int endLevel )
    {
        // A node whose own bounds are both positive replaces the caller's window, and the
        // replacement is passed on to its descendants.
        if( ( this.startLevel > 0 ) && ( this.endLevel > 0 ) )
        {
            startLevel = this.startLevel;
            endLevel = this.endLevel;
        }

        // Descent stops at an exact code match. Otherwise only the first prefix-matching child is
        // tried; if its subtree yields null, the loop breaks instead of trying other siblings and
        // falls back to this node.
        if( !this.code.equals( code ) && children != null )
        {
            int size = children.size();
            for( int i = 0; i < size; i++ )
            {
                GeographicCode child = children.get( i );
                if( code.startsWith( child.code ) )
                {
                    GeographicCode result = child.findCode( code, startLevel, endLevel );

                    if( result != null )
                    {
                        return result;
                    }
                    break;
                }
            }
        }
        // A bound of zero or below on either side disables the filter. Example: window 2..3 and
        // path root(level 1) → 7(level 2) → 749(level 4): 749 lies outside and returns null, so
        // the search falls back to 7, which is returned.
        if( ( startLevel > 0 ) && ( endLevel > 0 ) && ( ( level < startLevel ) || ( level > endLevel ) ) )
        {
            return null;
        }

        return this;
    }

    /**
     * Creates the list on first use, so children stays null for leaves.
     */
    public void addChild( GeographicCode child )
    {
        if( children == null )
        {
            children = new ArrayList<>();
        }
        children.add( child );
    }

    @Override
    public String toString()
    {
        return code;
    }
}
