/*
 * JAX-WS contract for script libraries and their backups: listing, reading, updating and deleting
 * libraries, reading a library's revision, and creating, listing, reading and deleting backups.
 */
package ru.seltevo.bgbilling.kernel.script.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;

@WebService
public interface ScriptService
{
	@WebMethod
	List<ScriptLibrary> list() throws BGException;

	@WebMethod
	List<ScriptLibrary> pureList() throws BGException;

	@WebMethod
	ScriptLibrary getLibrary(int id) throws BGException;

	@WebMethod
	Revision getRevision(int id) throws BGException;

	@WebMethod
	void deleteLibrary(int id) throws BGException;

	@WebMethod
	int test(@WebParam(name="value") int value);

	/**
	 * Saving returns a Revision, so the caller gets revision data back from the same call.
	 */
	@WebMethod
	Revision update(ScriptLibrary library) throws BGException;

	@WebMethod
	void backup(ScriptBackup scriptBackup) throws BGException;

	/**
	 * Filters backups by an id and an int type; ScriptBackup defines GLOBAL, FUNCTION and LIBRARY
	 * type codes.
	 */
	@WebMethod
	List<ScriptBackup> listBackup( int id, int type ) throws BGException;

	@WebMethod
	void deleteBackup( int id ) throws BGException;

	@WebMethod
	ScriptBackup getBackup(int id) throws BGException;
}
