/*
 * Remote contract for label trees attached to tariffs. Clients can read or replace a module's
 * whole item list, update or remove a single item, and look up which labels a tariff carries or
 * which tariff plans a label covers.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;

@WebService
public interface TariffLabelService
{
	@WebMethod
	List<TariffLabelItem> getTariffLabelTreeItemList( int moduleId )
		throws BGException;

	@WebMethod
	void setTariffLabelTreeItemList( final int moduleId, final List<TariffLabelItem> itemList )
		throws BGException;
	
	@WebMethod
	int updateTariffLabelTreeItem( final TariffLabelItem item )
			throws BGException;
	
	@WebMethod
	Set<Integer> getTariffLabelIds( int tariffId )
			throws BGException;
	
	@WebMethod
	void removeTariffLabelTreeItem( final int id )
			throws BGException;

	/**
	 * Only this parameter is named, so its XML element is labelId. Parameters of the other methods
	 * travel under the default names arg0 and arg1.
	 */
	@WebMethod
	List<TariffPlan> getTariffListByLabelId ( @WebParam( name = "labelId") final int labelId )
			throws Exception;
}
