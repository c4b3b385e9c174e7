package ru.seltevo.bgbilling.kernel.admin.certificate.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.AliasEntry;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.CertificateHolder;

/**
 * Published as a JAX-WS endpoint; every method is exposed as a web operation, and each has a
 * request and response wrapper class in the jaxws package whose element names must stay in step
 * with the parameter names here.
 */
@WebService
@XmlSeeAlso( {
    // Listed so that JAXB binds AliasEntry into the service context, since it is reached only
    // through a generic List return type.
    AliasEntry.class
})
public interface CertificateService {

    /**
     * Возвращает хранилище сертификатов.
     */
    @WebMethod
    public List<AliasEntry> aliasEntryList()
        throws BGException, BGMessageException;

    /**
     * Возвращает двоичные данные сертификата.
     *
     * @param alias псевзоним сертификата.
     * @param chainIndex номер цепочки сертификата.
     */
    public CertificateHolder certificateGet(
        @WebParam(name = "alias") String alias, @WebParam(name = "chainIndex") int chainIndex
    )
        throws BGException, BGMessageException;

    /**
     * Устанавливает сертификат.
     *
     * @param alias псевдоним.
     * @param certificateType тип сертификата.
     * @param keyBytes данные ключа.
     * @param cerBytes данные сертификата.
     */
    public void certificateSet(
        @WebParam(name = "alias") String alias, @WebParam(name = "certificateType") String certificateType,
        @WebParam(name = "keyBytes") String keyBytes, @WebParam(name = "cerBytes") String cerBytes
    )
        throws BGException, BGMessageException;

    /**
     * Возвращает ключ.
     *
     * @param alias псевзоним сертификата.
     */
    public String keyGet( @WebParam( name = "alias" ) String alias )
    throws BGException, BGMessageException;

    /**
     * Удаляет сертификат.
     *
     * @param alias псевзоним сертификата.
     */
    public void aliasEntryDelete( @WebParam( name = "alias" ) String alias )
        throws BGException, BGMessageException;

    // Returns the CA certificates as key/value pairs; the wrapper carries the list under the
    // element name "return".
    public List<KeyValue> caCertList()
        throws BGException, BGMessageException;

    // Without WebParam annotations these parameters take default names, so a wrapper for this call
    // must use the names the runtime derives.
    public void certificateSetP12(String p12Bytes, String password) throws BGException, BGMessageException;

    // Both keystore calls return a plain boolean, which the response wrappers carry as a primitive
    // that defaults to false.
    public boolean checkKeystore() throws BGException, BGMessageException;
    public boolean createKeystore()
        throws BGException, BGMessageException;
}
