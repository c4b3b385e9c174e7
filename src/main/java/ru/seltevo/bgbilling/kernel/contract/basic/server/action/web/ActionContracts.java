/*
 * Web actions for the customer's contracts area: the main page, customer details, contract lists
 * and switching between contracts. customer() finds the customer linked at the current moment to
 * the contract stored in the session as contract_general. It parses that customer's JSON data and
 * exposes fields that depend on whether the customer is a person or a legal entity. The list
 * operations only dispatch to their views, and changeContract shows a popup built from the
 * contract_current session attribute.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import seltevo.billing.server.contract.bean.Contract;

import jakarta.servlet.http.HttpSession;

import java.time.LocalDateTime;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebOperation;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.ActionMessage;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.CustomerDao;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.common.Utils;

public class ActionContracts
	extends AbstractAction
{
	public ActionContracts()
	{
		super( "contract" );
	}

	@Override
	@WebOperation(title = "Основная страница")
	public void execute()
		throws BGException
	{
		setResultParam( "pageTitle", "Клиент. Договоры" );

		// With getBody the view is dispatched at once; otherwise only the JSP page is named in the
		// result.
		if( req.getBoolean( "getBody", false ) )
			requestDispatcher( moduleName, "../contract/contracts" );
		else
			setResultParam( "jspPage", "contract/contracts.jsp" );
	}

	@WebOperation(title = "Данные клиента")
	public void customer()
		throws BGException
	{
		HttpSession httpSession = context.getRequest().getSession();

		CustomerDao customerDao = new CustomerDao( con );
		Contract generalContract = (Contract)httpSession.getAttribute( "contract_general" );
		// The link is taken as of now, so if no link is active at this moment no customer fields
		// are set and only the dispatch happens.
		Optional<CustomerLink> optional = customerDao.getCustomerLink( generalContract.getId(), LocalDateTime.now() );
		if( optional.isPresent() == true )
		{
			Customer customer = customerDao.getCustomer( optional.get().getCustomerId() );
			// Fields are read from this JSON with JSON Pointer queries; optQuery gives null for a
			// missing path instead of throwing.
			JSONObject customerJSON = new JSONObject( customer.getData() );

			// A person's customer gets the three name parts and phone, email and mobile contacts.
			if( customer.getCustomerType().equals( Customer.CustomerType.FIZ_CUSTOMER ) == true )
			{
				setResultParam( "customerFioLast", Utils.maskNull( (String)customerJSON.optQuery( "/customer/fio/last" ) ) );
				setResultParam( "customerFioFirst", Utils.maskNull( (String)customerJSON.optQuery( "/customer/fio/first" ) ) );
				setResultParam( "customerFioMiddle", Utils.maskNull( (String)customerJSON.optQuery( "/customer/fio/middle" ) ) );
				setResultParam( "customerPhone", contactToString( customerJSON.optQuery( "/customer/contact/phone" ) ) );
				setResultParam( "customerEmail", contactToString( customerJSON.optQuery( "/customer/contact/email" ) ) );
				setResultParam( "customerMobile", contactToString( customerJSON.optQuery( "/customer/contact/mobile" ) ) );
			}
			else
			if( customer.getCustomerType().equals( Customer.CustomerType.JUR_CUSTOMER ) == true )
			{
				setResultParam( "customerName", Utils.maskNull( (String)customerJSON.optQuery( "/customer/name" ) ) );
				setResultParam( "customerOgrn", Utils.maskNull( (String)customerJSON.optQuery( "/customer/ogrn" ) ) );
				// The director is shown as post and name joined by a space, and INN and KPP are
				// joined by " / ".
				setResultParam( "customerDirector", Utils.maskNull( (String)customerJSON.optQuery( "/customer/director/post" ) ) 
					+ " " + Utils.maskNull( (String)customerJSON.optQuery( "/customer/director/fio" ) ) );
				setResultParam( "customerInn", Utils.maskNull( (String)customerJSON.optQuery( "/customer/inn" ) ) 
					+ " / " + Utils.maskNull( (String)customerJSON.optQuery( "/customer/kpp" ) ) );
				setResultParam( "customerPhone", contactToString( customerJSON.optQuery( "/customer/contact/phone" ) ) );
				setResultParam( "customerEmail", contactToString( customerJSON.optQuery( "/customer/contact/email" ) ) );
			}
			
			// The bean and the raw JSON go to the view whatever the customer type.
			setResultParam( "customer", customer );
			setResultParam( "customerJson", customerJSON.toString() );
		}
		
		requestDispatcher( moduleName, "customer" );
	}

	/**
	 * Contacts are stored as an array of objects with a value field: [{"value":"a"},{"value":"b"}]
	 * becomes "a; b". Anything that is not a JSONArray, including null from a missing path, gives
	 * an empty string.
	 */
	private String contactToString( Object object )
	{
		StringBuilder str = new StringBuilder();
		if( object instanceof JSONArray )
		{
			JSONArray array = (JSONArray)object;
			int len = array.length();
			for( int index = 0; index < len; index++ )
			{
				JSONObject json = array.getJSONObject( index );
				str.append( str.length() > 0 ? "; " : "" ).append( json.get( "value" ) );
			}
		}

		return str.toString();
	}

	@WebOperation(title = "Список договоров")
	public void contracts()
		throws BGException
	{
		requestDispatcher( moduleName, "contract_list" );
	}

	@WebOperation(title = "Субдоговора")
	public void subcontracts()
		throws BGException
	{
		requestDispatcher( moduleName, "contract_sublist" );
	}

	@WebOperation(title = "Переключиться на другой договор")
	public void changeContract()
		throws BGException
	{
		// This is the title of the contract just made current in the session, upper-cased for the
		// message.
		String contractTitle = ((Contract)context.getRequest().getSession().getAttribute( "contract_current" )).getTitle().toUpperCase();

		// The text comes from web.message.switch.to.contract in the module setup with
		// ${contractTitle} replaced; without that key a built-in Russian text is used.
		ActionMessage message = new ActionMessage( "", "", "?", moduleSetup.get( "web.message.switch.to.contract", "Переключение на договор ${contractTitle}" ).replace( "${contractTitle}", contractTitle ) );
		// Closing the popup reloads the page so it shows the newly current contract.
		message.setOnClose( "reload" );

		setResultParam( "message", message );

		requestDispatcher( "include", "popup_message" );
	}
}
