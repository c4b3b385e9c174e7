/*
 * Shared helpers for resource admin actions. addSubcategories renders a category tree as nested
 * DOM "item" elements. parseNumberResources expands a comma-separated list of numbers and ranges
 * into single number strings. marshallAsTable streams a collection of JAXB objects straight into
 * the response as XML.
 */
package seltevo.billing.server.admin.resource.action.base;

import seltevo.billing.server.admin.resource.bean.ResourceCategory;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.Utils;

public abstract class ActionBase
    extends seltevo.billing.server.admin.action.base.ActionBase
{
    /**
     * Works depth first: each call adds one "item" under parent and passes that new element on as
     * the parent of its children, so the XML nesting mirrors the category hierarchy. A null
     * subcategory list ends the branch.
     */
    protected void addSubcategories( ResourceCategory<?> category, Element parent )
    {
        Element categoryNode = createElement( parent, "item" );
        categoryNode.setAttribute( "id", String.valueOf( category.getId() ) );
        categoryNode.setAttribute( "title", category.getTitle() );
        categoryNode.setAttribute( "comment", category.getComment() );

        List<?> subCategories = category.getSubCategories();
        if( subCategories != null )
            for( int i = 0; i < subCategories.size(); i++ )
                addSubcategories( (ResourceCategory<?>)subCategories.get( i ), categoryNode );
    }

    /**
     * Splits on commas, then each token on a dash. For example, "100, 105-107" gives the tokens
     * "100" and "105-107" and yields "100", "105", "106", "107". A token with more than one dash
     * splits into three or more parts and is rejected.
     */
    protected List<String> parseNumberResources( String numbers )
        throws BGException
    {
        List<String> result = new ArrayList<String>();

        String[] tokens = numbers.split( "\\s*\\,\\s*" );
        for( String token : tokens )
        {
            String[] range = token.split( "\\s*\\-\\s*" );
            if( range.length == 1 )
            {
                // A single number is kept exactly as typed, once Utils.parseLong reads it as
                // non-negative.
                if( Utils.parseLong( range[0], -1l ) < 0l )
                    throw new BGMessageException( "Некорректный номер "+range[0] );
                result.add( range[0] );
            }
            else if( range.length==2 )
            {
                // Both bounds must have the same number of digits, so "99-100" fails here even
                // though it is in order.
                if( range[0].length() != range[1].length() )
                    throw new BGMessageException( "Длина начального номера диапазона "+token+" не равна длине конечного номера" );

                long numberFrom = Utils.parseLong( range[0], 0l );
                long numberTo = Utils.parseLong( range[1], 0l );

                // Zero is the parse default here, so a bound of zero is rejected along with
                // unreadable ones.
                if( numberFrom == 0 )
                    throw new BGMessageException( "Некорректное начало диапазона: "+range[0] );
                if( numberTo == 0 )
                    throw new BGMessageException( "Некорректное окончание диапазона: "+range[1] );
                if( numberFrom > numberTo )
                    throw new BGMessageException( "Начальный номер диапазона "+token+" превышает конечный" );

                // The limit is on the difference, not the count: "1000-11000" differs by 10000 and
                // passes, adding 10001 numbers.
                if( numberTo - numberFrom > 10000 )
                    throw new BGMessageException( "Размер диапазона "+token+" более 10000 номеров, проверьте границы" );

                for( long number = numberFrom; number <= numberTo; number++  )
                    result.add( String.valueOf( number ) );
            }
            else
                throw new BGMessageException( "Некорректный диапазон "+token );
        }

        return result;
    }
    
    public void marshallAsTable(final Class<?> clazz, final Iterable<? extends Object> iter) {
	try {
	    final JAXBContext context = JAXBContext.newInstance(clazz);
	    final Marshaller m = context.createMarshaller();
	    // Fragment mode stops the marshaller from writing its own XML declaration for each object,
	    // so many objects can share one stream.
	    m.setProperty( "jaxb.fragment", Boolean.TRUE );
		    
	    final XMLOutputFactory factory = XMLOutputFactory.newInstance();
	    final XMLStreamWriter w = factory.createXMLStreamWriter( response.getOutputStream() );

	    // The output shape is data/table/data, followed by one marshalled element per item, with
	    // the end tags closed in reverse order below.
	    w.writeStartDocument("UTF-8", "1.0");
	    w.writeStartElement("data");
	    
	    w.writeStartElement("table");

	    w.writeStartElement("data");
	    for (Object o : iter) {		
		m.marshal( o, w );
	    }
	    w.writeEndElement();
	    
	    
	    w.writeEndElement();
	    w.writeEndElement();
		    
	    w.writeEndDocument();
	    w.flush();						

	} catch (final XMLStreamException e) {
	    e.printStackTrace();
	} catch (final IOException e) {
	    e.printStackTrace();
	} catch (final JAXBException e) {
	    e.printStackTrace();
	}
    }
}
