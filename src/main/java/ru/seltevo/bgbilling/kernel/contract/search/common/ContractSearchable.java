/*
 * Contract for a contract search. check tells whether the typed input suits this search, and
 * search returns the matching rows as JSON objects. The constants name JSON keys and colour values
 * used in those rows and in metadata.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common;

import jakarta.xml.ws.Holder;

import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Page;

public interface ContractSearchable
{
    String COLOR_RED = "red";
    String COLOR_BLUE = "blue";
    String COLOR_GREEN = "green";
    String CONTRACT_ID = "cid";
    String CONTRACT_TITLE = "contractTitle";
    String CONTRACT_COMMENT = "contractComment";
    String CONTRACT_BALANCE = "balance";
    String COMMENT = "comment";
    String COLOR = "color";
    String WIDTH = "width";
    String TITLES = "titles";
    String LIST_LAYOUT = "listLayout";
    String LIST_GRID = "grid";

    boolean check(String searchData);

    /**
     * The page holder is passed in and may be replaced, carrying the paging state alongside the
     * returned rows.
     */
    List<JSONObject> search(String searchData, int typeContract, ContractSearchableFilters filters, Holder<Page> pageHolder)
            throws BGException;

    JSONObject metadata();

    String getTitle();
}
