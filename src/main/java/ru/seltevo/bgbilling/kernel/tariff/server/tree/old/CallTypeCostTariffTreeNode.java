/*
 * Base for nodes that price a call when the request's call_type equals getCallType. init reads the
 * cost, default flag, cost type and source from the node's key/value data; when no pairs parse,
 * the whole data is read as a bare cost. processRequest writes cost, cost type and source into
 * response fields named by getFieldNames. A non-default node overwrites any earlier answer. A
 * default node only fills an empty cost, or replaces a default recorded at a depth greater than
 * its own.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.math.BigDecimal;
import java.util.Map;

import ru.seltevo.common.Utils;

public abstract class CallTypeCostTariffTreeNode extends DefaultTariffTreeNode
{
	public static final int COST_TYPE_MIN = 1;
	public static final int COST_TYPE_CALL = 2;

	public static final int COST_SOURCE_NODE = 1;
	public static final int COST_SOURCE_CDR = 2;
	public static final int COST_SOURCE_COSTMAP = 3;

	/**
	 * Price per minute or per call, depending on costType; parsed with 0 as the fallback.
	 */
	private Float cost = null;
	private boolean isDefault = false;
	private int costType = COST_TYPE_MIN;
	private int costSource = COST_SOURCE_NODE;

	protected abstract int getCallType();

	@Override
	public void init(String data, int deep, int nodeId)
	{
		super.init(data, deep, nodeId);
		Map<String, String> params = getDataInHash();
		try
		{
			cost = Utils.parseFloat(Utils.maskNull(params.get("cost")), 0f);
			isDefault = params.containsKey("default");

			if (Utils.maskNull(params.get("cost_type")).equals("call"))
				costType = COST_TYPE_CALL;

			String source = params.get("cost_source");
			if (source != null)
			{
				if ("cdr".equals(source))
					costSource = COST_SOURCE_CDR;
				else if ("costMap".equals(source))
					costSource = COST_SOURCE_COSTMAP;
			}
		}
		catch (Exception e)
		{}

		// When no key/value pairs were parsed, the data is read as a plain number: for example,
		// "1.5" gives cost 1.5, and the node is never default.
		if (params.size() == 0)
		{
			try
			{
				cost = Utils.parseFloat(Utils.maskNull(_data), 0f);
				isDefault = false;
			}
			catch (Exception e)
			{}
		}

	}

	@Override
	public void processRequest(TariffRequest request)
	{
		FieldNames names = getFieldNames();

		// Requests without call_type, or with a call type belonging to other nodes, leave the
		// request untouched.
		Integer callType = (Integer) request.getRequestParam("call_type");

		if (callType != null)
		{
			int calltype = getCallType();
			if (callType.intValue() == calltype)
			{
				Integer acceptDeep = (Integer) request.getResponseParam(names.acceptDeepField);
				// True when a default answer was recorded at a depth greater than this node's,
				// which this node may then override.
				boolean acceptInParent = (acceptDeep != null && acceptDeep > _deep);

				boolean acceptDefault = request.getResponseParam(names.acceptDefaultField) != null;

				Float cost;
				int costSource;

				// In costMap mode, a cost found under "costMapCost" replaces the node's cost and
				// the reported source becomes the node source; without it, the node's own cost is
				// used.
				if (this.costSource == COST_SOURCE_COSTMAP)
				{
					costSource = COST_SOURCE_NODE;

					BigDecimal bdCost = (BigDecimal) request.getResponseParam("costMapCost");
					if (bdCost != null)
					{
						cost = bdCost.floatValue();

						Integer costMapItemId = (Integer) request.getResponseParam("costMapItemId_");
						// Only a negative item id is copied to the prefixed costMapItemId field.
						if (costMapItemId != null && costMapItemId < 0)
							request.setResponseParam(names.costMapItemId, costMapItemId);
					}
					else
						cost = this.cost;
				}
				else
				{
					costSource = this.costSource;
					cost = this.cost;
				}

				if (!isDefault)
				{
					request.setAccepted();
					request.setResponseParam(names.costField, cost);
					request.setResponseParam(names.costTypeField, Integer.valueOf(costType));
					request.setResponseParam(names.costSourceField, Integer.valueOf(costSource));
					// A non-default answer clears both default markers, so a later default node
					// finds a cost set and no marker, and cannot replace it.
					request.dropResponseParam(names.acceptDeepField);
					request.dropResponseParam(names.acceptDefaultField);
				}
				else if (request.getResponseParam(names.costField) == null
						|| (acceptDefault && acceptInParent))
				{
					// Default answer: the depth and the default marker are recorded so that a
					// shallower default node can later take over.
					request.setAccepted();
					request.setResponseParam(names.costField, cost);
					request.setResponseParam(names.costTypeField, Integer.valueOf(costType));
					request.setResponseParam(names.costSourceField, Integer.valueOf(costSource));
					request.setResponseParam(names.acceptDeepField, Integer.valueOf(_deep));
					request.setResponseParam(names.acceptDefaultField, "1");
				}
			}
		}
	}

	public static class FieldNames
	{
		public String prefix;
		public String costField;
		public String costTypeField;
		public String costSourceField;
		public String acceptDefaultField;
		public String acceptDeepField;
		public String costMapItemId;

		public FieldNames(String prefix)
		{
			this.prefix = prefix;
			this.costField = prefix + "min_cost";
			this.costTypeField = prefix + "cost_type";
			this.costSourceField = prefix + "cost_source";
			this.acceptDeepField = prefix + "accept_deep";
			this.acceptDefaultField = prefix + "accept_default";
			this.costMapItemId = prefix + "costMapItemId";
		}
	}

	/**
	 * Shared field names with an empty prefix, giving plain keys such as min_cost and cost_type;
	 * getFieldNames can be overridden to return prefixed names.
	 */
	public static FieldNames DEFAULT_FIELD_NAMES = new FieldNames("");

	protected FieldNames getFieldNames()
	{
		return DEFAULT_FIELD_NAMES;
	}
}
