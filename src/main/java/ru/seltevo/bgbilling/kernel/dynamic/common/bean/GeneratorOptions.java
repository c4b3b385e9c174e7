/*
 * Collects the inputs for generating class source: the full class name, the superclass, sets of
 * imports and interface names, and raw resource text. The package name and the simple name are
 * derived from the full name on each call. Each set getter creates and stores an empty HashSet on
 * first access, so callers can add to the returned set directly.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import java.util.HashSet;
import java.util.Set;

public class GeneratorOptions
{
	private String fullClassName;
	private String superclassName;

	private Set<String> defaultImports;
	private Set<String> interfaceNames;
	private Set<String> derivingInterfaceNames;

	private String rawResourceData;

	/**
	 * Takes everything before the last dot, so "a.b.Foo" gives "a.b". A name with no dot, or with
	 * its only dot at index 0, gives "". Throws NullPointerException if the full name was never
	 * set.
	 */
	public String getPackageName()
	{
		int k = getFullClassName().lastIndexOf('.');
		if( k > 0 )
			return getFullClassName().substring(0, k);
		else
			return "";
	}

	public String getSimpleClassName()
	{
		return DynamicClass.getResourceSimpleName(getFullClassName());
	}

	public String getFullClassName()
	{
		return fullClassName;
	}

	public void setFullClassName( String fullClassName )
	{
		this.fullClassName = fullClassName;
	}

	public String getSuperclassName()
	{
		return superclassName;
	}

	public void setSuperclassName( String superclassName )
	{
		this.superclassName = superclassName;
	}

	public Set<String> getDefaultImports()
	{
		// Replaces a null field, including a null passed to the setter, with a new empty HashSet
		// stored in the field. The returned set is therefore never null, and later calls return
		// the same instance.
		return defaultImports == null ? defaultImports=new HashSet<String>() : defaultImports;
	}

	public void setDefaultImports( Set<String> defaultImports )
	{
		this.defaultImports = defaultImports;
	}

	public void setInterfaceNames( Set<String> interfaceNames )
	{
		this.interfaceNames = interfaceNames;
	}

	public Set<String> getInterfaceNames()
	{
		return interfaceNames == null ? interfaceNames=new HashSet<String>() : interfaceNames;
	}

	public void setDerivingInterfaceNames( Set<String> derivingInterfaceNames )
	{
		this.derivingInterfaceNames = derivingInterfaceNames;
	}

	public Set<String> getDerivingInterfaceNames()
	{
		return derivingInterfaceNames == null ? derivingInterfaceNames=new HashSet<String>() : derivingInterfaceNames;
	}

	public String getRawResourceData()
	{
		return rawResourceData;
	}

	public void setRawResourceData( String rawResourceData )
	{
		this.rawResourceData = rawResourceData;
	}
}
