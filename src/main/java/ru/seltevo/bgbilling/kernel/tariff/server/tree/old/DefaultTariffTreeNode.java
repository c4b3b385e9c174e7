package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import seltevo.billing.server.tariff.TariffTreeNode;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Предок для участка тарифного дерева, поведение которого задается самим наследником
 */
public class DefaultTariffTreeNode implements TariffTreeNode
{

	/**
	 * Это переменные должны устанавливаться во время обработки конфиг строки
	 */
	protected TariffTreeNode _parent = null;
	protected int _deep = -1;
	protected int _nodeId = -1;

	protected String _data;
	protected Vector<TariffTreeNode> _childs;

	public void init(String data, int deep, int nodeId)
	{
		// Subclasses that override init must call super.init so that _deep, _data and _nodeId are
		// set.
		_deep = deep;
		_data = data;
		_nodeId = nodeId;
	}

	@Override
	public final Vector<TariffTreeNode> getChilds()
	{
		if (_childs == null)
			_childs = new Vector<TariffTreeNode>();
		return _childs;
	}

	public int getId()
	{
		return _nodeId;
	}

	/**
	 * Устанавливает парента данной ноды, забирает из <code>nodes</code> свои дочерние ноды и загружает дочерние ноды для каждой из них
	 */
	public final void loadChilds(TariffTreeNode parent, HashMap<Integer, Vector<TariffTreeNode>> nodes)
	{
		_parent = parent;

		// Removing the entry from nodes means each child list is attached only once.
		_childs = nodes.remove(_nodeId);
		if (_childs != null)
		{
			TariffTreeNode child = null;
			for (int i = 0, size = _childs.size(); i < size; i++)
			{
				child = _childs.get(i);
				child.loadChilds(this, nodes);
			}
		}
	}

	public void processRequest(TariffRequest request)
	{
		String action = (String) request.getRequestParam("action");
		// A reset action reaches the children even after the request has been accepted.
		if (action != null && action.equals("reset") || (!request.wasAccepted()))
			processForChilds(request);
	}

	/**
	 * Выполняет <code>processRequest</code> для всех дочерних нод.
	 */
	protected final void processForChilds(TariffRequest request)
	{
		if (_childs != null)
		{
			for (int i = 0, size = _childs.size(); i < size; i++)
				_childs.get(i).processRequest(request);
		}
	}

	/**
	 * Выполняет <code>processRequest</code> у ноды в ранге той, в которой находится данная нода, и позиции симметричной ей относительно центра
	 */
	protected final void processForMirrorNode(TariffRequest request)
	{
		if (_parent != null)
		{
			Vector<TariffTreeNode> _near = _parent.getChilds();
			for (int i = 0, size = _near.size(); i < size; i++)
			{
				if (_near.get(i) == this)
				{
					// For size 5, index 1 mirrors to index 3; the middle node mirrors to itself.
					_near.get(size - i - 1).processRequest(request);
					break;
				}
			}
		}
	}

	/**
	 * Выцепляет ключ=значение из строки _data
	 */
	protected final Map<String, String> getDataInHash()
	{
		Map<String, String> result = new HashMap<String, String>();
		StringTokenizer pairsSt = new StringTokenizer(_data, "%");
		while (pairsSt.hasMoreTokens())
		{
			String pair = pairsSt.nextToken();
			StringTokenizer keyValue = new StringTokenizer(pair, "&");
			// Pairs are split by '%' and key from value by '&'; a pair that does not have exactly
			// two parts is dropped.
			if (keyValue.countTokens() == 2)
			{
				result.put(keyValue.nextToken(), keyValue.nextToken());
			}
		}
		return result;
	}

	protected final long getServiceAmount(final int type, final long col)
	{
		// Unknown types give 0, and large col values can overflow the long result.
		long divisor = 0;
		switch (type)
		{
			case 0:
				divisor = col;
				break;
			case 1:
				divisor = col * 1024;
				break;
			case 2:
				divisor = col * 1024 * 1024;
				break;
			case 3:
				divisor = col * 1024 * 1024 * 1024;
				break;
			case 4:
				divisor = col;
				break;
			case 5:
				divisor = col * 60;
				break;
			case 6:
				divisor = col * 60 * 60;
				break;
		}
		return divisor;
	}
}
