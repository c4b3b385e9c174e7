/*
 * Extension point mapping a contract, item type and item name to a string.
 */
package ru.seltevo.bgbilling.kernel.plugin.server.inpoint;

import java.sql.Connection;

import org.apache.logging.log4j.Logger;

public interface GetIndexPoint
{
    String getIndex( Connection con, Logger log, int contractId, int itemTypeId, String itemName );
}
