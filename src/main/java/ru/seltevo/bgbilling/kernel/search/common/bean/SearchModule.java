/*
 * Plain data holder for a search module: an integer code, a display title and the name of the
 * class that implements the module. Each value is read and written through its own getter and
 * setter, with no checks.
 */
package ru.seltevo.bgbilling.kernel.search.common.bean;

/**
 * Модуль поиска: код, название и класс реализации.
 */
public class SearchModule
{
	private int id;
	private String title;
	private String classImpl;

	public int getId()
	{
		return id;
	}

	public void setId( int id )
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	public String getClassImpl()
	{
		return classImpl;
	}

	public void setClassImpl( String classImpl )
	{
		this.classImpl = classImpl;
	}
}
