/*
 * Exposes any object through JMX as a DynamicMBean by reflecting over its methods and public
 * fields marked with MBeanAttribute and MBeanOperation. newInstance scans the bean's class once
 * and builds two name-keyed sorted maps of entries. The instance keeps the bean and those maps,
 * and every JMX read, write, invoke or metadata call looks up an entry and calls its reflected
 * getter, setter, field or method on the bean. The register overloads build an instance and skip
 * beans with nothing annotated. They then derive or accept an ObjectName, register the instance
 * with an MBean server, and log failures instead of throwing them.
 */
package ru.seltevo.common.jmx;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;

public class AnnotatedMBean
		implements DynamicMBean
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Target object on which every reflected getter, setter, field access and operation is
	 * performed.
	 */
	private final Object bean;
	/**
	 * Attribute entries keyed by attribute name; newInstance supplies a TreeMap, so getAttributes
	 * and getMBeanInfo walk attributes in name order.
	 */
	private final SortedMap<String, MBeanAttributeEntry> attributeMap;
	/**
	 * Operations keyed by method name alone, so annotated overloads share one key and the one put
	 * last replaces the earlier ones.
	 */
	private final SortedMap<String, MBeanOperationEntry> operationMap;

	/**
	 * Stores the maps as given; getAttributeMap and getOperationMap return these same instances.
	 */
	public AnnotatedMBean(Object bean, SortedMap<String, MBeanAttributeEntry> attributeMap, SortedMap<String, MBeanOperationEntry> operationMap)
	{
		this.bean = bean;
		this.attributeMap = attributeMap;
		this.operationMap = operationMap;
	}

	/**
	 * Builds the maps in three passes: annotated methods across the class hierarchy and its
	 * interfaces, then a rebinding pass over the class's public methods for attributes already
	 * found, then annotated public fields.
	 */
	public static AnnotatedMBean newInstance(Object annotatedBean)
	{
		final Class<?> clazz = annotatedBean.getClass();

		final SortedMap<String, MBeanAttributeEntry> attributeMap = new TreeMap<>();
		final SortedMap<String, MBeanOperationEntry> operationMap = new TreeMap<>();

		// The LinkedHashMap-backed set keeps first-seen order and drops a Method already collected
		// from another level, so each method is examined once.
		Set<Method> methodList = Collections.newSetFromMap(new LinkedHashMap<>());

		// Walks from the concrete class up to, but not including, Object. At each level the direct
		// interfaces' public methods go in before the class's own, so an annotation on an
		// interface method is seen even when the implementing method has none.
		for (Class<?> superClass = clazz; superClass != null && !superClass.equals(Object.class); superClass = superClass.getSuperclass())
		{
			for (Class<?> iface : superClass.getInterfaces())
				methodList.addAll(Arrays.asList(iface.getMethods()));
			methodList.addAll(Arrays.asList(superClass.getMethods()));
		}

		for (Method method : methodList)
		{
			MBeanOperation mBeanOperation = method.getAnnotation(MBeanOperation.class);
			// An operation annotation wins; such a method is never also treated as an attribute
			// accessor.
			if (mBeanOperation != null)
			{
				MBeanOperationEntry operation = new MBeanOperationEntry();
				operation.method = method;
				operation.description = mBeanOperation.description();
				operationMap.put(method.getName(), operation);
			}
			else
			{
				MBeanAttribute mBeanAttribute = method.getAnnotation(MBeanAttribute.class);
				if (mBeanAttribute == null)
					continue;

				boolean getter = false;
				boolean setter = false;
				String name = method.getName();

				// A no-argument "getMaxSize" becomes the getter of attribute "maxSize".
				if (name.startsWith("get") && name.length() > 3 && Character.isUpperCase(name.codePointAt(3)) && method.getParameterTypes().length == 0)
				{
					name = name.substring(3, 4).toLowerCase() + name.substring(4);
					getter = true;
				}
				else if (name.startsWith("is") && Character.isUpperCase(name.codePointAt(2)) && method.getParameterTypes().length == 0)
				{
					name = name.substring(2, 3).toLowerCase() + name.substring(3);
					getter = true;
				}
				else if (method.getReturnType() != Void.class && method.getParameterTypes().length == 0)
				{
					getter = true;
				}
				else if (name.startsWith("set") && name.length() > 3 && Character.isUpperCase(name.codePointAt(3)))
				{
					name = name.substring(3, 4).toLowerCase() + name.substring(4);
					setter = true;
				}
				else if (method.getReturnType() == Void.class && method.getParameterTypes().length == 1)
				{
					setter = true;
				}

				if (!getter && !setter)
					continue;

				// A getter and a setter with the same derived name merge into one entry; a later
				// accessor of the same kind replaces an earlier one.
				MBeanAttributeEntry attribute = attributeMap.get(name);

				if (attribute == null)
				{
					attribute = new MBeanAttributeEntry();
					attribute.name = name;
					attributeMap.put(name, attribute);
				}

				if (getter)
					attribute.getter = method;
				else
					attribute.setter = method;

				// The first non-blank description is kept; a blank one can still be filled in by a
				// later annotated accessor or field of the same attribute.
				if (Utils.isBlankString(attribute.description))
					attribute.description = mBeanAttribute.description();
			}
		}

		// обработка всего класса в целом для поиска неаннотированных методов get.. is.. set
		for (Method method : clazz.getMethods())
		{
			boolean getter = false;
			boolean setter = false;
			String name = method.getName();

			// Unlike the first pass, the get and is rules here do not require zero parameters.
			if (name.startsWith("get") && name.length() > 3 && Character.isUpperCase(name.codePointAt(3)))
			{
				name = name.substring(3, 4).toLowerCase() + name.substring(4);
				getter = true;
			}
			else if (name.startsWith("is") && name.length() > 2 && Character.isUpperCase(name.codePointAt(2)))
			{
				name = name.substring(2, 3).toLowerCase() + name.substring(3);
				getter = true;
			}
			else if (method.getReturnType() != Void.class && method.getParameterTypes().length == 0)
			{
				getter = true;
			}
			else if (name.startsWith("set") && name.length() > 3 && Character.isUpperCase(name.codePointAt(3)))
			{
				name = name.substring(3, 4).toLowerCase() + name.substring(4);
				setter = true;
			}
			else if (method.getReturnType() == Void.class && method.getParameterTypes().length == 1)
			{
				setter = true;
			}

			if (!getter && !setter)
				continue;

			MBeanAttributeEntry attribute = attributeMap.get(name);

			// This pass only rebinds accessors of attributes the annotation pass already created
			// and never adds entries; for a given name, the matching method met last in
			// clazz.getMethods() is the one kept.
			if (attribute == null)
				continue;

			if (getter)
				attribute.getter = method;
			else
				attribute.setter = method;
		}

		// поля
		for (Field f : clazz.getFields())
		{
			// Only public fields are scanned. An annotated field named like an accessor-derived
			// attribute joins that entry: a public field maxSize and a method getMaxSize share
			// "maxSize", and reads still prefer the getter.
			MBeanAttribute mBeanAttribute = f.getAnnotation(MBeanAttribute.class);
			if (mBeanAttribute != null)
			{
				MBeanAttributeEntry attribute = attributeMap.get(f.getName());

				if (attribute == null)
				{
					attribute = new MBeanAttributeEntry();
					attribute.name = f.getName();
					attributeMap.put(f.getName(), attribute);
				}

				attribute.field = f;

				if (Utils.isBlankString(attribute.description))
					attribute.description = mBeanAttribute.description();
			}
		}

		return new AnnotatedMBean(annotatedBean, attributeMap, operationMap);
	}

	/**
	 * Registers with the platform server under a name derived from the bean's class, trying
	 * numeric suffixes if the name is taken.
	 */
	public static ObjectName register(Object annotatedBean)
	{
		MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();

		return register(mBeanServer, annotatedBean);
	}

	/**
	 * The suffix becomes the name key or an extra key property. A name clash is not retried: the
	 * error is logged and null is returned.
	 */
	public static ObjectName register(Object annotatedBean, String suffix)
	{
		MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();

		return register(mBeanServer, annotatedBean, suffix, false);
	}

	public static ObjectName register(MBeanServer mBeanServer, Object annotatedBean)
	{
		return register(mBeanServer, annotatedBean, null, true);
	}

	/**
	 * Uses the given object name verbatim and returns nothing; any failure, including a duplicate
	 * name, is only logged.
	 */
	public static void register(String objectName, Object annotatedBean)
	{
		try
		{
			AnnotatedMBean annotatedMBean = newInstance(annotatedBean);

			// A bean with no annotated attributes or operations is silently left unregistered.
			if (annotatedMBean.getAttributeMap().size() == 0 && annotatedMBean.getOperationMap().size() == 0)
				return;

			ObjectName objName = new ObjectName(objectName);

            ManagementFactory.getPlatformMBeanServer().registerMBean(annotatedMBean, objName);

			logger.info("Register MBean " + objectName);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the registered ObjectName, or null when nothing is annotated, when every suffix is
	 * taken, or when any other exception is logged.
	 */
	private static ObjectName register(MBeanServer mBeanServer, Object annotatedBean, String name, boolean autoSuffix)
	{
		try
		{
			AnnotatedMBean annotatedMBean = newInstance(annotatedBean);

			if (annotatedMBean.getAttributeMap().size() == 0 && annotatedMBean.getOperationMap().size() == 0)
				return null;

			Class<?> clazz = annotatedBean.getClass();

			logger.debug("register: clazz={}", clazz.getName());

			// The domain is the package name, so class ru.a.Foo gives "ru.a:type=Foo".
			String type = clazz.getPackage().getName();
			// Anonymous classes have a blank simple name, so the type is cut from the binary name
			// after the package prefix: "ru.a.Foo$1" gives "Foo$1".
			if (Utils.isBlankString(clazz.getSimpleName()))
				type += ":type=" + clazz.getName().substring(clazz.getPackage().getName().length() + 1);
			else
				type += ":type=" + clazz.getSimpleName();

			logger.debug("register: type={}", type);

			// A name "main" adds ",name=main"; a name with '=' after its first character, such as
			// "k=v", is appended as its own key property.
			if (Utils.notBlankString(name))
				type += "," + (name.indexOf("=") > 0 ? name : "name=" + name);

			logger.debug("register: name={}; type={}", name, type);

			if (!autoSuffix)
			{
				ObjectName objectName = new ObjectName(type);

				logger.info("Register MBean " + type);

				mBeanServer.registerMBean(annotatedMBean, objectName);

				return objectName;
			}

			// Tries the plain name, then "-1" through "-99" appended to the last property value,
			// e.g. "ru.a:type=Foo-1". Only InstanceAlreadyExistsException moves on to the next
			// suffix; other errors reach the outer catch.
			for (int i = 0; i < 100; i++)
			{
				try
				{
					ObjectName objectName = new ObjectName(type + (i > 0 ? "-" + i : ""));

					mBeanServer.registerMBean(annotatedMBean, objectName);

					logger.info("Register MBean " + type);

					return objectName;
				}
				catch (InstanceAlreadyExistsException ignored)
				{
					// имя занято - пробуем следующий суффикс
				}
			}
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
		}

		return null;
	}

	public SortedMap<String, MBeanAttributeEntry> getAttributeMap()
	{
		return attributeMap;
	}

	public SortedMap<String, MBeanOperationEntry> getOperationMap()
	{
		return operationMap;
	}

	@Override
	public Object getAttribute(String attribute)
			throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		MBeanAttributeEntry entry = attributeMap.get(attribute);

		if (entry == null)
			throw new AttributeNotFoundException(attribute);

		// A getter takes precedence over a field of the same attribute.
		if (entry.getter != null)
		{
			try
			{
				return entry.getter.invoke(bean);
			}
			catch (IllegalArgumentException e)
			{
				throw new ReflectionException(e);
			}
			catch (IllegalAccessException e)
			{
				throw new ReflectionException(e);
			}
			catch (InvocationTargetException e)
			{
				throw new ReflectionException(e);
			}
		}

		if (entry.field != null)
		{
			try
			{
				return entry.field.get(bean);
			}
			catch (IllegalArgumentException e)
			{
				throw new ReflectionException(e);
			}
			catch (IllegalAccessException e)
			{
				throw new ReflectionException(e);
			}
		}

		// Reached by setter-only entries, which have neither a getter nor a field to read.
		throw new AttributeNotFoundException(attribute);
	}

	@Override
	public void setAttribute(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		MBeanAttributeEntry entry = attributeMap.get(attribute.getName());
		if (entry == null)
			throw new AttributeNotFoundException(attribute.getName());

		entry.set(bean, attribute.getValue());
	}

	/**
	 * Builds the list from every attribute entry regardless of the names passed in; entries whose
	 * read fails are logged and left out.
	 */
	@Override
	public AttributeList getAttributes(String[] attributes)
	{
		AttributeList result = new AttributeList();
		for (Map.Entry<String, MBeanAttributeEntry> e : attributeMap.entrySet())
		{
			try
			{
				result.add(new Attribute(e.getKey(), e.getValue().get(bean)));
			}
			catch (Exception ex)
			{
				logger.error(ex.getMessage(), ex);
			}
		}
		return result;
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes)
	{
		// Each attribute is set independently, so one failure is logged and the remaining ones are
		// still applied.
		for (Attribute attribute : attributes.asList())
		{
			try
			{
				MBeanAttributeEntry entry = attributeMap.get(attribute.getName());
				if (entry == null)
					throw new AttributeNotFoundException(attribute.getName());

				entry.set(bean, attribute.getValue());
			}
			catch (Exception e)
			{
				logger.error(e.getMessage());
			}
		}

		return attributes;
	}

	/**
	 * The operation is found by name only; the signature is not consulted, and params go straight
	 * to Method.invoke. Any failure, including an exception thrown by the operation itself,
	 * surfaces as ReflectionException.
	 */
	@Override
	public Object invoke(String actionName, Object[] params, String[] signature)
			throws MBeanException, ReflectionException
	{
		MBeanOperationEntry operation = operationMap.get(actionName);
		if (operation == null)
			throw new ReflectionException(new NoSuchMethodException(actionName));

		try
		{
			return operation.method.invoke(bean, params);
		}
		catch (Exception e)
		{
			throw new ReflectionException(e);
		}
	}

	/**
	 * Entries whose toInfo throws are logged and omitted, such as setter-only attributes, which
	 * have no type source.
	 */
	@Override
	public MBeanInfo getMBeanInfo()
	{
		List<MBeanAttributeInfo> attributes = new ArrayList<>();
		List<MBeanOperationInfo> operations = new ArrayList<>();

		for (Map.Entry<String, MBeanAttributeEntry> e : attributeMap.entrySet())
		{
			try
			{
				attributes.add(e.getValue().toInfo());
			}
			catch (Exception ex)
			{
				logger.error(ex.getMessage(), ex);
			}
		}

		for (Map.Entry<String, MBeanOperationEntry> e : operationMap.entrySet())
		{
			try
			{
				operations.add(e.getValue().toInfo());
			}
			catch (Exception ex)
			{
				logger.error(ex.getMessage(), ex);
			}
		}

		// Constructors and notifications are empty, and the MBean description is a fixed string.
		MBeanInfo result = new MBeanInfo(bean.getClass().getName(), "description",
				attributes.toArray(new MBeanAttributeInfo[attributes.size()]), new MBeanConstructorInfo[0],
				operations.toArray(new MBeanOperationInfo[operations.size()]), new MBeanNotificationInfo[0]);

		return result;
	}

	/**
	 * Pairs an annotated method with its description; toInfo lets JMX derive the operation's name,
	 * parameters and return type from the Method.
	 */
	static class MBeanOperationEntry
	{
		Method method;
		String description;

		public MBeanOperationInfo toInfo()
		{
			return new MBeanOperationInfo(description, method);
		}
	}

	/**
	 * One attribute; any of getter, setter and field may be null, and get and set pick whichever
	 * is present.
	 */
	static class MBeanAttributeEntry
	{
		String name;
		Method getter;
		Method setter;
		Field field;
		String description;

		/**
		 * Prefers the setter, then a field; with neither it throws AttributeNotFoundException.
		 * Reflection errors, including exceptions thrown inside the setter, are wrapped in
		 * ReflectionException.
		 */
		public void set(Object bean, Object value)
				throws ReflectionException, AttributeNotFoundException
		{
			if (setter != null)
			{
				try
				{
					setter.invoke(bean, value);
					return;
				}
				catch (IllegalArgumentException e)
				{
					throw new ReflectionException(e);
				}
				catch (IllegalAccessException e)
				{
					throw new ReflectionException(e);
				}
				catch (InvocationTargetException e)
				{
					throw new ReflectionException(e);
				}
			}
			else if (field != null)
			{
				try
				{
					field.set(bean, value);
					return;
				}
				catch (IllegalArgumentException e)
				{
					throw new ReflectionException(e);
				}
				catch (IllegalAccessException e)
				{
					throw new ReflectionException(e);
				}
			}

			throw new AttributeNotFoundException("Set attribute not supported for " + name);
		}

		/**
		 * Mirrors getAttribute's order, getter before field, so multi-attribute reads behave like
		 * single ones.
		 */
		public Object get(Object bean) throws AttributeNotFoundException, ReflectionException
		{
			if (getter != null)
			{
				try
				{
					return getter.invoke(bean);
				}
				catch (IllegalArgumentException e)
				{
					throw new ReflectionException(e);
				}
				catch (IllegalAccessException e)
				{
					throw new ReflectionException(e);
				}
				catch (InvocationTargetException e)
				{
					throw new ReflectionException(e);
				}
			}

			if (field != null)
			{
				try
				{
					return field.get(bean);
				}
				catch (IllegalArgumentException e)
				{
					throw new ReflectionException(e);
				}
				catch (IllegalAccessException e)
				{
					throw new ReflectionException(e);
				}
			}

			throw new AttributeNotFoundException(name);
		}

		public MBeanAttributeInfo toInfo()
		{
			// For a setter-only entry, field is null here and this line throws, which getMBeanInfo
			// catches.
			Class<?> type = this.getter != null ? this.getter.getReturnType() : this.field.getType();
			// Writable when there is a setter or a non-final field; readability is always reported
			// as true.
			boolean isWritable = setter != null || (field != null && (field.getModifiers() & Modifier.FINAL) == 0);

			// The description falls back to the attribute name, and the isIs flag is set when the
			// getter's name starts with "is".
			return new MBeanAttributeInfo(this.name, type.getName(), Utils.notEmptyString(description) ? description
					: this.name, true, isWritable, getter != null && getter.getName().startsWith("is"));
		}
	}
}
