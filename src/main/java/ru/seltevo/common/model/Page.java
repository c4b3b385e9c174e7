/*
 * Holds paging state (1-based page index, page size, page count, record count), turns it into a
 * MySQL-style LIMIT/OFFSET clause, and reads or writes it as XML attributes and JSON keys named by
 * the shared constants. Callers set index and size, run the query, then pass the total to
 * setRecordCount, which derives pageCount.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;

import org.json.JSONObject;
import org.w3c.dom.Element;

import ru.seltevo.common.Utils;

/**
 * Постраничный вывод
 */
public class Page
{
	/** страница без ограничения количества записей */
	public static final Page INFINITE = new Page(0, Integer.MAX_VALUE);

	public static final String RECORD_COUNT = "recordCount";
	public static final String PAGE_COUNT = "pageCount";
	public static final String PAGE_INDEX = "pageIndex";
	public static final String PAGE_SIZE = "pageSize";

	/** количество записей на странице */
	private int pageSize = 0;
	/** текущая страница */
	private int pageIndex = 0;
	/** количество страниц */
	private int pageCount = 0;
	/** количество записей */
	private int recordCount = 0;

	public Page()
	{
	}

	public Page(int pageIndex, int pageSize)
	{
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
	}
	
	@XmlAttribute
	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	@XmlAttribute
	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	@XmlAttribute
	public int getPageCount()
	{
		return pageCount;
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	public int getPageFirstRecordNumber()
	{
		// An index of 0 or below means no paging and gives 0; otherwise pages are 1-based, so
		// index 3 with size 20 starts at record 40.
		return getPageIndex() <= 0 ? 0 : ( getPageIndex() - 1 ) * getPageSize();
	}

	@XmlAttribute
	public int getRecordCount()
	{
		return recordCount;
	}

	public Page setRecordCount(int recordCount)
	{
		this.recordCount = recordCount;
		// Rounds up: 45 records at 20 per page gives ceil(2.25) = 3 pages. No records, or a size
		// of 0 or below, still reports 1 page.
		if(recordCount > 0 && pageSize > 0)
		{
			pageCount = (int)Math.ceil((double)recordCount / pageSize);
		}
		else
		{
			pageCount = 1;
		}
		return this;
	}

	public String sqlLimit()
	{
		StringBuilder result = new StringBuilder(40);
		// Gives an empty string when index or size is 0 or below, as for INFINITE, so the query
		// runs without a limit.
		if(pageIndex > 0 && pageSize > 0)
		{
			result.append(" LIMIT ");
			result.append(pageSize);
			result.append(" OFFSET ");
			result.append(getPageFirstRecordNumber());
		}
		return result.toString();
	}

	/**
	 * Each element reader returns -1 for a null element; otherwise it passes Utils.parseInt a
	 * fallback of 1 for index and count and -1 for record count and size.
	 */
	public static int getRecordCount(Element element)
	{
		int result = -1;
		if(element != null)
		{
			result = Utils.parseInt(element.getAttribute(RECORD_COUNT),-1);
		}
		return result;
	}
	
	public static int getPageIndex(Element element)
	{
		int result = -1;
		if(element != null)
		{
			result = Utils.parseInt(element.getAttribute(PAGE_INDEX),1);
		}
		return result;
	}

	public static int getPageSize(Element element)
	{
		int result = -1;
		if(element != null)
		{
			result = Utils.parseInt(element.getAttribute(PAGE_SIZE),-1);
		}
		return result;
	}
	
	public static int getPageCount(Element element)
	{
		int result = -1;
		if(element != null)
		{
			result = Utils.parseInt(element.getAttribute(PAGE_COUNT),1);
		}
		return result;
	}
	
	public static JSONObject toJson(Page page)
	{
		// A null page gives an empty JSON object.
		JSONObject pageJsonObject = new JSONObject();
		if(page != null)
		{
			pageJsonObject.put(PAGE_INDEX,page.getPageIndex());
			pageJsonObject.put(PAGE_SIZE,page.getPageSize());
			pageJsonObject.put(PAGE_COUNT,page.getPageCount());
			pageJsonObject.put(RECORD_COUNT,page.getRecordCount());
		}
		return pageJsonObject;
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();

		buf.append("{ \"pageSize\" : ");
		buf.append(pageSize);
		buf.append(", \"pageIndex\" : ");
		buf.append(pageIndex);
		buf.append(", \"pageCount\" : ");
		buf.append(pageCount);
		buf.append(", \"recordCount\" : ");
		buf.append(recordCount);
		buf.append(" }");

		return buf.toString();
	}
}
