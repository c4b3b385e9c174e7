/*
 * Implements the search web service endpoint that the annotation binds to the SearchService
 * interface; searchModules builds its answer from entityKey alone and wraps it in a SearchResult.
 */
package ru.seltevo.bgbilling.kernel.search.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.search.common.bean.SearchModule;
import ru.seltevo.bgbilling.kernel.search.common.service.SearchService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.search.common.service.SearchService")
public class SearchServiceImpl
    extends AbstractService
    implements SearchService
{
    @Override
    public SearchResult<SearchModule> searchModules(String entityKey, Page page) throws BGException, BGMessageException
    {
        // The page argument is never read, so each call yields exactly one module with id 1; for
        // example entityKey "user" gives the title "Тест user" and the class text "Класс user".
        SearchModule searchModule = new SearchModule();
        searchModule.setId(1);
        searchModule.setTitle("Тест " + entityKey);
        searchModule.setClassImpl("Класс " + entityKey);

        SearchResult<SearchModule> searchResult = new SearchResult<>();
        // The module is appended to the list a new SearchResult already holds, so getList() must
        // return a non-null, mutable list.
        searchResult.getList().add(searchModule);

        return searchResult;
    }

    @Override
    public void searchModuleUpdate(SearchModule searchModule) throws BGException, BGMessageException
    {

    }

    @Override
    public void searchModuleDelete(int searchModuleId) throws BGException, BGMessageException
    {

    }
}
