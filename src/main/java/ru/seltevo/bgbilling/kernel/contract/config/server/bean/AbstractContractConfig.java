/*
 * Reads and writes per-contract key/value settings in one of two tables, scoped to a single module
 * or plugin id fixed at construction. The table name decides whether queries use the module_id or
 * the plugin_id column. get, update, delete and getKeyList each prepare their statement on first
 * use and keep it on the instance as shared state, rebinding parameters on every call. The
 * connection is supplied by the caller. A non-positive contract id or a null key makes reads
 * return the default and makes writes do nothing.
 */
package ru.seltevo.bgbilling.kernel.contract.config.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.config.common.bean.ContractModuleConfig;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstarctDaoConstant;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public abstract class AbstractContractConfig extends AbstarctDaoConstant implements AutoCloseable {
	/**
	 * Table names are compared with equals throughout to choose the id column, and any table other
	 * than the module one falls to plugin_id.
	 */
	protected static final String TABLE_CONTRACT_MODULE_CONFIG = "contract_module_config";
	protected static final String TABLE_CONTRACT_PLUGIN_CONFIG = "contract_plugin_config";

	private String table = null;
	private Connection con = null;
	/**
	 * Module or plugin id that every query here is bound to, except deleteForContract, which
	 * ignores it.
	 */
	private int configId = 0;
	
	/**
	 * Lazily prepared statements, created on the first call of their method and reused with fresh
	 * parameters afterwards until close releases them.
	 */
	private PreparedStatement psSelect = null;
	private PreparedStatement psKeySelect = null;
	private PreparedStatement psUpdate = null;
	private PreparedStatement psDelete = null;
	
	protected AbstractContractConfig(String table, Connection con, int configId) {
		this.table = table;
		this.con = con;
		this.configId = configId;
		
		// fields is inherited and is handed to getSQLOrder in searchContractModuleConfig, mapping
		// the sort names key and value to their columns.
		fields = new HashMap<>();
		fields.put("key", "key" );
		fields.put("value", "value" );
	}

	public String get(int contractId, String key) throws BGException {
		return get(contractId, key, null);
	}

    public String get(int contractId, String key, String defaultValue) throws BGException {
    	return get(contractId, configId, key, defaultValue);
    }
	
    /**
     * Returns defaultValue without touching the database when contractId is zero or negative or
     * key is null, and also when no row matches. If several rows match, the loop keeps the last
     * one. A row whose value is SQL NULL yields null rather than the default. Example: get(7,
     * "tariff", "x") with no stored row returns "x".
     */
    private String get(int contractId, int configId, String key, String defaultValue) throws BGException {
		String value = defaultValue;
		if( contractId > 0 && key != null ) {
			try {
				// The query text depends only on table, which is set once in the constructor, so
				// preparing it once per instance is enough.
				if( psSelect == null )  {
					String query = "SELECT " + 
			    					"value" +
			    				" FROM " + table + 
			    				" WHERE " +
									"contract_id=? AND " + 
									(table.equals(TABLE_CONTRACT_MODULE_CONFIG)?"module":"plugin")+"_id=?" +
									" AND `key`=?";
			        psSelect = con.prepareStatement(query);
				}
				
				int index = 1;				
				psSelect.setInt(index++, contractId);
				psSelect.setInt(index++, configId);
				psSelect.setString(index++, key);
			    
				ResultSet resultSet = psSelect.executeQuery();
			    while (resultSet.next()) {
			    	value = resultSet.getString(1);
			    }
			    resultSet.close();
			    
			} catch (SQLException ex) {
				throw new BGException(ex);
			}
		}

		return value;
	}
	
	public void update(int contractId, String key, String value) throws BGException {
		update(contractId, configId, key, value);
	}
	
	/**
	 * A null value is ignored rather than stored, so clearing a key needs delete. The insert
	 * doubles as an update: when the new row collides with a unique key of the table, only value
	 * is overwritten.
	 */
	private void update(int contractId, int configId, String key, String value) throws BGException {
		if( contractId > 0 && key != null && value != null ) {
			try {
				if( psUpdate == null )  {
					String query = "INSERT INTO " + table
			                + "(`contract_id`, `" + (table.equals(TABLE_CONTRACT_MODULE_CONFIG)?"module":"plugin") + "_id`, `key`, `value` )"
			                + " VALUES "
			                + "( ?, ?, ?, ? )"
			                + " ON DUPLICATE KEY UPDATE "
			                + "`value`=?";
			        psUpdate = con.prepareStatement(query);
				}
				
				int index = 1;				
				psUpdate.setInt(index++, contractId);
				psUpdate.setInt(index++, configId);
				psUpdate.setString(index++, key);
				psUpdate.setString(index++, value);
				// The fifth placeholder belongs to the ON DUPLICATE KEY UPDATE clause, so the same
				// value is bound twice.
				psUpdate.setString(index++, value);
				
				psUpdate.executeUpdate();
			    
			} catch (SQLException ex) {
				throw new BGException(ex);
			}
		}
	}
	
	public void delete(int contractId, String key) throws BGException {
		delete(contractId, configId, key);
	}
	
	/**
	 * Removes one key of one contract for this config id, and does nothing for non-positive
	 * contract ids or null keys.
	 */
	private void delete(int contractId, int configId, String key) throws BGException {
		if( contractId > 0 && key != null ) {
			try {
				if( psDelete == null )  {
					String query = "DELETE " + 
									" FROM " + table + 
									" WHERE " + 
										"`contract_id`=? AND " + 
										(table.equals(TABLE_CONTRACT_MODULE_CONFIG)?"`module":"`plugin")+"_id`=?" +
										" AND `key`=?";
					psDelete = con.prepareStatement(query);
			    
				}
				
				int index = 1;
				psDelete.setInt(index++, contractId);
				psDelete.setInt(index++, configId);
				psDelete.setString(index++, key);
			    
				psDelete.executeUpdate();
			    
			} catch (SQLException ex) {
				throw new BGException(ex);
			}
		}
	}

	/**
	 * Removes every row of the contract in this table, whatever its module or plugin id, with no
	 * check on contractId. It prepares a fresh statement on each call instead of caching one.
	 */
	public void deleteForContract(int contractId) throws BGException {
		try {
			String query = "DELETE " +
					"FROM " + table + 
					" WHERE " +
						"contract_id=?";
			
		    PreparedStatement ps = con.prepareStatement(query);
		    ps.setInt(1, contractId);
		    ps.executeUpdate();
		    ps.close();
		} catch (SQLException ex) {
			 throw new BGException(ex);
		}
	}
	
	/**
	 * Appends one page of rows for this config id to searchResult's list, optionally limited to
	 * the given keys and to contracts whose title contains contractTitle.
	 */
	public void searchContractModuleConfig(SearchResult<ContractModuleConfig> searchResult, String contractTitle, List<String> keys) throws Exception {
		 Page page = searchResult.getPage();
	        String[] sort = searchResult.getSort();
	        List<ContractModuleConfig> list = searchResult.getList();

	        StringBuilder keysWhere = new StringBuilder();
	        if (keys != null && !keys.isEmpty()) {
	        	// One placeholder per key, so keys [a, b] give IN ( ?,? ), bound at indexes 2 and
	        	// 3 after the config id.
	        	keysWhere.append(" AND `key` IN ( ").append(keys.stream().map(key -> "?").collect(Collectors.joining(","))).append(" )");
	        }
	        
	        StringBuilder contractTitleWhere = new StringBuilder();
	        if (Utils.notBlankString(contractTitle)) {
	        	contractTitleWhere.append(" AND c.title LIKE ?");
	        }

	        // SQL_CALC_FOUND_ROWS makes the server count all matches despite the page limit. LEFT
	        // JOIN keeps settings whose contract row is absent, giving them a null title.
	        String query = "SELECT " + "SQL_CALC_FOUND_ROWS " +
	        		" `contract_id`, `key`, `value`, c.title AS contractTitle" +
	        		" FROM " + table + " AS v" +
	        		" LEFT JOIN contract AS c ON c.id=v.contract_id" +
	        		" WHERE " +
	        			(table.equals(TABLE_CONTRACT_MODULE_CONFIG)?"module":"plugin") + "_id=?" +
	        			keysWhere.toString() +
	        			contractTitleWhere.toString() +
	        			getSQLOrder(sort, fields) +
	        			page.sqlLimit();

	        try (PreparedStatement psDataSelect = con.prepareStatement(query)) {
	            int index = 1;
	            
	            // Bind order must follow the order of the WHERE parts: config id, then keys, then
	            // the title pattern.
	            psDataSelect.setInt(index++, configId);
	            
	            if (keys != null && !keys.isEmpty()) {
	            	for(String key : keys) {
	            	 psDataSelect.setString(index++, key);
	            	}
	            }
	            
	            if (Utils.notBlankString(contractTitle)) {
	            	// Wrapped in % so the title matches anywhere in the contract title; with keys
	            	// [a, b], this is parameter 4.
	            	psDataSelect.setString(index++, "%" + contractTitle + "%");
	            }
	            
	            try (ResultSet resultSet = psDataSelect.executeQuery()) {
	                while (resultSet.next()) {
	                    ContractModuleConfig contractModuleConfig = new ContractModuleConfig()
	                    		.setContractId(resultSet.getInt("contract_id"))
	                    		.setContractTitle(resultSet.getString("contractTitle"))
	                    		.setKey(resultSet.getString("key"))
	                    		.setValue(resultSet.getString("value"));
	                        list.add(contractModuleConfig);
	                }
	            }
	            // Called on the same connection right after the query, because the count from
	            // SQL_CALC_FOUND_ROWS is kept per connection.
	            page.setRecordCount(ServerUtils.foundRows(con));
	        }
	}
	
	/**
	 * Lists the distinct keys used by any contract under this config id, sorted by key, and is
	 * empty when none exist.
	 */
	public List<String> getKeyList() throws BGException {
		List<String> keyList = new ArrayList<>();
		try {
			if( psKeySelect == null )  {
				String query = "SELECT " + 
		    					"DISTINCT " + "`key`" +
		    				" FROM " + table + 
		    				" WHERE " +
								(table.equals(TABLE_CONTRACT_MODULE_CONFIG) ? "module" : "plugin")+"_id=?" +
								" ORDER BY " +
								"`key`";
		        psKeySelect = con.prepareStatement(query);
			}
			
			int index = 1;
			psKeySelect.setInt(index++, configId);
			
			ResultSet resultSet = psKeySelect.executeQuery();
		    while (resultSet.next()) {
		    	keyList.add(resultSet.getString(1));
		    }
		    resultSet.close();
		    
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
		
		return keyList;
	}
	
	@Override
	public void close() {
        try {
            if (psSelect != null) {
                psSelect.close();
                psSelect = null;
            }
            if (psKeySelect != null) {
                psKeySelect.close();
                psKeySelect = null;
            }
            if (psUpdate != null) {
                psUpdate.close();
                psUpdate = null;
            }
            if (psDelete != null) {
                psDelete.close();
                psDelete = null;
            }
        } catch (SQLException ex) {
            getLogger().error("error close dao", ex);
        }
	}
}
