/*
 * JAX-WS contract for managing Domain items. It covers single-item update, fetch by id, listing,
 * deletion, fetching the whole set as one tree-shaped Domain, and moving several items under a new
 * parent. Every operation declares the same four BG exception types. Each @WebParam name fixes the
 * element name a caller must use in the message.
 */
package ru.seltevo.oss.kernel.directories.domain.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

@WebService
public interface DomainService {
	/**
	 * Returns an int whose meaning is fixed by the implementation; the contract only guarantees an
	 * int result.
	 */
	int domainUpdate(@WebParam(name = "domain") Domain domain) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;
	Domain domainGet(@WebParam(name = "id") int id) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;
	List<Domain> domainList() throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;
	void domainDelete(@WebParam(name = "id") int id) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;
	/**
	 * Unlike domainList, the result is a single Domain object rather than a list.
	 */
	Domain domainTree() throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;
	/**
	 * ids is a Set, so an id repeated by the caller collapses to one entry before it reaches the
	 * service.
	 */
	void domainMove(@WebParam(name = "newParentId") int newParentId, @WebParam(name = "ids") Set<Integer> ids) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;
}
