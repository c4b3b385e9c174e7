/*
 * Implements the customer web service by building a new CustomerDao on the service connection for
 * each call and passing the arguments through, adding the inherited userId to the DAO calls that
 * take it. A few methods add their own steps: reading a contract's current customer, choosing a
 * new customer's type from the contract table, searching by INN before name, deleting a customer
 * once its last contract is unlinked, and pulling e-mails and properties out of the customer's
 * JSON. Contract-to-customer links are looked up as of a given time, often LocalDateTime.now().
 */
package ru.seltevo.bgbilling.kernel.customer.server.service;

import jakarta.jws.WebService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerPropertyParam;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.CustomerDao;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerEmployee;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Customers (a person or a company that contracts belong to): the service over {@link CustomerDao}.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService")
public class CustomerServiceImpl
    extends AbstractService
    implements CustomerService
{
    /**
     * A method that calls this once shares one DAO across all its steps; separate calls get
     * separate DAO objects on getConnection().
     */
    private CustomerDao getDao()
    {
        return new CustomerDao( getConnection() );
    }

    @Override
    public List<CustomerEmployee> customerEmployeeList( int customerId )
        throws Exception
    {
        return getDao().customerEmployeeList( customerId );
    }

    @Override
    public String customerEmployeeUpdate( int customerId, CustomerEmployee customerEmployee )
        throws Exception
    {
        return getDao().customerEmployeeUpdate( customerId, customerEmployee, userId );
    }

    @Override
    public String customerEmployeeDelete( int customerId, String customerEmployeeUUID )
        throws Exception
    {
        return getDao().customerEmployeeDelete( customerId, customerEmployeeUUID, userId );
    }

    @Override
    public Customer customerByAccount( long account )
        throws Exception
    {
        return getDao().customerByCustomerAccount( account );
    }

    @Override
    public SearchResult<Customer> searchCustomerList( Customer.CustomerType customerType, List<KeyValue> filters, Page page, String[] sort )
        throws Exception
    {
        // The result carries the page and sort; the DAO fills it in place and the same object is
        // returned.
        SearchResult<Customer> result = new SearchResult<>( page, sort );
        getDao().searchCustomer( result, customerType, filters );
        return result;
    }

    @Override
    public List<CustomerAccount> customerAccounts( int customerId )
        throws Exception
    {
        return getDao().customerAccounts( customerId );
    }

    @Override
    public CustomerAccount customerAccountAdd( int customerId, long account )
        throws Exception
    {
        return getDao().customerAccountAdd( customerId, account, userId );
    }

    @Override
    public void customerAccountSet( int customerId, int contractId, long account )
        throws Exception
    {
        getDao().customerAccountSet( customerId, contractId, account );
    }

    @Override
    public void customerAccountDelete( int customerId, long account )
        throws Exception
    {
        getDao().customerAccountDelete( customerId, account );
    }

    /**
     * The data of the customer that the contract belongs to now, with its id and personType added;
     * an empty object when there is none.
     */
    @Override
    public String customerParameterGet( int contractId )
        throws Exception
    {
        CustomerDao dao = getDao();
        // The link is taken as of now; with no link, or no customer for it, the empty object below
        // is returned.
        Optional<CustomerLink> link = dao.getCustomerLink( contractId, LocalDateTime.now() );
        Customer customer = link.isPresent() ? dao.getCustomer( link.get().getCustomerId() ) : null;
        if( customer == null )
        {
            // Returns "{}".
            return new JSONObject().toString();
        }
        // put replaces any id or personType key already in the customer data.
        JSONObject result = new JSONObject( customer.getData() );
        result.put( "id", customer.getId() );
        result.put( "personType", customer.getCustomerType().getType() );
        return result.toString();
    }

    @Override
    public String customerParameterUpdate( int customerId, String fieldValue, String info )
        throws Exception
    {
        return getDao().updateCustomerFieldValue( customerId, fieldValue, info, userId );
    }

    @Override
    public String customerContactUpdate( int customerId, CustomerContactType contactType, String text )
        throws Exception
    {
        return getDao().updateCustomerContact( customerId, contactType, text, userId );
    }

    @Override
    public String customerBankUpdate( int customerId, String text )
        throws Exception
    {
        return getDao().updateCustomerBank( customerId, text, userId );
    }

    /**
     * A new customer of the contract's person type (a company for fc=1), linked to the contract from
     * now on.
     */
    @Override
    public int customerNewSet( int contractId )
        throws Exception
    {
        // The type stays a person unless the contract row exists and its fc is 1, so fc 0 or a
        // missing contract gives a person and fc 1 gives a company.
        Customer.CustomerType type = Customer.CustomerType.FIZ_CUSTOMER;
        // The statement and result set are closed by try-with-resources, even when the query
        // fails.
        try( PreparedStatement ps = getConnection().prepareStatement( "SELECT fc FROM contract WHERE id=?" ) )
        {
            ps.setInt( 1, contractId );
            try( ResultSet rs = ps.executeQuery() )
            {
                if( rs.next() && rs.getInt( 1 ) == 1 )
                {
                    type = Customer.CustomerType.JUR_CUSTOMER;
                }
            }
        }
        CustomerDao dao = getDao();
        // A new customer id is made for the type, then linked to the contract from now on.
        int customerId = dao.getNewCustomerId( type );
        dao.setCustomerLink( contractId, customerId, LocalDateTime.now() );
        return customerId;
    }

    @Override
    public void customerDelete( int customerId )
        throws Exception
    {
        getDao().deleteCustomer( customerId );
    }

    /**
     * Customers of the type whose INN is the text, else those whose name (a company's name, a
     * person's last name) is the text; a JSON array of rows.
     */
    @Override
    public String customerSearch( Customer.CustomerType customerType, String text )
        throws Exception
    {
        CustomerDao dao = getDao();
        // The INN key is used for either customer type; the name search runs only when the INN
        // search finds nothing.
        JSONArray result = dao.searchByKey( customerType, Customer.CustomerJur.INN.key(), text );
        if( result.isEmpty() )
        {
            // A company is searched by its name; any other type is searched by last name.
            String nameKey = customerType == Customer.CustomerType.JUR_CUSTOMER ? Customer.CustomerJur.NAME.key() : Customer.CustomerFiz.LAST_NAME.key();
            result = dao.searchByKey( customerType, nameKey, text );
        }
        return result.toString();
    }

    @Override
    public void customerLinkSet( int contractId, int customerId )
        throws Exception
    {
        getDao().setCustomerLink( contractId, customerId, LocalDateTime.now() );
    }

    @Override
    public List<CustomerContract> customerContracts( int customerId, LocalDateTime onTime )
        throws Exception
    {
        return getDao().getCustomerContracts( customerId, onTime );
    }

    /**
     * Ends the contract's link to its customer; the customer is deleted when no contract is left
     * linked to it. False when the customer was deleted.
     */
    @Override
    public boolean customerUnlinkContract( int contractId, LocalDateTime unlinkTime )
        throws Exception
    {
        CustomerDao dao = getDao();
        // The link is read at unlinkTime before the unlink is written, so the customer id is known
        // for the check that follows.
        Optional<CustomerLink> link = dao.getCustomerLink( contractId, unlinkTime );
        dao.setCustomerUnlinkContract( contractId, unlinkTime );
        // Remaining contracts are counted as of now, not as of unlinkTime. Unlinking a customer's
        // only contract leaves an empty list, so the customer is deleted and false is returned.
        // With no link found, true is returned and nothing is deleted.
        if( link.isPresent() && dao.getCustomerContracts( link.get().getCustomerId(), LocalDateTime.now() ).isEmpty() )
        {
            dao.deleteCustomer( link.get().getCustomerId() );
            return false;
        }
        return true;
    }

    @Override
    public String customerParameterHistory( int customerId, String fieldKey, int lastRecordCount )
        throws Exception
    {
        return getDao().getCustomerParameterHistory( customerId, fieldKey, lastRecordCount );
    }

    /**
     * The e-mail contacts of the customer, or of the customer that the contract belongs to now when
     * customerId is 0.
     */
    @Override
    public List<String> customerEmails( int customerId, int contractId )
        throws Exception
    {
        CustomerDao dao = getDao();
        // A zero or negative id is replaced by the current link's customer id, or by 0 when the
        // contract has no link.
        if( customerId <= 0 )
        {
            customerId = dao.getCustomerLink( contractId, LocalDateTime.now() ).map( CustomerLink::getCustomerId ).orElse( 0 );
        }
        List<String> result = new ArrayList<>();
        // EMAIL.key is used as a JSON pointer. Anything other than an array gives an empty list;
        // for each element, optString returns "" when there is no value.
        Object emails = dao.getCustomerDataJson( customerId ).optQuery( CustomerContactType.EMAIL.key );
        if( emails instanceof JSONArray )
        {
            ( (JSONArray)emails ).forEach( email -> result.add( ( (JSONObject)email ).optString( "value" ) ) );
        }
        return result;
    }

    /**
     * The properties kept under /customer/properties of the customer.
     */
    @Override
    public List<CustomerPropertyParam> customerPropertyParams( int customerId )
        throws Exception
    {
        List<CustomerPropertyParam> result = new ArrayList<>();
        // Only a JSON object is read. Each key becomes one param whose title is the key itself, in
        // the order keySet gives, which org.json does not sort.
        Object properties = getDao().getCustomerDataJson( customerId ).optQuery( "/customer/properties" );
        if( properties instanceof JSONObject )
        {
            for( String key : ( (JSONObject)properties ).keySet() )
            {
                CustomerPropertyParam param = new CustomerPropertyParam();
                param.setKey( key );
                param.setTitle( key );
                param.setValue( ( (JSONObject)properties ).optString( key ) );
                result.add( param );
            }
        }
        return result;
    }
}
