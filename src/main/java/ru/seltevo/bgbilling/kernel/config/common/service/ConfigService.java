/*
 * Declares the web service for module configurations: listing summaries, reading one record by id
 * or the active one by module, marking one active, deleting and saving. Each operation may throw
 * BGException or BGMessageException, which JAX-WS reports to callers as faults.
 */
package ru.seltevo.bgbilling.kernel.config.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigDataDto;

@WebService
@XmlSeeAlso({ConfigData.class, ConfigDataDto.class})
public interface ConfigService
{
    @WebMethod
    List<ConfigDataDto> moduleConfigList(@WebParam(name = "moduleId") int moduleId)
        throws BGException, BGMessageException;

    @WebMethod
    void moduleConfigActiveSet(@WebParam(name = "moduleId") int moduleId,
                               @WebParam(name = "configId") int configId)
        throws BGException, BGMessageException;

    @WebMethod
    ConfigData moduleConfigActiveGet(@WebParam(name = "moduleId") int moduleId)
        throws BGException, BGMessageException;

    @WebMethod
    ConfigData moduleConfigGet(@WebParam(name = "configId") int configId)
        throws BGException, BGMessageException;

    @WebMethod
    void moduleConfigDelete(@WebParam(name = "moduleId") int moduleId,
                            @WebParam(name = "configId") int configId)
        throws BGException, BGMessageException;

    // Takes the full ConfigData, with the module id passed separately, and returns an int. Its
    // wire form matches ModuleConfigUpdate and ModuleConfigUpdateResponse.
    @WebMethod
    int moduleConfigUpdate(@WebParam(name = "moduleId") int moduleId,
                           @WebParam(name = "configData") ConfigData config)
        throws BGException, BGMessageException;
}
