package ru.seltevo.bgbilling.kernel.admin.web.common.bean;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.BGHandlerParameter;

/**
 * Contract for a web limit handler; only limitRestore must be implemented, the parameter lists
 * default to empty so a handler with no settings needs no extra code.
 */
public interface BGWebLimitHandler
{
    default List<BGHandlerParameter> getGeneralParameters()
    {
        return Collections.emptyList();
    }

    default List<String> getGroupKeys()
    {
        return Collections.emptyList();
    }

    default List<BGHandlerParameter> getGroupParameters(String groupKey)
    {
        return Collections.emptyList();
    }

    /**
     * Gets the caller's connection and does not own it, so closing or committing it is the
     * caller's concern.
     */
    void limitRestore(Connection con)
        throws BGException;
}
