/*
 * Validates a per-minute or per-session surcharge or discount taken from the node data. When the
 * data is valid, the node puts itself into the response under "cost_addition", so later pricing
 * can read its signed value and its subject.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;

import ru.seltevo.common.Utils;

public class CostAdditionTariffTreeNode extends DefaultTariffTreeNode
{
	public static final String NAME = "cost_addition";

	public static final int OPERATION_ADDITION = 1;
	public static final int OPERATION_SUBTRACTION = 2;

	public static final int SUBJECT_MINUTE = 1;
	public static final int SUBJECT_SESSION = 2;

	// входные значения
	private float value;
	private int operation;
	private int subject;

	@Override
	public void init(String data, int deep, int nodeId)
	{
		super.init(data, deep, nodeId);

		Map<String, String> map = getDataInHash();
		this.value = Utils.parseFloat(map.get("value"), 0);

		String oper = map.get("operation");
		if ("+".equals(oper))
			this.operation = OPERATION_ADDITION;
		else if ("-".equals(oper))
			this.operation = OPERATION_SUBTRACTION;

		this.subject = Utils.parseInt(map.get("subject"), 0);

		// если не корректные параметры, то установим нулевые
		if (this.value <= 0 || !(this.operation == OPERATION_ADDITION || this.operation == OPERATION_SUBTRACTION)
				|| !(this.subject == SUBJECT_MINUTE || this.subject == SUBJECT_SESSION))
		{
			this.value = 0;
			this.operation = 0;
			this.subject = 0;
		}
		else if(operation == OPERATION_SUBTRACTION)
			this.value = -this.value;
	}

	@Override
	public void processRequest(final TariffRequest request)
	{
		if (operation != 0)
			request.setResponseParam(NAME, this);
	}

	public float getValue()
	{
		return value;
	}

	public int getSubject()
	{
		return subject;
	}
}
