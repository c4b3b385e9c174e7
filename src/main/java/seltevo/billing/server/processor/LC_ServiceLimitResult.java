/*
 * Holds a flag saying whether any conditions applied, and an untyped list of limit results.
 */
package seltevo.billing.server.processor;

import java.util.List;

public class LC_ServiceLimitResult {
    public boolean hasConditions = false;
    public List<?> limitResult;
}
