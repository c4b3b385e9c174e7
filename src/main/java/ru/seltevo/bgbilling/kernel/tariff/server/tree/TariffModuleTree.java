/*
 * Holds one tariff tree's root node and identifiers, and runs the tree for a request. Each
 * TariffContext gets its own TreeContext, created on first use and reused for later runs under the
 * same context. The class is itself a ReentrantLock that guards that map. It can also find the
 * path to a node and collect nodes of given classes.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import ru.seltevo.common.worker.ThreadContext;

/**
 * Мета-информация для модулей, описание дерева.
 *
 */
public final class TariffModuleTree
	extends ReentrantLock
{
	private final TariffTreeNodeHolder rootNode;
	private final int treeId;
	private final int mid;
	private final String module;

	/**
	 * Время последней модификации дерева.
	 */
	long lmTimeAtInit;

	/**
	 * Weak keys let an entry go away once its TariffContext is no longer referenced elsewhere.
	 */
	private final WeakHashMap<TariffContext, TreeContext> treeContextMap = new WeakHashMap<>();

	public TariffModuleTree(TariffTreeNodeHolder rootNode, int treeId, int mid, String module)
	{
		this.rootNode = rootNode;
		this.treeId = treeId;
		this.mid = mid;
		this.module = module;
		lmTimeAtInit = -1L;
	}

	private TreeContext getTreeContext(TariffContext context)
	{
		TreeContext result;
		lock();
		try
		{
			result = treeContextMap.get(context);
			if (result == null)
				treeContextMap.put(context, result = context.createTreeContext(this));
		}
		finally
		{
			unlock();
		}
		return result;
	}

	private static final Long ZERO = Long.valueOf(0);

	public int execute(final AbstractTariffRequest<?> req, final TariffContext context)
	{
		if (rootNode != null)
			return rootNode.execute(ZERO, req, context, getTreeContext(context), null);
		req.addError("Root node for tariff not found!");
		return 0;
	}

	public int execute(final AbstractTariffRequest<?> req, final TariffContext context, ThreadContext workerContext)
	{
		if (rootNode != null)
			return rootNode.execute(ZERO, req, context, getTreeContext(context), workerContext);
		req.addError("Root node for tariff not found!");
		return 0;
	}

	public List<TariffTreeNodeHolder> getPath(TariffTreeNodeHolder child)
	{
		List<TariffTreeNodeHolder> result = new ArrayList<>();
		getPath0(child, rootNode, result);
		// getPath0 adds nodes while unwinding from the match, so the list comes child-first and is
		// reversed to run from just below the root down to the child. The root itself is never
		// added, and a child that is not in the tree gives an empty list.
		Collections.reverse(result);
		return result;
	}

	private boolean getPath0(TariffTreeNodeHolder find, TariffTreeNodeHolder parent, List<TariffTreeNodeHolder> path)
	{
		// Nodes are matched by treeNodeId, not by reference.
		if (parent.treeNodeId.equals(find.treeNodeId))
			return true;
		int size = parent.children.length;
		for (int i = 0; i < size; i++)
		{
			if (getPath0(find, parent.children[i], path))
			{
				path.add(parent.children[i]);
				return true;
			}
		}
		return false;
	}

	public int getTreeId()
	{
		return treeId;
	}

	public int getMid()
	{
		return mid;
	}

	public String getModule()
	{
		return module;
	}

	public TariffTreeNodeHolder getRootNode()
	{
		return rootNode;
	}

	public void getNodeList(List<TariffTreeNodeHolder> result, Class<?>... classes)
	{
		// Duplicate classes collapse in the set.
		final Set<Class<?>> classSet = new HashSet<>(Arrays.asList(classes));
		rootNode.getNodeList(result, classSet);
	}
}
