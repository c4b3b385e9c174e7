package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Конфигурация модуля таблицей "параметр - значение": строки вида ключ=значение текста
 * конфигурации редактируются в таблице, остальные строки (комментарии, пустые) сохраняются как есть.
 */
public class BGServiceConfigModulePatternPanel extends JPanel
{
	private final DefaultTableModel model = new DefaultTableModel( new Object[] { "Параметр", "Значение" }, 0 )
	{
		@Override
		public boolean isCellEditable( int row, int column )
		{
			return column == 1;
		}
	};
	private final JTable table = new JTable( model );
	/** Строки текста; для строк ключ=значение - null (значение берется из таблицы по порядку). */
	private final List<String> lines = new ArrayList<>();

	public BGServiceConfigModulePatternPanel()
	{
		super( new BorderLayout() );
		add( new JScrollPane( table ), BorderLayout.CENTER );
	}

	/**
	 * Панель для конфигурации модуля moduleId: прежние данные сбрасываются.
	 */
	public void init( String module, int moduleId )
	{
		setDataPatternTable( "" );
	}

	/**
	 * Разбирает текст конфигурации в таблицу.
	 */
	public void setDataPatternTable( String text )
	{
		// Commits an open cell edit before the rows are removed, so no editor stays open over a
		// row that no longer exists.
		if( table.isEditing() )
			table.getCellEditor().stopCellEditing();
		lines.clear();
		model.setRowCount( 0 );
		// The limit -1 keeps trailing empty strings, so a trailing newline survives a round trip:
		// "a=1\n" splits into "a=1" and "", and getTextConfig writes "a=1\n" back.
		for( String line : text.split( "\n", -1 ) )
		{
			int pos = line.indexOf( '=' );
			// A line needs a non-empty key (pos > 0) and must not be a # comment, even if the
			// comment contains '='. All other lines, including "=x", are kept verbatim.
			if( pos > 0 && !line.trim().startsWith( "#" ) )
			{
				// The key is trimmed but the value is not, so "a = 1" is written back as "a= 1".
				model.addRow( new Object[] { line.substring( 0, pos ).trim(), line.substring( pos + 1 ) } );
				lines.add( null );
			}
			else
				lines.add( line );
		}
	}

	/**
	 * Текст конфигурации с значениями из таблицы.
	 */
	public String getTextConfig()
	{
		// Commits the value being typed, so it is included in the returned text.
		if( table.isEditing() )
			table.getCellEditor().stopCellEditing();
		StringBuilder text = new StringBuilder();
		int row = 0;
		for( int i = 0; i < lines.size(); i++ )
		{
			if( i > 0 )
				text.append( '\n' );
			if( lines.get( i ) != null )
				text.append( lines.get( i ) );
			else
			{
				// Table rows are consumed in the order of the null placeholders. Adding, removing
				// or reordering rows would break this mapping.
				text.append( model.getValueAt( row, 0 ) ).append( '=' ).append( model.getValueAt( row, 1 ) );
				row++;
			}
		}
		return text.toString();
	}
}
