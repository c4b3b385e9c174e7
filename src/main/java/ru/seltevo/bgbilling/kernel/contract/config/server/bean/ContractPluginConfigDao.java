/*
 * Binds the shared contract config access to the plugin table, keyed by plugin id.
 */
package ru.seltevo.bgbilling.kernel.contract.config.server.bean;

import java.sql.Connection;

public class ContractPluginConfigDao extends AbstractContractConfig {

	public ContractPluginConfigDao(Connection con, int pluginId) {
		super(TABLE_CONTRACT_PLUGIN_CONFIG, con, pluginId);
	}
	
}
