/*
 * Declares the SOAP web service for mail administration. It lists the components that have mail
 * and the entries of one component, reads and writes a single MailConfig, and reads and updates
 * key-value parameters. Each operation has a request wrapper class and a response wrapper class in
 * the jaxws package.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailComponentDto;
import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailDto;

@WebService
@XmlSeeAlso( { MailDto.class, MailComponentDto.class } )
public interface MailService
{
    @WebMethod
    List<MailComponentDto> mailComponentList() throws BGException, BGMessageException;

    @WebMethod
    List<MailDto> mailList( @WebParam( name = "componentId" ) String componentId ) throws BGException, BGMessageException;

    @WebMethod
    MailConfig mailConfigGet( @WebParam( name = "componentId" ) String componentId, @WebParam( name = "moduleId" ) int moduleId, @WebParam( name = "key" ) String key ) throws BGException, BGMessageException;

    @WebMethod
    void mailConfigUpdate( @WebParam( name = "mailConfig" ) MailConfig mailConfig ) throws BGException, BGMessageException;

    @WebMethod
    List<KeyValue> configList() throws BGException, BGMessageException;

    // This method carries no @WebMethod, but as a method of a @WebService interface it is still
    // exposed as an operation; its wrappers are ConfigParamUpdate and ConfigParamUpdateResponse.
    void configParamUpdate( @WebParam( name = "keyValue" ) KeyValue keyValue ) throws BGException, BGMessageException;
}
