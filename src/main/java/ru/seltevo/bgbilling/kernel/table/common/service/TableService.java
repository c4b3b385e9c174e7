/*
 * Web service contract through which clients read tables. tableComponentList names the components
 * that have tables, and tableList returns the table descriptions of one component.
 * tableDataSourceGet returns the data of one table, chosen by component, component id and table
 * key, using parameters supplied by the caller.
 */
package ru.seltevo.bgbilling.kernel.table.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableDataSource;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableComponentDto;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;

/**
 * Сервис для доступа к информированиям
 */

@WebService
@XmlSeeAlso({
		// Registers TableDto with the XML binding context of this service.
		TableDto.class,
})
public interface TableService
{
	@WebMethod
	public BGUTableDataSource tableDataSourceGet(
			@WebParam(name = "component") String component,
			@WebParam(name = "componentId") int componentId,
			@WebParam(name = "tableKey") String tableKey,
			@WebParam(name = "tableParams") BGUTableParams param)
					throws Exception, BGMessageException;

	// Here the component id is text, while tableDataSourceGet takes its componentId as an int.
	@WebMethod
	public List<TableDto> tableList(@WebParam(name = "componentId") String componentId)
					throws Exception, BGMessageException;

	@WebMethod
	public List<TableComponentDto> tableComponentList()
					throws Exception, BGMessageException;

}
