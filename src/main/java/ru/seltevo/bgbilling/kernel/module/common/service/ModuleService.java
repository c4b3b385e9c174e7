package ru.seltevo.bgbilling.kernel.module.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.soap.MTOM;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;

/**
 * Webmethods to manage billing modules
 */
@MTOM
@WebService()
@XmlSeeAlso({Service.class})
public interface ModuleService
{
    /**
     * Create new module
     * @param module Module code
     * @param title Module name
     * @return Module id
     * @throws BGException
     */
    @WebMethod
    public int moduleAdd( @WebParam( name = "module" ) String module, @WebParam( name = "title" ) String title )
        throws BGException, BGMessageException;

    /**
     * Update module data
     * @param bean
     * @throws BGException
     */
    @WebMethod
    public void moduleUpdate( @WebParam( name = "module" ) BGModule bean )
        throws BGException, BGMessageException;

    /**
     * Delete module data
     * @param id Module id
     * @throws BGException
     */
    @WebMethod
    public void moduleDelete( @WebParam( name = "id" ) int id )
        throws BGException, BGMessageException;

    /**
     * Get list of modules.
     * @return module list
     * @throws BGException
     */
    @WebMethod
    public List<BGModule> moduleList()
        throws BGException, BGMessageException;

    /**
     * Get list of modules of a specified name.
     * @param name
     * @return list of modules
     * @throws BGException
     */
    @WebMethod
    public List<BGModule> moduleByNameList( @WebParam(name = "name") String name)
        throws BGException, BGMessageException;

    /**
     * Get list of installed modules.
     * @return list of installed modules
     * @throws BGException
     */
    @WebMethod
    public List<BGInstalledModule> installedModuleList()
        throws BGException, BGMessageException;
    
    /**
     * Get list of installed plugins
     * @return list of installed plugins
     * @throws BGException
     */
    @WebMethod
    public List<BGInstalledModule> installedPluginList()
    	throws BGException, BGMessageException;

    /**
     * Get set of module ids enabled for contract.
     * @param contractId
     * @return set of module ids
     * @throws BGException
     */
    @WebMethod
    public Set<Integer> contractModuleIds( @WebParam( name = "contractId") int contractId)
            throws BGException, BGMessageException;

    /**
     * Get list of modules enabled for contract.
     * @param contractId
     * @return list of modules
     * @throws BGException
     */
    @WebMethod
    public List<BGModule> contractModules( @WebParam( name = "contractId") int contractId)
            throws BGException, BGMessageException;

    /**
     * Get list of installed client modules.
     * @return list of installed client modules
     * @throws BGException 
     */
    @WebMethod
	public List<BGInstalledModule> installedClientModuleList()
        throws BGException, BGMessageException;

    /**
     * Get packet of an installed client module.
     * @param module 
     * @param data holder receiving the packet data
     * @throws BGException 
     */
    @WebMethod
    void installedClientModulePacketGet( String module,
			@WebParam(name = "data", mode = WebParam.Mode.OUT) @XmlMimeType("application/octet-stream") Holder<DataHandler> data )
        throws BGException, BGMessageException;
    
    /**
     * Install a component
     * @param name
     * @throws BGException 
     */
    @WebMethod
    public void componentInstall( @WebParam( name = "name" ) String name )
        throws BGException, BGMessageException;

    /**
     * Uninstall a component
     * @param name
     * @throws BGException 
     */
    @WebMethod
    public void componentUninstall( @WebParam( name = "name" ) String name )
        throws BGException, BGMessageException;

    /**
     * Get list of available components
     * @return list of available components
     * @throws BGException 
     */
    @WebMethod
    public List<String> componentAvailable(  )
        throws BGException, BGMessageException;

    /**
     * Reinstall a component
     * @param id Id for a component to be reinstalled 
     * @throws BGException
     */
    @WebMethod
    public void componentReinstall( @WebParam( name = "id" ) int id )
        throws BGException, BGMessageException;
    
    /**
     * Get list of module services
     * @param moduleId
     * @return list of services
     * @throws BGException
     */
    @WebMethod
    public List<Service> moduleServiceList( @WebParam( name = "moduleId" ) int moduleId )
        throws BGException, BGMessageException;

    /**
     * Get list of services used by module
     * 
     * @param moduleId
     * @return list of services
     * @throws BGException
     */
    @WebMethod
    public List<Service> moduleUsedServiceList( @WebParam(name = "moduleId") int moduleId)
            throws BGException, BGMessageException;

    /**
     * Get service
     * 
     * @param serviceId
     * @return service
     * @throws BGException
     */
    @WebMethod
    public Service serviceGet( @WebParam( name = "serivceId") int serviceId)
            throws BGException;

    /**
     * Delete module service 
     * 
     * @param id
     * @throws BGException
     */
    @WebMethod
    public void serviceDelete( @WebParam( name = "id" ) int id)
        throws BGException;

    /**
     * Update module service 
     * 
     * @param service
     * @return service id
     * @throws BGException
     */
    @WebMethod
    public int serviceUpdate( @WebParam( name = "service" ) Service service)
        throws BGException;
    
    /**
     * Get list of service
     * 
     * @param moduleId
     * @return list of services
     * @throws BGException
     */
    @WebMethod
    public List<Service> serviceList( @WebParam( name = "moduleId" ) int moduleId)
            throws BGException;
}
