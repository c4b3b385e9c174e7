/*
 * Serves the contract cards page: it lists the printable cards configured as numbered
 * contractcard.N setup entries and streams a chosen card as a PDF. getCardList reads the setup
 * entries, filters them by the contract's groups and passes the list to a
 * GetContractCardsListEvent request before returning it; execute puts that list into the result.
 * cardGet reads the same setup entry by id, builds an XML document with the user and contract
 * data, and renders it through an XSL template into PDF on the response stream.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import seltevo.billing.server.contract.bean.ContractUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebAction;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebOperation;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.XSLManager;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.GetContractCardsListEvent;
import ru.seltevo.common.FOUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.util.FileDownload;

@WebAction(title = "Карточки")
public class ActionCards
	extends AbstractAction
{
	public ActionCards()
	{
		super( "contract" );
	}

	@Override
	@WebOperation(title = "Список карточек")
	public void execute()
		throws BGException
	{
		setResultParam( "cards", getCardList() );
		setResultParam( "jspPage", "contract/cards.jsp");

		// With getBody set, the cards view is dispatched directly; otherwise the page is left to
		// the jspPage result.
		if( req.getBoolean( "getBody", false ) )
		{
			requestDispatcher( moduleName, "../contract/cards" );
		}
	}

	@WebOperation(title = "Скачивание карточки")
	public void cardGet()
		throws BGException
	{
		setResultParam( "contentType", "binary" );

		try
		{
			String idCard = req.get( "id" );
			// The request id picks the setup entry, whose value is colon-separated: the first part
			// names the XSL template and the second the card title.
			String contractcard = this.setup.get( "contractcard." + idCard );
			if( contractcard == null )
				throw new BGException( "contractcard." + idCard + "=null" );

			// For "tpl:Card A:1" the template becomes "tpl"; a value without a colon does not
			// match the pattern, so replaceAll leaves the whole value.
			idCard = contractcard.replaceAll( "^([^:]+):.*", "$1" );
			if( Utils.isBlankString( idCard ) )
				throw new BGException( "idCard=" + idCard );

			// The same example gives the title "Card A", so the download is named "Card A.pdf".
			String titleCard = contractcard.replaceAll( "^[^:]+:([^:]*).*", "$1" );

			StringBuilder fileName = new StringBuilder();
			fileName.append( titleCard );
			fileName.append( ".pdf" );

			// Headers are set before anything is written to the output stream, because a servlet
			// response's headers cannot change once the body is committed.
			context.getResponse().setContentType( "application/pdf" );
			context.getResponse().setHeader( "Content-Disposition", FileDownload.getContentDisposition( context.getRequest(), fileName.toString(), false ) );

			DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
			dFactory.setNamespaceAware( true );
			DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
			Document document = docBuilder.newDocument();
			Element card = document.createElement( "card" );

			Element user = XMLUtils.createElement( card, "user" );
			user.setAttribute( "id", String.valueOf( userId ) );

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// Through the DOMResult, the stream writer puts the contract XML in as children of the
			// card element; card is attached to the document only afterwards, just before the
			// transform.
			XMLStreamWriter w = factory.createXMLStreamWriter( new DOMResult( card ) );

			new ContractUtils( con ).addContractXML( this.contractId, w, true );

			document.appendChild( card );

			OutputStream out = context.getResponse().getOutputStream();
			// The template named by the entry's first part turns the DOM into FO, which is
			// rendered as PDF straight onto the response.
			XSLManager.getInstance().transform( new DOMSource( document ), idCard, FOUtils.renderSAXResult( out, "application/pdf" ) );

			out.flush();
			out.close();
		}
		catch( Exception e )
		{
			// Any failure, from parser setup to rendering, surfaces as a BGException.
			throw new BGException( e );
		}
	}
	
	protected List<ContractCard> getCardList()
		throws BGException
	{
		List<ContractCard> cards = new ArrayList<>();
		
		Contract contract = null;
		// Without a positive contract id no contract is loaded, so group filtering is skipped and
		// every entry with a title is listed.
		if( contractId > 0 )
		{
			try( ContractDao contractDao = new ContractDao( con, userId ) )
			{
				contract = contractDao.get( contractId );
			}
		}
		
		int i = 1;
		// Entries are read as contractcard.1, contractcard.2 and so on until the first missing
		// number, so a gap in the numbering ends the list.
		while( true )
		{
			String card = this.setup.get( "contractcard." + i, null );
			if( card == null )
			{
				break;
			}
			
			// The split gives at most three parts: "tpl:Card A:1,3" yields template, title and
			// group list; an entry without a colon gives one part and is skipped.
			String[] arr = card.split( ":", 3 );
			if( arr.length > 1 )
			{
				// the optional third part lists the contract groups the card is shown for
				if( contract != null && arr.length > 2 && ( contract.getGroups() & Utils.enumToMask( arr[2] ) ) == 0 )
				{
					// A card is left out when the mask built from its group list shares no bit
					// with the contract's group mask; i still advances to the next entry.
					i++;
					continue;
				}

				ContractCard contractCard = new ContractCard();
				// The card id is the setup index, which cardGet uses to find the entry again.
				contractCard.setId( String.valueOf( i ) );
				contractCard.setTitle( arr[1] );
				
				cards.add( contractCard );
			}
			
			i++;
		}

		// Event handlers receive the same list object that is returned afterwards.
		EventProcessor.getInstance().request( new GetContractCardsListEvent( userId, contractId, cards ) );
		
		return cards;
	}
}
