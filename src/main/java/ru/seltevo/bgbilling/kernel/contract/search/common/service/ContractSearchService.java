/*
 * Web service interface for contract searches. It covers listing search implementations, fetching
 * the ones valid for a given input, checking an input against one implementation, and running a
 * search. It also reads column titles and edits, deletes or reloads the stored implementations.
 * The client popup calls getValidadedSearches with the typed text. Every method can fail with
 * BGException or BGMessageException.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import jakarta.xml.ws.Holder;

import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.xml.XmlAdapters;

@WebService
public interface ContractSearchService
{
    @WebMethod
    List<SearchImplementation> getSearches()
            throws BGException, BGMessageException;

    @WebMethod
    List<SearchImplementation> getSelectedSearches()
            throws BGException, BGMessageException;

    /**
     * Called by the popup with the raw text from the search field; the popup shows its result in
     * the order returned.
     */
    @WebMethod
    List<SearchImplementation> getValidadedSearches(
            @WebParam(name = "searchData") String searchData
    )
            throws BGException, BGMessageException;

    @WebMethod
    boolean check(
            @WebParam(name = "searchImplementation") SearchImplementation implementationClazz,
            @WebParam(name = "searchData") String searchData
    ) throws BGException, BGMessageException;


    /**
     * Each row and the titles result are JSONObject values, converted for transport by
     * XmlAdapters.JSONAdapter through the adapter annotation.
     */
    @WebMethod
    @XmlJavaTypeAdapter(
            type = JSONObject.class,
            value = XmlAdapters.JSONAdapter.class
    )
    List<JSONObject> search(
            @WebParam(name = "searchImplementation") SearchImplementation searchImplementation,
            @WebParam(name = "searchData") String searchData,
            @WebParam(name = "typeContract") int contractType,
            @WebParam(name = "showSubContracts") boolean showSubContracts,
            @WebParam(name = "showClosed") boolean showClosed,
            @WebParam(name = "showHidden") boolean showHidden,
            @WebParam(name = "pageHolder", mode = WebParam.Mode.INOUT) Holder<Page> page
    ) throws BGException, BGMessageException;

    @WebMethod
    @XmlJavaTypeAdapter(
            type = JSONObject.class,
            value = XmlAdapters.JSONAdapter.class
    )
    JSONObject getTitles(
            @WebParam(name = "searchImplementation") SearchImplementation implementationClazz
    ) throws BGException, BGMessageException;

    @WebMethod
    SearchImplementation getSearchById(
            @WebParam(name = "id") int id
    ) throws BGException, BGMessageException;

    @WebMethod
    void updateSearch(
            @WebParam(name = "searchImplementation") SearchImplementation searchImplementation
    ) throws BGException, BGMessageException;

    /**
     * Takes a whole list of implementations in one call, as opposed to updateSearch, which takes a
     * single one.
     */
    @WebMethod
    void updateSearchList(
            @WebParam(name = "searchImplementationList") List<SearchImplementation> searchImplementationList
    ) throws BGException, BGMessageException;

    @WebMethod
    void deleteSearch(
            @WebParam(name = "searchImplementation") SearchImplementation searchImplementation
    ) throws BGException, BGMessageException;

    @WebMethod
    void reloadCache() throws BGException, BGMessageException;

}
