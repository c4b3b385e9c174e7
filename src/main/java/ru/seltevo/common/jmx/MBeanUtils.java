/*
 * Offers string-based helpers over the platform MBean server: invoking a no-argument operation,
 * reading and writing an attribute, rendering one MBean or every MBean matching a pattern as
 * tab-separated text, and unregistering by name. mbeanSet looks up the attribute's declared type
 * in the MBean's metadata and converts the text value before setting it. It then reads the value
 * back through mbeanGet, so the caller sees what was stored.
 */
package ru.seltevo.common.jmx;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;

public class MBeanUtils
{
	private static final Logger logger = LogManager.getLogger();

	public static String mbeanInvoke(String objectName, String operationName)
			throws Exception
	{
		logger.info("mbeanInvoke " + objectName + " " + operationName);
		MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName(objectName);
		// Only no-argument operations can be called; the result is turned into text with
		// String.valueOf, so a null result gives "null".
		return String.valueOf(mBeanServer.invoke(name, operationName, new Object[0], new String[0]));
	}

	public static String mbeanGet(String objectName, String attribute)
			throws Exception
	{
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

		try
		{
			return String.valueOf(mbs.getAttribute(new ObjectName(objectName), attribute));
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	public static String mbeanSet(String objectName, String attribute, String value)
			throws Exception
	{
		logger.info("mbeanSet " + objectName + " " + attribute + " to " + value);
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

		try
		{
			String type = "";

			// If the attribute is absent from the metadata, type stays empty and the value is
			// passed on as a String.
			for (MBeanAttributeInfo i : mbs.getMBeanInfo(new ObjectName(objectName)).getAttributes())
			{
				if (attribute.equals(i.getName()))
				{
					type = i.getType();
					break;
				}
			}

			Object converted = value;

			// Types are matched by substring in this order; type "double" with value "1.5" becomes
			// a Double, and any unmatched type leaves the String unchanged.
			if (type.contains("java.lang.Double") || type.contains("double"))
				converted = Utils.parseDouble(value, 0.0);
			else if (type.contains("java.lang.Float") || type.contains("float"))
				converted = Utils.parseFloat(value, 0.0f);
			else if (type.contains("java.lang.Boolean") || type.contains("boolean"))
				converted = Utils.parseBoolean(value, false);
			else if (type.contains("java.lang.Integer") || type.contains("int"))
				converted = Utils.parseInt(value);
			else if (type.contains("java.lang.Long") || type.contains("long"))
				converted = Utils.parseLong(value);

			logger.info("Setting " + objectName + " " + attribute + " to " + converted + " (" + converted.getClass().getName() + ")");

			mbs.setAttribute(new ObjectName(objectName), new Attribute(attribute, converted));
			// Returns the value read back after setting, not the converted input.
			return mbeanGet(objectName, attribute);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	public static String mbeanInfo(String objectNameString)
			throws Exception
	{
		MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
		ObjectName objectName = new ObjectName(objectNameString);

		StringBuilder sb = new StringBuilder();

		mbeanInfo(mBeanServer, objectName, sb);

		return sb.toString();
	}

	/**
	 * Writes one line per attribute (name, type, current value or a marker, writability,
	 * description), then one line per operation (name, return type, description).
	 */
	private static void mbeanInfo(MBeanServer mBeanServer, ObjectName objectName, StringBuilder sb)
			throws Exception
	{
		MBeanInfo info = mBeanServer.getMBeanInfo(objectName);

		sb.append("MBean ").append(objectName).append('\n');
		sb.append("Attributes:\n");

		for (MBeanAttributeInfo i : info.getAttributes())
		{
			sb.append("  ").append(i.getName()).append("\t\t").append(i.getType()).append('\t');

			if (i.isReadable())
			{
				try
				{
					sb.append(mBeanServer.getAttribute(objectName, i.getName())).append('\t');
				}
				catch (Exception ex)
				{
					// A failing read is marked "notSupported" so one attribute cannot abort the
					// whole dump.
					sb.append("notSupported").append('\t');
				}
			}
			else
			{
				sb.append("notReadable").append('\t');
			}

			if (i.isWritable())
				sb.append("writable, ");
			else
				sb.append("notWritable, ");

			sb.append(i.getDescription()).append('\n');
		}

		sb.append("Operations:\n");

		for (MBeanOperationInfo i : info.getOperations())
			sb.append("  ").append(i.getName()).append("\t\t").append(i.getReturnType()).append('\t').append(i.getDescription()).append('\n');

		// Drops the final newline, which always exists because "Operations:\n" is appended even
		// when there are no operations.
		sb.setLength(sb.length() - 1);
	}

	public static String mbeanQuery(String objectNameString)
			throws Exception
	{
		StringBuilder sb = new StringBuilder();

		MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
		ObjectName objectName = null;
		// A blank pattern defaults to all MBeans whose domain starts with "ru.".
		if (Utils.notBlankString(objectNameString))
			objectName = new ObjectName(objectNameString);
		else
			objectName = new ObjectName("ru.*:*");

		for (ObjectName name : mBeanServer.queryNames(objectName, null))
		{
			mbeanInfo(mBeanServer, name, sb);
			sb.append("\n\n");
		}

		// Each block is followed by two newlines; trimming one leaves a single trailing newline
		// and a blank line between blocks.
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);

		return sb.toString();
	}

	/**
	 * A null name is ignored, and failures are logged to the caller's logger instead of being
	 * thrown.
	 */
	public static void unregisterMBean(ObjectName objectName, Logger logger)
	{
		if (objectName != null)
		{
			try
			{
				MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
				mBeanServer.unregisterMBean(objectName);
			}
			catch (Exception e)
			{
				logger.error(e.getMessage(), e);
			}
		}
	}

	public static void main(String[] args)
			throws Exception
	{
		// Prints every MBean registered on the platform server.
		System.out.println(mbeanQuery("*:*"));
	}
}
