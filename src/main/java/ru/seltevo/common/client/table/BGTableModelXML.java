/*
 * Table model whose rows are lists of cell values, one per column, extracted from XML up front.
 * Both setData overloads clear the old rows and read each row source. For every source they ask
 * each column descriptor for its value, then fire a full data-changed event. Cell reads and writes
 * then index the stored lists directly, without consulting the XML again.
 */
package ru.seltevo.common.client.table;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.stream.events.StartElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.common.XMLUtils;

/**
 * Table model для XML таблицы.
 */
public class BGTableModelXML extends AbstractBGTableModelXML
{
	List<List<Object>> rows = new ArrayList<List<Object>>();

	public BGTableModelXML(Node moduleDoc, ResourceBundle rb, String tableId)
	{
		super( moduleDoc, rb, tableId );
	}

	public BGTableModelXML(Node moduleDoc, String baseName, String tableId)
	{
		super( moduleDoc, baseName, tableId );
	}

	public void setData( Node node )
	{
		// With this default, rows are searched at "/data/table/data/row" under the node.
		setData( node, "/data/table" );
	}

	public void setData( Node node, String path )
	{
		// Old rows are dropped first, so a path that matches nothing leaves an empty table.
		rows.clear();

		int columnCount = columns.size();
		for(Element e : XMLUtils.selectElements( node, path+"/data/row" ))
		{
			List<Object> row = new ArrayList<Object>(columnCount);
			for( int i=0; i<columnCount; i++ )
			{
				Col col = columns.get(i);
				row.add( col.getValue(e) );
			}
			rows.add( row );
		}
		fireTableDataChanged();
	}
	public void setData( XMLUtils.BGXMLEventReader reader, String path )
	{
		rows.clear();

		int columnCount = columns.size();
		// Here each start element the reader yields for the path becomes one row.
		for(StartElement e : reader.iterable( path ))
		{
			List<Object> row = new ArrayList<Object>(columnCount);
			for( int i=0; i<columnCount; i++ )
			{
				Col col = columns.get(i);
				row.add( col.getValue(e) );
			}
			rows.add( row );
		}
		fireTableDataChanged();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Returns the value stored when the data was set; it is not recomputed.
		return rows.get(rowIndex).get(columnIndex);
	}
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		List<Object> row = rows.get(rowIndex);
		if( row == null )
		{
			rows.set(rowIndex, row = new ArrayList<Object>());
		}
		row.set(columnIndex,value);
	}
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public boolean isVisible(int column) {
		return columns.get(column).visible;
	}

	@Override
	public void hideColumns()
	{

	}
}
