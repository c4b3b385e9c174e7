package ru.seltevo.bgbilling.kernel.admin.web.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;
import ru.seltevo.common.model.BGHandlerParameter;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * XmlSeeAlso registers KeyValue and BGHandlerParameter with JAXB so lists of them bind on the
 * wire; dropping either breaks marshalling of the calls that return them.
 */
@WebService
@XmlSeeAlso( {
    KeyValue.class,
    BGHandlerParameter.class } )
public interface BGWebService
{
    // When loadCount is false the counts are not loaded and each item keeps count 0.
    @WebMethod
    public List<WebMenuItem> webMenuList( @WebParam( name = "loadCount" ) boolean loadCount )
        throws BGException,
            BGMessageException;
    
    @WebMethod
    public List<WebMenuItem> webMenuContractList( @WebParam( name = "contractId" ) int contractId )
        throws BGException,
            BGMessageException;
    
    @WebMethod
    public void setWebMenuIdForContract( @WebParam( name = "webMenuItemId" ) int webMenuItemId,
                                         @WebParam( name = "contractId" ) int contractId )
        throws BGException,
            BGMessageException;
    
    // Bulk form of setWebMenuIdForContract; the boolean result travels in
    // SetWebMenuIdForContractsResponse as the return element.
    @WebMethod
    public boolean setWebMenuIdForContracts( @WebParam( name = "webMenuItemId" ) int webMenuItemId,
                                             @WebParam( name = "contractIds" ) java.util.List<Integer> contractIds )
        throws BGException,
            BGMessageException;

    @WebMethod
    public WebMenuItem webMenuInfoUpdate( @WebParam( name = "webMenuItem" ) WebMenuItem webMenuItem )
        throws BGException,
            BGMessageException;

    // The menu data is passed as a raw string, separate from the title and flags handled by
    // webMenuInfoUpdate.
    @WebMethod
    public void webMenuDataUpdate( @WebParam( name = "webMenuItemId" ) int webMenuItemId,
                                   @WebParam( name = "webMenuItemData" ) java.lang.String webMenuItemData )
        throws BGException,
            BGMessageException;

    @WebMethod
    public WebMenuItem webMenuInfoGet( @WebParam( name = "webMenuItemId" ) int webMenuItemId )
        throws BGException,
            BGMessageException;

    @WebMethod
    public String webMenuDataGet( @WebParam( name = "webMenuItemId" ) int webMenuItemId )
        throws BGException,
            BGMessageException;

    @WebMethod
    public void webMenuDataDelete( @WebParam( name = "webMenuItemId" ) int webMenuItemId )
        throws BGException,
            BGMessageException;

    @WebMethod
    public WebMenuModuleItem[] webMenuKernelItems()
        throws BGException,
            BGMessageException;
    
    @WebMethod
    public WebMenuModuleItem[] webMenuModuleItems()
        throws BGException,
            BGMessageException;
    
    @WebMethod
    public WebMenuModuleItem[] webMenuPluginItems()
        throws BGException,
            BGMessageException;
    
    // JSONObject is not a JAXB type, so the adapter converts it for the wire; the response wrapper
    // carries the same adapter and the two must stay matched.
    @WebMethod
    @XmlJavaTypeAdapter( type = JSONObject.class, value = XmlAdapters.JSONAdapter.class )
    public JSONObject webActionOperations()
        throws BGException,
            BGMessageException;
    
    @WebMethod
    public List<KeyValue> getIconDirs()
        throws BGException,
            BGMessageException;
    
    @WebMethod
    public List<KeyValue> getIconFiles( @WebParam( name = "dirName" ) String dirName )
        throws BGException,
            BGMessageException;
    
    // Same adapter rule as webActionOperations, for a JSONArray result.
    @WebMethod
    @XmlJavaTypeAdapter( type = JSONArray.class, value = XmlAdapters.JSONArrayAdapter.class )
    public JSONArray getComponentList()
        throws BGException,
            BGMessageException;
    
    @WebMethod
    @XmlJavaTypeAdapter( type = JSONArray.class, value = XmlAdapters.JSONArrayAdapter.class )
    public JSONArray getContractSearchModuleList()
        throws BGException,
            BGMessageException;
    
    // The adapter sits on the parameter itself because params is a JSONArray;
    // UpdateContractSearchModuleParams uses the same adapter on its field.
    @WebMethod
    public void updateContractSearchModuleParams( @WebParam( name = "className" ) String className,
                                                  @WebParam( name = "params" ) @XmlJavaTypeAdapter( type = JSONArray.class,
                                                                                                    value = XmlAdapters.JSONArrayAdapter.class ) JSONArray params)
        throws BGException,
            BGMessageException;
    
    @WebMethod
    public List<KeyValue> webLimitHandlers() throws BGException, BGMessageException;

    @WebMethod
    public List<BGHandlerParameter> webLimitHandlerGeneralParameters(
        @WebParam(name = "className") String handlerClass) throws BGException, BGMessageException;

    // Unlike the other methods this one has no WebMethod annotation.
    List<BGHandlerParameter> webLimitHandlerGroupParameters(
        @WebParam(name = "className") String handlerClass,
        @WebParam(name = "groupKey") String groupKey) throws BGException, BGMessageException;
}
