package ru.seltevo.bgbilling.modules.inet.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;

/**
 * The service of the Internet access module for its services (accounts) of contracts, as far as
 * the kernel's screens call it. The module, and so the implementation, is not part of this
 * program: a call fails until a module serving it is installed.
 */
@WebService
public interface InetServService
{
    /**
     * Returns one service by id; a new service is added through inetServUpdate with an id below 1,
     * not here.
     */
    InetServ inetServGet(@WebParam(name = "id") int id)
        throws BGException;

    /**
     * Adds the service (id below 1) or stores it, with the ids of its options; the login and the
     * password are generated when asked; waits up to saWaitTimeout ms for the service's activation.
     */
    InetServ inetServUpdate(@WebParam(name = "inetServ") InetServ inetServ, @WebParam(name = "optionList") List<Integer> optionList,
                            @WebParam(name = "generateLogin") boolean generateLogin, @WebParam(name = "generatePassword") boolean generatePassword,
                            @WebParam(name = "saWaitTimeout") long saWaitTimeout)
        throws BGException;

    /** A report of the services whose IP resource links do not match; empty when all do. */
    String ipResourceLinkCheck()
        throws BGException;

    /** Sets the IP resource links of the services from their addresses. */
    void ipResourceLinkSet()
        throws BGException;
}
