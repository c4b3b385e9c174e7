/*
 * Declares a SOAP web service for reading a directory version and for two address deletions.
 * @XmlSeeAlso registers IdTitle with JAXB so that type can be bound in this service's messages.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

@WebService
@XmlSeeAlso( IdTitle.class )
public interface DirectoryService
{
    /**
     * The item class and module id together select the version counter;
     * ServerDirectoryFactory.getVersion takes the same pair.
     */
    public long getVersion( @WebParam(name = "directoryItemClass") Class<? extends Id> directoryItemClass, @WebParam(name = "moduleId") int moduleId )
        throws BGException, BGMessageException;

    public void addressHouseDelete( @WebParam(name = "id") int id )
        throws BGException, BGMessageException;

    public void addressDirectoryDelete( @WebParam(name = "id") int id, @WebParam(name = "mode") int mode, @WebParam(name = "flag") String flag )
        throws BGException, BGMessageException;
}
