/*
 * Contract for a contract search module: it is set up with a database connection, then reports its
 * title, flags, parameters and search texts, and runs plain and hint searches.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.IdTitle;

public interface WebContractSearchModule
{
    void init( Connection connection );

    String getTitle();

    boolean useForAccessRestore();

    boolean useForPayment();

    boolean useHintSerach();

    List<WebContractSearchParam> getParameters();

    String getSearchTextPlaceHolder();

    String getSearchTextComment();

    List<IdTitle> doHintSearch( String searchValue ) throws BGException;

    List<WebContractSearchResult> doSearch( String searchValue ) throws BGException;
}
