/*
 * Shows the parameter editor for the customer of the current contract. On refresh it reads the
 * customer JSON from the context, builds the legal-entity sub-panel when the type is JUR_CUSTOMER
 * and the individual sub-panel otherwise, adds it only while the panel is empty, and then calls
 * setData on it. Child editors call the update methods. Each one sends the change through
 * CustomerService, replaces the "customer" entry of the context's customer object with the one the
 * server returns, and shows any failure in an error dialog. A CustomerPanelReinitEvent for the
 * same contract clears the panel and rebuilds it on the Swing event thread.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.event.CustomerPanelReinitEvent;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.common.client.AbstractBGUPanel;

/**
 * Панель параметров клиента.
 */
public class CustomerParamPanel
    extends BGUPanel
    implements EventSubscriber<CustomerPanelReinitEvent>
{
    /**
     * Reset on every refresh from the customer's "personType", or set to null when the context
     * holds no customer; updateCustomerContact uses it to choose which sub-panel's contact editors
     * to reload.
     */
    private Customer.CustomerType customerType = Customer.CustomerType.FIZ_CUSTOMER;
    /**
     * Only the sub-panel matching the customer type is created, on a refresh that finds the panel
     * empty, so the other one can stay null.
     */
    private CustomerParamFPanel customerFParamPanel = null;
    private CustomerParamUPanel customerUParamPanel = null;
    private CustomerService customerService = null;
    private ContractParameterService contractParameterService = null;

    public CustomerParamPanel()
    {
    }

    @Override
    protected void jbInit()
        throws Exception
    {       
        setLayout( new GridBagLayout() );
        // Subscribing here lets CustomerPanelReinitEvent reach onEvent for this panel's whole
        // lifetime.
        EventBus.subscribe( CustomerPanelReinitEvent.class, this );
    }

    @Override
    public void onEvent( CustomerPanelReinitEvent event )
    {
        // Events for other contracts are ignored, and reinit is queued with invokeLater so
        // removing and adding components happens on the Swing event thread.
        if( event.getContractId() == getContext().getContractId() )
            SwingUtilities.invokeLater( this::reinit );
    }

    private void reinit()
    {
        // Emptying the panel makes getComponentCount() zero, which is the condition the refresh
        // action needs to build a new sub-panel for a possibly changed customer type; revalidate
        // and repaint then lay out the new child.
        removeAll();

        refresh();

        revalidate();
        repaint();
    }

    /**
     * The port is looked up from the context on first use and cached in the field after that.
     */
    ContractParameterService getContractParameterService()
    {
        if( contractParameterService == null )
            contractParameterService = getContext().getPort(ContractParameterService.class);

        return contractParameterService;
    }

    CustomerService getCustomerService()
    {
        if( customerService == null )
            customerService = getContext().getPort(CustomerService.class);

        return customerService;
    }

    public void updateCustomerValue( String fieldKey, String text )
    {
        try {
            // The context's customer object is changed in place so that later setData calls read
            // the new values; the tree event is published only if the service call and parsing
            // succeed.
            JSONObject customer = getContext().getCustomer();
            customer.put( "customer", new JSONObject( getCustomerService().customerParameterUpdate(
                getContext().getCustomerId(), fieldKey, text ) ).getJSONObject( "customer" ) );

            EventBus.publish( new UpdateContractTreeEvent( 0, getContext().getContractId() ) );
        } catch( Exception ex ) {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    public void updateCustomerContact( CustomerContactType contactType, JSONArray data )
    {
        try {
            JSONObject customer = getContext().getCustomer();
            customer.put( "customer", new JSONObject( getCustomerService().customerContactUpdate(
                getContext().getCustomerId(), contactType, data.toString() ) ).getJSONObject( "customer" ) );

            // After a contact change, every contact editor of the active sub-panel reloads from
            // the refreshed customer JSON.
            switch( customerType ) {
                case FIZ_CUSTOMER:
                    customerFParamPanel.contacts.forEach( a -> a.setData() );
                    break;
                case JUR_CUSTOMER:
                    customerUParamPanel.contacts.forEach( a -> a.setData() );
                    break;
            }
        } catch( Exception ex ) {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * Unlike the other update methods, this one only replaces the stored customer data; it neither
     * reloads editors nor publishes a tree event.
     */
    public void updateCustomerBank( JSONArray data )
    {
        try {
            JSONObject customer = getContext().getCustomer();
            customer.put( "customer", new JSONObject(
                getCustomerService().customerBankUpdate( getContext().getCustomerId(), data.toString() ) ).getJSONObject( "customer" ) );
        } catch( Exception ex ) {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    private void refresh()
    {
        // Runs the "refresh" action registered in initActions, so all loading goes through the
        // same code.
        performAction( "refresh" );
    }

    @Override
    protected void initActions()
    {
        // Example: for a JUR_CUSTOMER with id 5 on an empty panel, a CustomerParamUPanel is
        // created and added at cell 0,0 with horizontal weight 1.0, filling both directions. An
        // error while building is shown in a dialog, but the setData step below still runs.
        new AbstractBGUPanel.BGActionRefresh( e -> {
            try {
                JSONObject customer = getContext().getCustomer();
                customerType = customer == null ? null : Customer.CustomerType.defineType( customer.optString( "personType" ) );

                int customerId = getContext().getCustomerId();

                if( getComponentCount() == 0 && customerId > 0 ) {
                    if( customerType == Customer.CustomerType.JUR_CUSTOMER )
                        customerUParamPanel = new CustomerParamUPanel( this );
                    else
                        customerFParamPanel = new CustomerParamFPanel( this );

                    add( customerType == Customer.CustomerType.JUR_CUSTOMER ? customerUParamPanel : customerFParamPanel,
                        new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                }
            } catch( Exception ex ) {
                ClientUtils.showErrorMessageDialog( ex );
            }

            // setData runs on every refresh, not only after a sub-panel is built; when the type is
            // JUR_CUSTOMER but no legal-entity sub-panel exists, the individual sub-panel is
            // filled if it exists.
            if( getContext().getCustomerId() > 0 ) {
                if( customerType == Customer.CustomerType.JUR_CUSTOMER && customerUParamPanel != null ) {
                    customerUParamPanel.setData();
                } else if( customerFParamPanel != null ) {
                    customerFParamPanel.setData();
                }
            }
        } );
    }
}
