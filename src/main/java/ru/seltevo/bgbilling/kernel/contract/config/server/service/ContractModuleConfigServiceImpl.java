/*
 * Web service endpoint that reads per-contract module configuration through a DAO bound to a
 * connection and a module id. One call lists the configuration keys. The other fills a paged,
 * sorted search result filtered by contract title and keys.
 */
package ru.seltevo.bgbilling.kernel.contract.config.server.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.config.common.bean.ContractModuleConfig;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.ContractModuleConfigService;
import ru.seltevo.bgbilling.kernel.contract.config.server.bean.ContractModuleConfigDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.config.common.service.ContractModuleConfigService" )
public class ContractModuleConfigServiceImpl
    extends AbstractService
    implements ContractModuleConfigService
{
    @Override
    public List<String> getKeyList( int moduleId )
        throws BGException, BGMessageException
    {
        // Try-with-resources closes the DAO once the key list is returned, and also when the
        // lookup throws.
        try (
        	ContractModuleConfigDao configDao = new ContractModuleConfigDao( getConnection(), moduleId );	
	   	    )
        {
        	return configDao.getKeyList();
        }
    }

    @Override
    public SearchResult<ContractModuleConfig> searchContractModuleConfig(int moduleId, String contractTitle, List<String> keys, String[] sort, Page page)
        throws Exception, BGMessageException
    {
    	// The page and sort settings go in with this result object, and the DAO fills the same
    	// object with the rows it finds, so this object is what gets returned.
    	SearchResult<ContractModuleConfig> searchResult = new SearchResult<>( page, sort );	
   		ContractModuleConfigDao configDao = new ContractModuleConfigDao( getConnection(), moduleId );
    	configDao.searchContractModuleConfig( searchResult, contractTitle, keys );
    	configDao.close();
    	
    	return searchResult;
    }
  
}
