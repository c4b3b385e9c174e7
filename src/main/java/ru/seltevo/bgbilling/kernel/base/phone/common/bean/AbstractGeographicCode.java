/*
 * Models a tree of dialling codes. Each node's code is either a plain prefix or a prefix with a
 * bracketed digit range such as "495(100-199)", and setCode splits it into prefix and range. Every
 * lookup starts at the node it is called on and repeatedly descends into the first child, in list
 * order, that matches the dialled number per matches, so earlier matching siblings win. findCode
 * returns the deepest node reached, findCodePath returns the whole chain as an array, and
 * findCodeIterator yields the same chain lazily. The self-bounded N lets subclasses get their own
 * type back from these searches.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

public class AbstractGeographicCode<N extends AbstractGeographicCode<N>> extends IdTitle implements TreeNode<N>
{
    /**
     * Full code text as passed to setCode; prefix and range are derived from it there.
     */
    protected String code;
    protected String prefix;
    /**
     * Two-element lower and upper bound for the digits that follow prefix, or null when the code
     * has no bracketed range.
     */
    protected String[] range;
    protected List<N> children;

    private String comment;

    private int destinationId;
    private String destination;

    /**
     * NDC с префиксом и номером
     *
     * @return NDC префикс и номер
     */
    public String getCode()
    {
        return code;
    }

    /**
     * NDC начало, префикс
     *
     * @return префикс NDC
     */
    public String getPrefix()
    {
        return prefix;
    }

    /**
     * диапазон NDC
     *
     * @return диапазон NDC
     */
    public String[] getRange()
    {
        return range;
    }

    /**
     * Accepts digits followed by a bracketed pair of digit strings, with optional spaces before
     * and inside the brackets; for example "495 ( 100 - 199 )" yields groups 495, 100 and 199.
     */
    private final static Pattern pattern = Pattern.compile( "^(\\d+)\\s*\\(\\s*(\\d+)\\s*-\\s*(\\d+)\\s*\\)$" );

    /**
     * Устанавливает NDC
     *
     * @param code NDC
     */
    public void setCode( String code )
    {
        this.code = code;

        // Only codes ending with a closing bracket are parsed; any other code becomes the prefix
        // unchanged, with no range. A null code fails here with NullPointerException.
        if( code.endsWith( ")" ) )
        {
            Matcher m = pattern.matcher( code );
            // A code that ends with ")" but does not fit the pattern, e.g. "495(100)", is rejected
            // with the code as the message.
            if( !m.matches() )
            {
                throw new IllegalArgumentException( code );
            }

            prefix = m.group( 1 );
            range = new String[] {m.group( 2 ), m.group( 3 )};
        }
        else
        {
            prefix = code;
            range = null;
        }
    }

    @Override
    public List<N> getChildren()
    {
        return children;
    }

    public void setChildren( List<N> children )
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

    @XmlAttribute( name = "dt" )
    public String getDestination()
    {
        return destination;
    }

    public void setDestination( String destination )
    {
        this.destination = destination;
    }

    @XmlAttribute( name = "c" )
    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    /**
     * Creates the list lazily, so children stays null until the first child is added; the lookups
     * treat a null list as a leaf.
     */
    public void addChild( N child )
    {
        if( children == null )
        {
            children = new ArrayList<>();
        }
        children.add( child );
    }

    /**
     * Поиск элемента по NDC.
     *
     * @param code NDC
     */
    @SuppressWarnings( "unchecked" )
    public N findCode( String code )
    {
        // An exact match with this node's full code text ends the search at this node.
        if( this.code.equals( code ) )
        {
            return (N)this;
        }

        if( children != null )
        {
            int size = children.size();
            for( int i = 0; i < size; i++ )
            {
                N child = children.get( i );
                // Only the first matching child in list order is followed, even if later siblings
                // would also match. When none matches, the search stops here, so the result is the
                // deepest match and never null. Example: with children 495 and 495(100-199) in
                // that order, 4951234567 follows 495.
                if( matches( code, child ) )
                {
                    return child.findCode( code );
                }
            }
        }
        return (N)this;
    }

    /**
     * Возвращает итератор от корневого элемента до элемента, которые является списом (нет дочерних).
     *
     * @param code NDC
     */
    public Iterable<N> findCodeIterator( final String code )
    {
        // The node this method is called on is the first element every iterator yields.
        final N root = (N)this;

        return new Iterable<N>()
        {
            @Override
            public Iterator<N> iterator()
            {
                return new Iterator<N>()
                {
                    // Node to hand out on the next call; null marks the end of the chain.
                    private N next = root;

                    @Override
                    public boolean hasNext()
                    {
                        return next != null;
                    }

                    @Override
                    public N next()
                    {
                        // Each call returns the current node and advances to its first matching
                        // child, or to null when it has no children or none match. Unlike
                        // findCode, it keeps descending even after an exact code match.
                        N next = this.next;
                        if( next.children != null )
                        {
                            int size = next.children.size();
                            for( int i = 0; i < size; i++ )
                            {
                                N child = next.children.get( i );
                                if( matches( code, child ) )
                                {
                                    this.next = child;
                                    return next;
                                }
                            }
                            this.next = null;
                            return next;
                        }
                        else
                        {
                            this.next = null;
                            return next;
                        }
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    @SuppressWarnings( "unchecked" )
    public N[] findCodePath( String code )
    {
        List<N> result = new ArrayList<>();
        findCodePath( code, result );
        // The array's component type is the runtime class of the node this is called on, giving a
        // typed N[] rather than Object[].
        N[] r = (N[])Array.newInstance( getClass(), result.size() );
        r = result.toArray( r );
        return r;
    }

    @SuppressWarnings( "unchecked" )
    void findCodePath( String code, List<N> path )
    {
        // Each visited node is appended before it is tested, so the path starts with the starting
        // node and ends with the deepest match.
        path.add( (N)this );

        if( this.code.equals( code ) )
        {
            return;
        }

        if( children != null )
        {
            int size = children.size();
            for( int i = 0; i < size; i++ )
            {
                N child = children.get( i );
                if( matches( code, child ) )
                {
                    // Returns after the first matching child, so only one branch is appended to
                    // the path.
                    child.findCodePath( code, path );
                    return;
                }
            }
        }
    }

    /**
     * Делает совпадение NDC и префикс.
     *
     * @param code NDC
     * @param child префикс
     * @return признак совпадения
     */
    protected static boolean matches( final String code, final AbstractGeographicCode<?> child )
    {
        // Example: child 495(100-199) has prefix 495 and range 100..199. For 4951234567 the prefix
        // matches, length is 3+3=6 and the suffix is 123, which lies between 100 and 199, so it
        // matches. 49520 fails because it is shorter than 6 characters.
        if( code.startsWith( child.prefix ) )
        {
            if( child.range != null )
            {
                int length = child.prefix.length() + child.range[0].length();
                if( code.length() < length )
                {
                    return false;
                }
                String suffix = code.substring( child.prefix.length(), length );
                // Compares strings lexicographically on the suffix cut to the lower bound's
                // length; with equal-width digit bounds this is the same as numeric order.
                if( suffix.compareTo( child.range[0] ) < 0 || suffix.compareTo( child.range[1] ) > 0 )
                {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public String toString()
    {
        return code;
    }
}
