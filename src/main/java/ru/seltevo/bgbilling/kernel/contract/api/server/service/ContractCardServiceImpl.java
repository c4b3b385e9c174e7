/*
 * Publishes contract print cards as a web service. The card list is built from numbered
 * contractcard.N setup entries, filtered by the contract's groups, and passed through a
 * GetContractCardsListEvent before being returned. Export reuses that list to check the requested
 * card and builds an XML document of the user and contract. It runs that document through the XSL
 * template named by the card id to get a PDF, which it returns Base64-encoded in a FileDto.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import seltevo.billing.server.contract.bean.ContractUtils;

import jakarta.jws.WebService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.fop.apps.FOPException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.container.web.action.XSLManager;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.GetContractCardsListEvent;
import ru.seltevo.common.FOUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService")
public class ContractCardServiceImpl
	extends AbstractService
	implements ContractCardService
{
	@Override
	public List<ContractCard> contractCardList(int contractId)
		throws BGException
	{
		List<ContractCard> cards = new ArrayList<>();

		String card = "";
		int i = 1;
		Contract contract = null;
		// The contract is loaded only for a positive id; otherwise it stays null and no group
		// filtering happens.
		if (contractId > 0)
		{
			try(ContractDao contractDao = new ContractDao(getConnection(), userId))
			{
				contract = contractDao.get(contractId);
			}
		}

		// cards are read from "contractcard.N" settings in the form "id:title[:groups]"
		while (card != null)
		{
			// Keys are read as contractcard.1, contractcard.2 and so on until the first missing
			// one, so with entries 1 and 3 but no 2, only entry 1 is seen.
			card = getSetup().get("contractcard." + i, null);
			if (card != null)
			{
				// The limit of 3 keeps any colons after the second inside the group part, so
				// "inv:Invoice:1,2" splits into "inv", "Invoice" and "1,2". An entry without any
				// colon is skipped.
				String[] arr = card.split(":", 3);
				if (arr.length > 1)
				{
					// A card is kept when there is no contract or no group part. Otherwise it is
					// kept only when the contract's group bitmask shares at least one bit with the
					// mask Utils.enumToMask builds from the group part.
					if (contract == null || arr.length <= 2 || (contract.getGroups() & Utils.enumToMask(arr[2])) != 0)
					{
						ContractCard contractCard = new ContractCard();
						contractCard.setId(arr[0].trim());
						contractCard.setTitle(arr[1]);
						cards.add(contractCard);
					}
				}
			}
			i++;
		}

		GetContractCardsListEvent event = new GetContractCardsListEvent(userId, contractId, cards);

		event = EventProcessor.getInstance().request(event);

		return new ArrayList<>(cards);
	}

	@Override
	public FileDto contractCardExport(int contractId, String contractCardId)
		throws BGException
	{
		// Checking against contractCardList means a card hidden from this contract by its groups
		// is rejected in the same way as an unknown id.
		List<ContractCard> contractCardList = contractCardList(contractId);
		boolean exists = false;
		for (ContractCard contractCard: contractCardList)
		{
			if (contractCard.getId().equals(contractCardId))
			{
				exists = true;
				break;
			}
		}

		if (!exists) {
			throw new BGIllegalArgumentException();
		}

		try
		{
			DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
			dFactory.setNamespaceAware(true);
			DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
			Document document = docBuilder.newDocument();

			Element card = document.createElement("card");

			Element user = XMLUtils.createElement(card, "user");
			user.setAttribute("id", String.valueOf(userId));

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// The writer targets the card element, so ContractUtils writes the contract XML inside
			// card, next to the user element. The card element is attached to the document only
			// afterwards.
			XMLStreamWriter w = factory.createXMLStreamWriter(new DOMResult(card));
			new ContractUtils(getConnection()).addContractXML(contractId, w, true);
			document.appendChild(card);

			ByteArrayOutputStream baos = new ByteArrayOutputStream( 10000 );
			// contractCardId names the XSL template, and the transform output is rendered as
			// application/pdf into the in-memory buffer.
			XSLManager.getInstance().transform(new DOMSource(document), contractCardId,	FOUtils.renderSAXResult(baos, "application/pdf"));
			baos.flush();
			FileDto contractCardDto = new FileDto();
			contractCardDto.setContentType("application/pdf");
			contractCardDto.setFileName("export.pdf");
			// Base64 lets the binary PDF travel as text inside the DTO.
			contractCardDto.setData(Base64.getEncoder().encodeToString(baos.toByteArray()));
			return contractCardDto;
		}
		catch (IOException e)
		{
			throw new BGException(e);
		}
		catch (FOPException e)
		{
			throw new BGException(e);
		}
		catch (ParserConfigurationException e)
		{
			throw new BGException(e);
		}
		catch (SQLException e)
		{
			throw new BGException(e);
		}
		catch (Exception e)
		{
			throw new BGException(e);
		}
	}
}
