/*
 * Declares a web service with three calls over per-module dialog configuration: list entries as
 * key and value pairs, fetch one entry by key, and store a new value under a key. KeyValue is
 * registered with @XmlSeeAlso so the list elements can be bound.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;

@WebService
@XmlSeeAlso({KeyValue.class})
public interface DialogConfigService {
    @WebMethod
    List<KeyValue> dialogConfigList(
            @WebParam(name = "moduleId") int moduleId
    ) throws BGException, BGMessageException;

    // The boolean has no @WebParam, so it travels under the default element name arg2, which
    // DialogConfigGet declares.
    @WebMethod
    String dialogConfigGet(
            @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "key") String key,
            boolean flag
    ) throws BGException, BGMessageException;

    // The value parameter is sent as the element named config.
    @WebMethod
    void dialogConfigUpdate(
            @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "key") String key,
            @WebParam(name = "config") String value
    ) throws BGException, BGMessageException;
}
