/*
 * Remote contract for reading, listing, updating and deleting tariff plans, tariff groups and
 * tariff variables, plus a paged plan search. No method carries @WebMethod, but in a JAX-WS
 * service interface every method is exposed. Each parameter's @WebParam name becomes its XML
 * element name.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso(IdTitle.class)
public interface TariffService
{
	/**
	 * Parameters go on the wire in the order labelIds, moduleIds, showUsed, page, as fixed by the
	 * SearchTariffPlans wrapper's propOrder. Unlike most methods here, it declares plain
	 * Exception.
	 */
	SearchResult<TariffPlan> searchTariffPlans(
			@WebParam(name = "labelIds") List<Integer> labelIds,
			@WebParam(name = "moduleIds") List<Integer> moduleIds,
			@WebParam(name = "showUsed") int showUsed,
			@WebParam(name = "page") Page page)
					throws Exception;
	
	TariffPlan tariffPlanGet( @WebParam(name = "id" ) final int id )
		throws BGException, BGMessageException;
	
	void tariffPlanDelete( @WebParam(name = "id") final int id )
			throws BGException, BGMessageException;
	
	int tariffPlanUpdate( @WebParam(name = "tariffPlan") final TariffPlan tariffPlan )
			throws BGException, BGMessageException;
	
	/**
	 * personType is a boxed Integer, so a caller may send no value for it.
	 */
	List<TariffPlan> tariffPlanList( @WebParam(name = "contractLabelIds" ) final List<Integer> contractLabelIds, @WebParam(name = "personType") final Integer personType, @WebParam(name = "title") final String title)
			throws BGException, BGMessageException;
	
	List<IdTitle> tariffPlanTitles()
		throws BGException, BGMessageException;

	TariffGroup tariffGroupGet( @WebParam(name = "id") final int id )
			throws BGException, BGMessageException;
	
	void tariffGroupDelete( @WebParam(name = "id") final int id )
			throws BGException, BGMessageException;
	
	int tariffGroupUpdate( @WebParam(name = "tariffGroup") final TariffGroup group )
			throws BGException, BGMessageException;
	
	List<TariffGroup> tariffGroupList()
			throws BGException, BGMessageException;
	
	List<TariffVar> tariffVars(
			@WebParam(name = "tariffVarType") TariffVarType type,
			@WebParam(name = "tariffPlanIds") List<Integer> tariffPlanIds)
		throws BGException, BGMessageException;
	
	TariffVar tariffVarGet( @WebParam(name = "tariffVarId") final int tariffVarId )
		throws BGException, BGMessageException;
	
	int tariffVarUpdate( @WebParam(name = "tariffVar") final TariffVar tariffVar )
		throws BGException, BGMessageException;
	
	int tariffVarDelete( @WebParam(name = "tariffVarId") final int tariffVarId )
		throws BGException, BGMessageException;
	
	/**
	 * varTypeCode is a plain string, unlike the TariffVarType that tariffVars takes.
	 */
	List<IdTitle> tariffVarListItems( 
			@WebParam(name = "moduleId") int moduleId, 
			@WebParam(name = "varTypeCode") String varTypeCode)
		throws BGException, BGMessageException;

}
