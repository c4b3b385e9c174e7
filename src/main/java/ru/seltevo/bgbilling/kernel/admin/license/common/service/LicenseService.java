/*
 * Declares the SOAP service contract for license administration. It covers initialization, listing
 * stored licenses, fetching or loading one LicenseData by id, activating and deleting by id,
 * listing current license items, and an about text. @XmlSeeAlso adds LicenseData and
 * LicenseDataDTO to the binding context so both bean types can appear in messages. Every operation
 * declares the same two checked exceptions.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseData;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseDataDTO;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseItemData;

@WebService
@XmlSeeAlso( { LicenseData.class, LicenseDataDTO.class } )
public interface LicenseService
{
    @WebMethod
    void init()
        throws BGException, BGMessageException;
    
    // The list yields DTOs without payload text; in this contract a full LicenseData comes only
    // from licenseDataGet or licenseDataLoad.
    @WebMethod
    List<LicenseDataDTO> licenseDataList()
        throws BGException, BGMessageException;
    
    @WebMethod
    LicenseData licenseDataGet( @WebParam( name = "licenseId" ) int licenseId )
        throws BGException, BGMessageException;

    @WebMethod
    LicenseData licenseDataLoad( @WebParam( name = "licenseId" ) int licenseId )
        throws BGException, BGMessageException;
    
    @WebMethod
    void licenseDataActivate( @WebParam( name = "licenseId" ) int licenseId )
        throws BGException, BGMessageException;

    @WebMethod
    void licenseDataDelete( @WebParam( name = "licenseId" ) int licenseId )
        throws BGException, BGMessageException;
    
    @WebMethod
    List<LicenseItemData> currentLicenseList()
        throws BGException, BGMessageException;

    @WebMethod
    String aboutGet()
        throws BGException, BGMessageException;

}
