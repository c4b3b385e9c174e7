/*
 * Exposes contract search as a web service. Implementation records stored through
 * ContractSearchableDao name the class to use, and ContractSearchableClassesCache turns a record's
 * class path into a ContractSearchable that performs the check, the search and the column
 * metadata. A lookup that finds no class falls back to false, an empty list or an empty JSON
 * object instead of an error. The DAO is built once after construction and shared by all calls.
 */
package ru.seltevo.bgbilling.kernel.contract.search.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractSearchable;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractSearchableFilters;
import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;
import ru.seltevo.bgbilling.kernel.contract.search.common.service.ContractSearchService;
import ru.seltevo.bgbilling.kernel.contract.search.server.ContractSearchableClassesCache;
import ru.seltevo.bgbilling.kernel.contract.search.server.ContractSearchableDao;
import ru.seltevo.common.model.Page;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.search.common.service.ContractSearchService")
public class ContractSearchServiceImpl extends AbstractService implements ContractSearchService {
  /**
   * Created in init and reused by every stored-record method, so those methods need init to have
   * run first.
   */
  private ContractSearchableDao contractSearchableDao;

  @PostConstruct
  public void init() {
    // Runs once after the service is constructed; the DAO keeps the connection obtained here for
    // all later calls.
    contractSearchableDao = new ContractSearchableDao(getConnection());
  }

  /**
   * Все классы реализации поиска загруженные в кэш (реализации с кэша)
   *
   * @return список реализаций с моделей для вывода
   */
  @Override
  public List<SearchImplementation> getSearches() throws BGException {

    // перезагрузить кэш со всеми классами поиска (обработки)
    reloadCache();

    // взять обработки из кэша в виде реализаций для вывода
    List<SearchImplementation> result = ContractSearchableClassesCache.getInstance().getImplementationsWrapper();
    // An empty cache is only logged; callers still get the empty list.
    if (result.size() == 0) {
      getLogger().error("В кэше реализаций поиска договоров не найдено ни одной реализации");
    }

    return result;
  }

  /**
   * Все выбранные и добавленные для поиска пользователем реализации поиска
   *
   * @return список реализаций
   */
  @Override
  public List<SearchImplementation> getSelectedSearches() throws BGException {
    return contractSearchableDao.getList();
  }

  /**
   * Обработки которые валидны на строку поиска и были выбраны самим пользователем
   */
  @Override
  public List<SearchImplementation> getValidadedSearches(String searchData) throws BGException {
    List<SearchImplementation> result = new ArrayList<>();
    // Only stored implementations are considered, and each one is tested with its cached class's
    // own check on the search text.
    for (SearchImplementation implementation : contractSearchableDao.getList()) {
      if (check(implementation, searchData)) {
        result.add(implementation);
      }
    }
    return result;
  }

  @Override
  public boolean check(SearchImplementation searchImplementation, String searchData) throws BGException {
    ContractSearchable implClass = ContractSearchableClassesCache.getInstance().getClass(searchImplementation.getPathToImplClass());
    // A class path the cache cannot resolve counts as not valid, so that implementation is left
    // out of getValidadedSearches.
    return implClass != null && implClass.check(searchData);
  }

  /**
   * Производит подготовку данных для поиска по методу обработки(реализации)
   */
  @Override
  public List<JSONObject> search(SearchImplementation searchImplementation, String searchData, int typeContract, boolean showSubContracts, boolean showClosed, boolean showHidden,  Holder<Page> pageHolder) throws BGException {
    ContractSearchable implClass = ContractSearchableClassesCache.getInstance().getClass(searchImplementation.getPathToImplClass());
    // The moduleId comes from the stored record, and the four flags are passed to the filters in
    // the order type, sub-contracts, closed, hidden; an unresolved class gives an empty list.
    return implClass != null
        ? implClass.search(searchData, searchImplementation.getModuleId(), new ContractSearchableFilters(typeContract, showSubContracts, showClosed, showHidden), pageHolder)
        : Collections.emptyList();
  }

  /**
   * Выбирает данные из метода обработки(реализации) метаданные для отрисовки таблицы
   */
  @Override
  public JSONObject getTitles(SearchImplementation searchImplementation) throws BGException {
    ContractSearchable implClass = ContractSearchableClassesCache.getInstance().getClass(searchImplementation.getPathToImplClass());
    // An unresolved class yields an empty JSON object, so the caller gets no titles rather than an
    // exception.
    return implClass != null ? implClass.metadata() : new JSONObject();
  }

  @Override
  public SearchImplementation getSearchById(int id) throws BGException {
    return contractSearchableDao.get(id);
  }

  @Override
  public void updateSearch(SearchImplementation searchImplementation) throws BGException {
    contractSearchableDao.update(searchImplementation);
  }

  @Override
  public void updateSearchList(List<SearchImplementation> searchImplementationList) {
    // Each record is updated on its own: a BGException is logged and the loop continues with the
    // rest, so one bad record neither stops the others nor reaches the caller.
    searchImplementationList.forEach(search -> {            //выбранные методы обработки
      try {
        contractSearchableDao.update(search);
      } catch (BGException e) {
        getLogger().error(e);
      }
    });
  }

  @Override
  public void deleteSearch(SearchImplementation searchImplementation) throws BGException {
    // Deletion uses only the record's id; the argument's other fields are ignored.
    contractSearchableDao.delete(searchImplementation.getId());
  }

  @Override
  public void reloadCache() throws BGException {
    // Rebuilds the shared singleton cache, which affects every later check, search and getTitles
    // call.
    ContractSearchableClassesCache.getInstance().reloadSearchClasses();
  }
}
