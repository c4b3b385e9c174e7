/*
 * Manages tariff trees stored in SQL tables: bare tariff_tree rows, per-module trees in
 * module_tariff_tree that may inherit from a parent tree through parent_tree, and ordered nodes in
 * mtree_node linked by parent_node and sorted by pos. It also links trees to tariff plans or
 * contracts and resolves the contract behind a node, module tree or tree. Node edits do not write
 * the module tree's lm timestamp at once. They put the module tree id with a deadline into a
 * shared static map, and one lazily started background thread later writes the timestamp through a
 * pooled connection and spreads it to descendant trees. Most methods log failures and return -1,
 * null, false or an empty string, while the order-checking methods and the event collectors throw
 * BGException.
 */
package seltevo.billing.server.tariff;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.event.events.PersonalTariffTreeUpdateEvent;
import ru.seltevo.bgbilling.kernel.tariff.server.event.TariffTreeModifiedEvent;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class TariffTreeBuilder
{
	private static final Logger log = LogManager.getLogger();
	
	/** Режим привязки дерева к тарифному плану. */
	public static final int TREE_FOR_TP = 1;
	/** Режим привязки дерева к договору. */
	public static final int TREE_FOR_CID = 2;
	
	/**
	 * Every instance query runs on this connection. The class never commits or closes it, so
	 * transaction scope belongs to the caller.
	 */
	private Connection con;

	public TariffTreeBuilder(Connection con)
	{
		this.con = con;
	}
	
	/**
	 * Возвращает содержимое tariff.xml указанного модуля
	 * или null при ошибке
	 */
	public byte[] getModuleTariffConfig(String module)
	{	
		// The resource path is built from the module name. Any exception while opening or reading
		// is logged, and the method then returns null.
		try (InputStream is = TariffTreeBuilder.class.getResourceAsStream("/ru/seltevo/bgbilling/modules/" +module+"/common/tariff.xml"))
		{
			return Utils.readByBlock(is);
		}
		catch(Exception ex)
		{
			log.error("error get module " + module + " tariff xml", ex);
		}
		return null;
	}
	/**
	 * Привязка дерева к тарифному плану (TREE_FOR_TP) или к договору (TREE_FOR_CID)
	 */
	public void linkTree(int id, int mode, int param)
	{
		// The two int arguments swap roles by mode. For TREE_FOR_CID, param is the contract id and
		// id is the tree id, so the call inserts (cid=param, tree_id=id). For TREE_FOR_TP, param
		// is the tree id and id is the tariff plan id, so the call sets tariff_plan.tree_id=param.
		// Deleting the contract's old links first leaves exactly one link written by this method
		// per contract.
		try
		{
			PreparedStatement psDel = null;
			String query = null;
			
			if(mode == TREE_FOR_CID)
			{
				query = "DELETE FROM contract_tree_link WHERE cid=?";
				psDel = con.prepareStatement(query);
				psDel.setInt(1, param);
				psDel.executeUpdate();
				psDel.close();
				
				query = "INSERT INTO contract_tree_link ( cid, tree_id ) VALUES ( ?, ? )";
			}
			else if(mode == TREE_FOR_TP)
				query = "UPDATE tariff_plan SET tree_id=? WHERE id=?";
			
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, param);
			ps.setInt(2, id);
			ps.executeUpdate();
			ps.close();
		}
		catch(Exception ex)
		{
			log.error("error link tariff tree", ex);
		}
	}
	/**
	 * Создание дерева
	 */
	public int createTree()
	{
		int tree_id = -1;
		
		// Inserts a row made only of defaults and reads its id from the generated keys. The method
		// returns -1 if the insert or the key lookup fails.
		String query = "INSERT INTO tariff_tree () VALUES () ";
		
		try( PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
		{
			ps.executeUpdate();
			tree_id = ServerUtils.lastInsertId(ps);		
		}
		catch(Exception ex)
		{
			log.error("error create tariff tree", ex);
		}
		return tree_id;
	}
	
	/**
	 * Добавление в элемент узлов дерева модуля, включая узлы родительских деревьев
	 */
	public synchronized boolean addMTreeItems(int tree_id, int module_id, Element root, boolean rw, int deep)
	{
		// Returns true only when the given tree has its own module tree for the module. The result
		// of the recursive parent call is ignored.
		boolean result = false;
		try
		{
			// If several rows match, the last one read wins. If none match, mtree stays 0 and
			// nothing is appended.
			int mtree = 0;
			int mtree_parent = 0;
			PreparedStatement ps = con.prepareStatement("SELECT id, parent_tree FROM module_tariff_tree WHERE mid=? AND tree_id=?");
			ps.setInt(1, module_id);
			ps.setInt(2, tree_id);
			ResultSet rs = ps.executeQuery();
			while(rs.next())
			{
				mtree = rs.getInt(1);
				mtree_parent = rs.getInt(2);
			}
			
			rs.close();
			ps.close();
			
			if(mtree > 0)
			{
				// parent_tree holds a tariff tree id, so it is passed as tree_id. Inherited nodes
				// are appended first, with editable=false and depth deep+1. For example, tree 5
				// with parent 3 first appends tree 3's nodes at deep=1 and then its own nodes at
				// deep=0.
				if(mtree_parent != 0)		
					addMTreeItems(mtree_parent, module_id, root, false, deep+1);
					
				// The recursive call set these attributes for the parent first. They are
				// overwritten here, so the root ends up describing the tree that was asked for.
				root.setAttribute("id", String.valueOf(mtree));
				root.setAttribute("moduleId", String.valueOf(module_id));
				
				ps = con.prepareStatement("SELECT id, type, parent_node, data FROM mtree_node WHERE mtree_id=? ORDER BY pos");
				ps.setInt(1, mtree);
				rs = ps.executeQuery();
				
				while(rs.next())
				{
					// Each node becomes an item child in pos order. The parent attribute holds
					// parent_node as text, which lets the caller rebuild the hierarchy.
					Element item = XMLUtils.createElement(root, "item");
					item.setAttribute("id", rs.getString(1));
					item.setAttribute("type", rs.getString(2));
					item.setAttribute("parent", rs.getString(3));
					item.setAttribute("data", rs.getString(4));
					item.setAttribute("editable", String.valueOf(rw));
					item.setAttribute("deep", String.valueOf(deep));
				}
				
				rs.close();
				ps.close();
				result = true;
			}
		}
		catch(Exception ex)
		{
			log.error("error addMTreeItems", ex);
		}
		return result;
	}
	/**
	 * Удаление дерева
	 */
	public String deleteTree(int tree_id)
	{		
	    // The tree is refused while any module tree names it as parent_tree, and the method
	    // returns a message. If this count query itself fails, the error is only logged and
	    // deletion goes ahead.
	    String query = "SELECT COUNT(*) FROM module_tariff_tree WHERE parent_tree=?";
	    try (PreparedStatement ps = con.prepareStatement(query))
	    {
	    	ps.setInt(1, tree_id);
            try (ResultSet rsCount = ps.executeQuery())
            {
		        if (rsCount.next() && (rsCount.getInt(1) > 0))
		        {
		        	return "У дерева имеются потомки!";
		        }
            }
	    }
	    catch (Exception e)
	    {
            log.error(e);
	    }

		// For each module tree of this tree, its nodes are deleted before the module tree row. The
		// tariff_tree row is removed last. The method returns null both on success and after a
		// logged failure.
		query = "SELECT id FROM module_tariff_tree WHERE tree_id=?";		
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, tree_id);
			
			query = "DELETE FROM mtree_node WHERE mtree_id=?";
			PreparedStatement psDeleteNodes = con.prepareStatement(query);
			
			query = "DELETE FROM module_tariff_tree WHERE id=?";
			PreparedStatement psDeleteModuleTree = con.prepareStatement(query);
			
			query = "DELETE FROM tariff_tree WHERE id=?";
			PreparedStatement psDeleteTariffTree = con.prepareStatement(query);
			
			ResultSet rs = ps.executeQuery();
			
			while(rs.next())
			{
				int mtree_id = rs.getInt(1);
				
				// delete all nodes
				psDeleteNodes.setInt(1, mtree_id);
				psDeleteNodes.executeUpdate();							
				
				// delete mtree
				psDeleteModuleTree.setInt(1, mtree_id);
				psDeleteModuleTree.executeUpdate();
			}
			
			ps.close();
			
			// delete tariff tree
			psDeleteTariffTree.setInt(1, tree_id);
			psDeleteTariffTree.executeUpdate();
			
			psDeleteNodes.close();
			psDeleteModuleTree.close();
			psDeleteTariffTree.close();
		}
		catch(Exception e)
		{
			log.error("error delete tariff tree", e);
		}
		
		return null;
	}
	
	/**
	 * Returns an empty string when the module tree was deleted or did not exist. Otherwise it
	 * returns a report naming a child tree of the same module, or the exception message.
	 */
	public String deleteMtree(int tree_id, int module_id)
	{
		StringBuffer report = new StringBuffer();
		
		try
		{
			String query = "SELECT id FROM module_tariff_tree WHERE tree_id=? AND mid=?";			
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, tree_id);
			ps.setInt(2, module_id);
			
			ResultSet rs = ps.executeQuery();
			if(rs.next())
			{
				int mtree_id = rs.getInt(1);
				ps.close();
				
				query = "SELECT tree_id FROM module_tariff_tree WHERE parent_tree=? AND mid=? LIMIT 1";
				ps = con.prepareStatement(query);
				ps.setInt(1, tree_id);
				ps.setInt(2, module_id);
				
				rs = ps.executeQuery();
				if(rs.next() && rs.getInt(1) > 0)
				{					
					report.append("У поддерева имеется потомок: "+getTreeRef(rs.getInt(1)));
					rs.close();
					ps.close();
				}
				else
				{
					ps.close();
					
					query = "DELETE FROM mtree_node WHERE mtree_id=?";
					ps = con.prepareStatement(query);
					
					ps.setInt(1, mtree_id);
					ps.executeUpdate();
					ps.close();
					
					query = "DELETE FROM module_tariff_tree WHERE id=?";
					ps = con.prepareStatement(query);
					
					ps.setInt(1, mtree_id);
					ps.executeUpdate();
					ps.close();
				}
			}
			rs.close();
			ps.close();
		}
		catch (Exception e) 
		{
			log.error("error deleteMtree treeId="+tree_id+", moduleId="+module_id, e);
			report.append(e.getMessage());
		}
		
		return report.toString();
	}
	
	/**
	 * Returns true when at least one module tree exists for the pair. It returns false on error.
	 */
	public boolean checkMtree(int tree_id, int module_id)
	{
		boolean result = false;
		try
		{
			String query = "SELECT * FROM module_tariff_tree WHERE tree_id=? AND mid=?";			
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, tree_id);
			ps.setInt(2, module_id);
			result = ps.executeQuery().next();
			ps.close();
		}
		catch (Exception e)
		{
			log.error("error checkMtree treeId="+tree_id+", moduleId="+module_id, e);
		}
		
		return result;
	}
	
	/**
	 * Works as an upsert. It first tries to repoint the parent of an existing module tree and
	 * inserts a new row only when no row was updated. A parent_tree_id of 0 means no parent, as
	 * addMTreeItems reads it.
	 */
	public void createMtree(int tree_id, int module_id, int parent_tree_id)
	{
		try
		{
			String query = "UPDATE module_tariff_tree SET parent_tree=? WHERE tree_id=? AND mid=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, parent_tree_id);
			ps.setInt(2, tree_id);
			ps.setInt(3, module_id);
			if (ps.executeUpdate() == 0)
			{
				ps.close();
				query = "INSERT INTO module_tariff_tree (tree_id, mid, parent_tree) VALUES (?, ?, ?)";
				ps = con.prepareStatement(query);
				ps.setInt(1, tree_id);
				ps.setInt(2, module_id);
				ps.setInt(3, parent_tree_id);
				
				ps.executeUpdate();
			}
			ps.close();
		}
		catch (Exception e)
		{
			log.error("error createMtree treeId="+tree_id+", moduleId="+module_id+", parentTreeId="+parent_tree_id, e);
		}
	}
	
	/**
	 * Создание узла
	 */
	public int createMtreeNode(int mtree, int parent, String type)
	{
		
		// getMaxPosIntNode returns -1 when the parent has no children, so the first child gets pos
		// 0 and later ones get max+1.
		int pos = getMaxPosIntNode(parent);
		pos++;
		String query =  "INSERT INTO mtree_node( parent_node, mtree_id, type, pos, data ) VALUES( ?, ? ,?, ?, '' )";
		
		int result = -1;
		
		try
		{
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, parent);
			ps.setInt(2, mtree);
			ps.setString(3, type);
			ps.setInt(4, pos);
			ps.executeUpdate();
			
			// The new id is read from the connection, not from the statement. The timestamp
			// refresh is then scheduled for the node's module tree.
			result = ServerUtils.lastInsertId(con);
			updateMTreeModifTime(mtree);
			
			ps.close();
		}
		catch(Exception ex)
		{
			log.error("error createMtreeNode mtree="+mtree+", parent="+parent+", type="+type, ex);
		}
		
		return result;
	}
	
	/**
	 * Обновление параметра узла
	 */
	public void updateMtreeNode(int id, String data)
	{
		try
		{
			String query = "UPDATE mtree_node SET data=? WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);			
			ps.setString(1, data);			
			ps.setInt(2, id);			
			ps.executeUpdate();			
			
			// The module tree is looked up after the update, from the node id. For a missing node,
			// -1 is scheduled, and the updater then finds no row and only drops the entry.
			updateMTreeModifTime(getMtreeIdForNode(id));
			ps.close();
		}
		catch(Exception ex)
		{
			log.error("error updateMtreeNode id="+id+", data="+data, ex);
		}
	}
	
	/**
	 * Удаление узла, при этом удаляются рекурсивно все потомки узла
	 */
	public void deleteMtreeNode(int code)
	{
		try
		{
			// Scheduling happens before any delete, because once the row is gone the node's module
			// tree can no longer be looked up.
			updateMTreeModifTime(getMtreeIdForNode(code));
			
			String query = "SELECT id FROM mtree_node WHERE parent_node=?";
			PreparedStatement ps = con.prepareStatement(query);			
			ps.setInt(1, code);
						
			ResultSet rs = ps.executeQuery();
			// Depth-first, so every descendant is removed before its parent. Only SQLException is
			// caught here.
			while(rs.next())
					deleteMtreeNode(rs.getInt(1));
			
			rs.close();
			ps.close();
			
			query = "DELETE FROM mtree_node WHERE id=?";
			ps = con.prepareStatement(query);			
			ps.setInt(1, code);			
			ps.executeUpdate();
			ps.close();
		}
		catch(SQLException ex)
		{
			log.error("error deleteMtreeNode code="+code, ex);
		}
	}
	
	//
	// методы изменения времени изменения дерева пакета или подпакета
	//	
	private static final Object CREATE_UPDATER_MUTEX = new Object();
	/**
	 * Created at most once, inside the synchronized block on CREATE_UPDATER_MUTEX. The volatile
	 * field makes the started thread visible to every later caller.
	 */
	private static volatile Thread updaterThread = null;
	
	/**
	 * Время, после которого нужно обновить время изменения дерева (таймаут для группировки операций). 
	 */
	private static Map<Integer, Long> treeUpdateTime = new ConcurrentHashMap<>();
	
	/**
	 * Таймаут для группировки изменений дерева в мс
	 */
	private static final long UPDATE_TIMEOUT = 8000;
	/**
	 * Интервал проверки на истечение таймаутов
	 */
	private static final long CHECK_INTERVAL = UPDATE_TIMEOUT + 1000;
	
	/**
	 * Called on every scheduled change. After the first call, it only takes the mutex and sees a
	 * non-null thread.
	 */
	private static void createUpdaterThread()
	{
		synchronized (CREATE_UPDATER_MUTEX)
		{
			if (updaterThread == null)
			{
				updaterThread = new Thread()
				{
					@Override
					public void run()
					{
						while (true)
						{
							try
							{
								long current = System.currentTimeMillis();
								
								// Entries whose deadline has passed are written. The
								// ConcurrentHashMap iterator tolerates the removals and puts made
								// during the loop.
								for (Map.Entry<Integer, Long> me : treeUpdateTime.entrySet())
								{
									if (me.getValue() < current)
									{
										Connection con = Setup.getSetup().getDBConnectionFromPool();
										try
										{
											int mtreeId = me.getKey();
											
											if (log.isDebugEnabled())
												log.debug("Update modif time for mtree: "+mtreeId);
											
											updateMTreeModifTimeInBase(con, mtreeId);
											
											// The entry is removed even when the write failed,
											// because updateMTreeModifTimeInBase logs and swallows
											// its own errors.
											treeUpdateTime.remove(mtreeId);
										}
										finally
										{
											ServerUtils.closeConnection(con);
										}
									}
								}
								
								// CHECK_INTERVAL is 9000 ms, one second longer than
								// UPDATE_TIMEOUT. A deadline can therefore wait almost a full
								// extra interval before it is written.
								sleep(CHECK_INTERVAL);
							}
							catch (Exception e)
							{
								log.error(e.getMessage(), e);
							}
						}
					}
				};
				updaterThread.start();
			}
		}
	}
	
	/**
	 * Resolves the tree and module of the module tree id, then starts the propagation. An unknown
	 * id writes nothing.
	 */
	private static void updateMTreeModifTimeInBase(Connection con, int mtree_id)
	{
		try
		{
			String query = "SELECT tree_id, mid FROM module_tariff_tree WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, mtree_id);			
			ResultSet rs = ps.executeQuery();
			if(rs.next())
			{
				int tree_id = rs.getInt(1);
				int mid = rs.getInt(2);
			
				updateMTreeModifTime(con, mtree_id, tree_id, mid);
			}
			
			rs.close();
			ps.close();
		}
		catch(Exception ex)
		{
			log.error("error updateMTreeModifTimeInBase mtree_id="+mtree_id, ex);
		}				
	}
	
	/**
	 * Sets lm to the current millis and then recurses into descendants. The same module tree can
	 * be reached by both passes below, and each visit just rewrites lm.
	 */
	private static void updateMTreeModifTime(Connection con, int mtree_id, int tree_id, int mid)
	{
		try
		{
			String query = "UPDATE module_tariff_tree SET lm=? WHERE id=?";		
			PreparedStatement ps = con.prepareStatement(query);
			ps.setLong(1, System.currentTimeMillis());
			ps.setInt(2, mtree_id);
			ps.executeUpdate();
			ps.close();
			
			// First pass: for each tariff tree whose tariff_tree.parent_tree is this tree, refresh
			// that child's module tree of the same module.
			query = "SELECT id FROM tariff_tree WHERE parent_tree=?";
			ps = con.prepareStatement(query);
			ps.setInt(1, tree_id);			
			ResultSet rs = ps.executeQuery();
			while(rs.next())
			{
				int child_tree_id = rs.getInt(1);
				query = "SELECT id FROM module_tariff_tree WHERE tree_id=? AND mid=?";
				
				PreparedStatement ps2 = con.prepareStatement(query);			
				ps2.setInt(1, child_tree_id);
				ps2.setInt(2, mid);			
				
				ResultSet rsMtreeData = ps2.executeQuery();			
				if(rsMtreeData.next())
				{
					int child_mtree_id = rsMtreeData.getInt(1);
					updateMTreeModifTime(con, child_mtree_id, child_tree_id, mid);
				}
				
				rsMtreeData.close();
				ps2.close();							
			}
			
			rs.close();
			ps.close();
			
			// Second pass: for each module tree whose parent_tree is this tree, refresh it using
			// that row's own module id. This query has no module filter.
			query = "SELECT id, tree_id, mid FROM module_tariff_tree WHERE parent_tree=?";			
			ps = con.prepareStatement(query);			
			ps.setInt(1, tree_id);
			
			rs = ps.executeQuery();			
			while(rs.next())
			{
				int childMtreeId = rs.getInt(1);
				int childTreeId = rs.getInt(2);
				int childMid = rs.getInt(3);		
				
				updateMTreeModifTime(con, childMtreeId, childTreeId, childMid);
			}
			
			rs.close();
			ps.close();
		}				
		catch(Exception ex)
		{
			log.error("error updateMTreeModifTime mtree_id="+mtree_id+", tree_id="+tree_id+", mid="+mid, ex);
		}
	}
	
	/**
	 * Проставление метки обновления времени изменения дерева
	 */
	private void updateMTreeModifTime(int mtree_id)
	{
		// create thread modify modul tariff trees
		createUpdaterThread();
		// set timeout for update
		if (log.isDebugEnabled())
			log.debug("Set mtree: "+mtree_id+" on update.");
		
		// put overwrites the previous deadline, so a burst of edits is grouped into one write. For
		// example, edits at t=0 and t=5000 give a deadline of 13000, which is written at the first
		// check after that time.
		treeUpdateTime.put(mtree_id, System.currentTimeMillis() + UPDATE_TIMEOUT);
	}
	/**
	 * Рекурсивный сбор событий изменения дерева модуля и деревьев-потомков
	 * @param mtreeId идентификатор дерева модуля
	 */
	public void getMtreeModifiedEvents(int mtreeId, int userDdmId, List<TariffTreeModifiedEvent> events)
		throws BGException
	{
		// Adds an event for the given module tree, then for its same-module descendants in
		// depth-first pre-order. An unknown id adds nothing. SQL errors are rethrown wrapped in
		// BGException.
		try
		{
			String query = "SELECT tree_id, mid FROM module_tariff_tree WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, mtreeId);			
			ResultSet rs = ps.executeQuery();
			if(rs.next())
			{
				int treeId = rs.getInt(1);
				int moduleId = rs.getInt(2);
			
				events.add(new TariffTreeModifiedEvent(moduleId, treeId, userDdmId));
				getMtreeModifiedEvents(treeId, moduleId, userDdmId, events);
			}
			
			rs.close();
			ps.close();
		}
		catch(SQLException ex)
		{
			throw new BGException(ex);
		}				
	}
	/**
	 * Follows only module_tariff_tree.parent_tree within one module. It does not follow
	 * tariff_tree.parent_tree, unlike the timestamp propagation.
	 */
	private void getMtreeModifiedEvents(int parentTreeId, int mid, int userDdmId, List<TariffTreeModifiedEvent> events)
		throws BGException
	{
		try
		{
			String query = "SELECT tree_id FROM module_tariff_tree WHERE parent_tree=? AND mid=?";			
			PreparedStatement ps = con.prepareStatement(query);			
			ps.setInt(1, parentTreeId);
			ps.setInt(2, mid);
			
			ResultSet rs = ps.executeQuery();			
			while(rs.next())
			{
				int treeId = rs.getInt(1);
				events.add(new TariffTreeModifiedEvent(mid, treeId, userDdmId));
				getMtreeModifiedEvents(treeId, mid, userDdmId, events);
			}
			
			rs.close();
			ps.close();					
		}
		catch(SQLException e)
		{
			throw new BGException(e);
		}
	}
	
	/**
	 * Получение идентификатора дерева модуля для указанного узла
	 * @param node_id идентификатор узла 
	 * @return идентификатор дерева
	 */
	private int getMtreeIdForNode(int node_id)
	{
		// Returns -1 when the node does not exist or the query fails. Failures go to the standard
		// error stream, not to the log.
		int result = -1;
		try
		{
			String query = "SELECT mtree_id FROM mtree_node WHERE id=?";			
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, node_id);
			ResultSet rs = ps.executeQuery();
			
			if(rs.next())
				result = rs.getInt(1);
			
			ps.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	/**
	 * Возвращает timestamp последнего изменения дерева
	 */
	public long getLastModificationTimeForTree(int tree_id, int module_id)
	{
		// Returns 0 when the module tree does not exist or on error. Because lm is written by the
		// delayed updater, it can lag recent edits by the grouping delay.
		long result = 0;
		
		try
		{
			String query = "SELECT id FROM module_tariff_tree WHERE mid=? AND tree_id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, module_id);
			ps.setInt(2, tree_id);
			ResultSet rs = ps.executeQuery();
			
			if(rs.next())
			{
				int mtree_id = rs.getInt(1);
				ps.close();
				
				query = "SELECT lm FROM module_tariff_tree WHERE id=?";			
				ps = con.prepareStatement(query);
				ps.setInt(1, mtree_id);
				rs = ps.executeQuery();
				if(rs.next())
					result = rs.getLong(1);
			}
			
			rs.close();
			ps.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Установка позиции узла среди сестринских узлов
	 */
	public void setNodePos(int code, int pos)
	{
		try
		{
			String query = "UPDATE mtree_node SET pos=? WHERE id=?";			
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, pos);
			ps.setInt(2, code);
			ps.executeUpdate();
			// Only this node's pos changes, so siblings may end up sharing a position.
			// checkOrderChildren detects that and fixOrder repairs it.
			updateMTreeModifTime(getMtreeIdForNode(code));
			ps.close();
		}
		catch(Exception ex)
		{
			log.error("error set node pos code="+code+", pos="+pos, ex);
		}
	}
	
	/**
	 * Получение позиции узла
	 */
	public int getNodePos(int code)
	{
		// Stays -1 when the node is missing, its pos is SQL NULL, or the query fails.
		int result = -1;
		try
		{
			String query = "SELECT pos FROM mtree_node WHERE id=?";			
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, code);
			ResultSet rs = ps.executeQuery();
			if(rs.next() && rs.getObject(1) != null)
				result = rs.getInt(1);
			
			rs.close();
			ps.close();
		}
		catch(Exception ex)
		{
			log.error("error get node pos code="+code, ex);
		}
		
		return result;
	}
	
	/**
	 * Получение максимальной позиции среди потомков указанного узла
	 */
	private int getMaxPosIntNode(int code)
	{
		// MAX over no rows yields NULL, so the result stays -1. Callers add 1 and get 0. The
		// filter is on parent_node alone, not on the module tree.
		int result = -1;
		
		try
		{
			String query = "SELECT MAX(pos) FROM mtree_node WHERE parent_node=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, code);
			ResultSet rs = ps.executeQuery();
			
			if (rs.next())
			{
				if (rs.getObject(1) != null)
					result = rs.getInt(1);
			}
			
			rs.close();
			ps.close();
		}
		catch(Exception ex)
		{
			log.error("error get max pos int node code="+code, ex);
		}
		return result;
	}
	
	/**
	 * Перемещает узел id на позицию new_parent как потомка и ставит позицию в конце ветвления
	 */
	public void changeParent(int id, int new_parent)
	{
		try
		{		
			// The node goes to the end of the new parent's children. The old siblings keep their
			// gap, which is harmless because ordering only uses the pos values.
			int pos = getMaxPosIntNode(new_parent);
			String query = "UPDATE mtree_node SET parent_node=?, pos=? WHERE id=?";			
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, new_parent);		
			pos++;
			ps.setInt(2, pos);
			ps.setInt(3, id);			
			ps.executeUpdate();
			ps.close();		
			
		}
		catch(Exception ex)
		{
			log.error("error change parent id="+id, ex);
		}
	}
	
	/**
	 * Клонирование узла
	 */
	public int cloneNode(int id, int parent_id)
	{
		// Copies only the single node, not its children, into the source node's module tree. The
		// copy is placed last under parent_id. The method returns the new id, or -1 if the source
		// is missing or an error occurs.
		int result = -1;
		try
		{				
			String query = "SELECT mtree_id, type, data, pos FROM mtree_node WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			
			int pos = getMaxPosIntNode(parent_id);
			
			if(rs.next())
			{
				query = "INSERT INTO mtree_node ( parent_node, mtree_id, type, data, pos ) VALUES ( ?, ?, ?, ?, ? )";
				PreparedStatement psInsert = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
				
				psInsert.setInt(1, parent_id);
				psInsert.setInt(2, rs.getInt("mtree_id"));
				psInsert.setString(3, rs.getString("type"));
				psInsert.setString(4, rs.getString("data"));
				pos++;
				psInsert.setInt(5, pos);
				psInsert.executeUpdate();
				
				result = ServerUtils.lastInsertId(psInsert);
				psInsert.close();
			}
			
			rs.close();
			ps.close();
		}
		catch(Exception ex)
		{
			log.error("error clone node id="+id, ex);
		}
		
		return result;
	}
	
	/**
	 * Проверка элементов, исходящих из parent_id, на дублирование позиции
	 */
	public boolean checkOrderChildren(int parent_id, int mtree_id) throws BGException
	{
		try
		{		
			String query = "SELECT pos, mtree_id FROM mtree_node WHERE parent_node=? AND mtree_id=? ORDER BY pos";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, parent_id);
			ps.setInt(2, mtree_id);
			ResultSet rs = ps.executeQuery();
			
			// Rows come back sorted by pos, so duplicates are adjacent and one comparison with the
			// previous row finds them. For example, 0,1,1,3 returns false at the third row, while
			// an empty set or a single child returns true.
			int previous = 0;
			if(rs.next())
			{
				previous = rs.getInt(1);
			
				while(rs.next())
				{
					if(previous == rs.getInt(1))
					{
						rs.close();
						ps.close();
						return false;
					}
						
					previous = rs.getInt(1);
				}
				
				rs.close();
				ps.close();
				return true;
			}
			
			rs.close();
			ps.close();
			return true;		
		}
		catch(Exception ex)
		{
			throw new BGException();
		}
	}
	
	/**
	 * Выравнивание позиций у потомков parent_id
	 */
	public void fixOrder(int parent_id, int mtree_id) throws BGException
	{	
		try
		{
			String query = "SELECT id FROM mtree_node WHERE parent_node=? AND mtree_id=? ORDER BY pos";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, parent_id);
			ps.setInt(2, mtree_id);
			ResultSet rs = ps.executeQuery();
			
			// Renumbers the children 0..n-1 in their current order. For example, 2,5,5,9 becomes
			// 0,1,2,3, and the order between equal positions is whatever the database returns.
			// Each setNodePos call also schedules the timestamp refresh.
			int pos = 0;
			while(rs.next())
				setNodePos(rs.getInt(1), pos++);
			
			rs.close();
			ps.close();
		}
		catch(Exception ex)
		{
			throw new BGException();
		}
	}
	
	/**
	 * Проверка принадлежности двух узлов одному дереву
	 */
	public boolean checkOneTree(int node1, int node2)  throws BGException
	{
		try		
		{
			// Two missing nodes both resolve to -1 and are therefore reported as one tree.
			if(getMtreeIdForNode(node1) == getMtreeIdForNode(node2))
				return true;
			
			return false;
		}
		catch(Exception ex)
		{
			throw new BGException();
		}
	}
	/**
	 * Получение описания дерева, состоящее из указания на тарифный план или договор
	 */
	public String getTreeRef(int tree_id) throws SQLException
	{
		// A tariff plan title is preferred. Otherwise the contract title is used together with the
		// link's title, and an empty string is returned when neither matches.
		String ref = "";
		String query = "SELECT title FROM tariff_plan WHERE tree_id=?";	
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, tree_id);
		ResultSet rs = ps.executeQuery();
		
			if (rs.next())
			{
				ref = "Тарифный план '"+rs.getString(1)+"'";
				rs.close();
				ps.close();
			}
			else
			{
				ps.close();
				// Joins contract_tree_link to contract by cid. Only the first matching link is
				// reported.
				query = "SELECT t1.title, t2.title FROM contract AS t1, contract_tree_link AS t2 WHERE t2.tree_id=? AND t2.cid=t1.id";
				ps = con.prepareStatement(query);
				ps.setInt(1, tree_id);
				rs = ps.executeQuery();
				if (rs.next())
					ref = "Тариф '"+rs.getString(2)+"' для договора '"+rs.getString(1)+"'";
				rs.close();
				ps.close();
			}
		return ref;
	}
	/**
	 * Загрузка cid для указанного в параметрах узла дерева
	 */
	public int getCidForNode(int node_id)
	{

		// Returns -1 when the node is missing or on error. Because of the LEFT JOINs, a node whose
		// tree has no contract link still yields a row with SQL NULL, which getInt reads as 0.
		int result = -1;
		try
		{
			String query =
					"SELECT contract_tree_link.cid "+
					"FROM mtree_node "+ 
					"LEFT JOIN module_tariff_tree ON module_tariff_tree.id= mtree_node.mtree_id "+
					"LEFT JOIN contract_tree_link ON contract_tree_link.tree_id= module_tariff_tree.tree_id "+
					"WHERE mtree_node.id =?"; 
			 
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, node_id);			
			ResultSet rs = ps.executeQuery();

			if (rs.next())				
				result = rs.getInt(1);			

			rs.close();
			ps.close();
		}
		catch(Exception e)
		{
			log.error("error get cid for node nodeId="+node_id, e);
		}

		return result;
	}	
	/**
	 * Загрузка cid для указанного в параметрах дерева модуля
	 */
	public int getCidForMTree(int mtree_id)
	{

		// Same convention as getCidForNode: -1 for a missing module tree or an error, and 0 when
		// the tree has no contract link.
		int result = -1;
		try
		{
			String query =
					"SELECT contract_tree_link.cid "+
					"FROM module_tariff_tree "+ 					
					"LEFT JOIN contract_tree_link ON contract_tree_link.tree_id= module_tariff_tree.tree_id "+
					"WHERE module_tariff_tree.id =?"; 
			 
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, mtree_id);			
			ResultSet rs = ps.executeQuery();

			if (rs.next())				
				result = rs.getInt(1);			

			rs.close();
			ps.close();
		}
		catch(Exception e)
		{
			log.error("error get cid for MTree mTreeId="+mtree_id, e);
		}

		return result;
	}
	/**
	 * Публикация после коммита события обновления персонального тарифа договора,
	 * к которому привязано дерево узла, дерева модуля или дерева
	 */
	public void createPersonalTariffTreeUpdateEvent(int ddmId, int nodeId, int mTreeId, int treeId, ServerContext context) throws SQLException, BGException
	{
		int cid = 0;
		int ptid = 0;
		PreparedStatement ps = null;
		// The first id that is not -1 selects the query: node first, then module tree, then tree.
		// When all three are -1, nothing is queried or published.
		if (nodeId != -1)
		{
			String query =
					"SELECT contract_tree_link.id, contract_tree_link.cid "+
					"FROM mtree_node "+ 
					"LEFT JOIN module_tariff_tree ON module_tariff_tree.id= mtree_node.mtree_id "+
					"LEFT JOIN contract_tree_link ON contract_tree_link.tree_id= module_tariff_tree.tree_id "+
					"WHERE mtree_node.id =?"; 
			ps = con.prepareStatement(query);
			ps.setInt(1, nodeId);

		}
		else if (mTreeId != -1)
		{
			String query =
					"SELECT contract_tree_link.id, contract_tree_link.cid "+
					"FROM module_tariff_tree "+ 					
					"LEFT JOIN contract_tree_link ON contract_tree_link.tree_id= module_tariff_tree.tree_id "+
					"WHERE module_tariff_tree.id =?"; 
			ps = con.prepareStatement(query);
			ps.setInt(1, mTreeId);	
		}
		else if (treeId != -1)
		{
			String query =
					"SELECT contract_tree_link.id, contract_tree_link.cid "+
					"FROM contract_tree_link "+
					"WHERE contract_tree_link.tree_id =?"; 
			ps = con.prepareStatement(query);
			ps.setInt(1, treeId);	
		}

		if(ps != null)
		{
			ResultSet rs = ps.executeQuery();
			if (rs.next())	
			{
				ptid = rs.getInt(1);
				cid = rs.getInt(2);						
			}
			ps.close();
		}
		// An unlinked tree gives SQL NULL through the LEFT JOINs, which reads as 0, so no event is
		// published for it. Only the first matching link row is used.
		if (ptid != 0 && cid != 0)
			context.publishAfterCommit(new PersonalTariffTreeUpdateEvent(ddmId, cid, ptid));
	}
}
