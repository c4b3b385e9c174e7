/*
 * Represents a service action that matches calls by service operation name and an optional JEXL
 * condition over the call arguments. It is built either from stored action data or from an XML
 * element, and isCoincide performs the match.
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.common.Utils;

public class ServiceAction extends ModuleAction
{
	/**
	 * Shared engine that caches up to 100 parsed expressions, so repeated texts are not parsed
	 * again.
	 */
	private static final JexlEngine JEXL = new JexlEngine();

	static {
		JEXL.setCache(100);
	}

	final String name;
	final Set<String> operations;

	private String expression;
	
	public ServiceAction(ActionExpressionData actionExpressionData)
	{
		// The id joins the service id and the record id with an underscore.
		super(actionExpressionData.getServiceId() + "_" + actionExpressionData.getId(), actionExpressionData.getTitle());
		this.name = actionExpressionData.getServiceName();
		this.operations = new HashSet<>(Arrays.asList(actionExpressionData.getServiceOperation()));
		this.expression = actionExpressionData.getServiceExpression();
	}

	public ServiceAction(Element service)
	{
		super(service);
		
		this.name = service.getAttribute("name");
		this.expression = service.getAttribute("expression");
		
		String operation = service.getAttribute("operation");
		if (Utils.notBlankString(operation))
		{
			// Splits on pipes with surrounding whitespace, then drops blank entries, so "a || b"
			// gives {a, b}.
			operations = new HashSet<String>(Arrays.asList(operation.split("\\s*\\|\\s*")));
			operations.remove("");
		}
		else
		{
			// null means any operation matches.
			operations = null;
		}
	}
	
	public boolean isCoincide(String operation, Map<String, Object> args)
	{
		// The operation filter applies first; a non-Boolean expression result counts as false.
		if (operations != null && !operations.contains(operation))
		{
			return false;
		}
		else if (Utils.notBlankString(expression))
		{
			Expression e = JEXL.createExpression(expression);

			final Object result = e.evaluate(new MapContext(args));
			
			return result instanceof Boolean ? (Boolean)result : false;
		}
		
		//if expression is empty - return true;
		return true;
	}
}
