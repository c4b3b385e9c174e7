/*
 * Provides a contract search panel by date range: a period panel above the inherited parameter
 * list. The filter flag picks the mode. false adds the X and >>> buttons and wires them to
 * resetAction and doFilter; true builds only the period panel. doFilter sends both date strings
 * and the chosen parameters to openPanel under type "c5". getFilter builds a FilterEntityAttrDate,
 * and putParams writes the same values into a caller's map under "dateParameter_" keys.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrDate;

public class ContractFilter_Date
	extends ContractFilter_Default
{
	// Диапазон дат
	private BGControlPanelPeriodNoB periodPanel = new BGControlPanelPeriodNoB();

	private JButton resetButton = new JButton( "X" );
	private JButton okButton = new JButton( ">>>" );

	// фильтр в поиске или пользовательский фильтр 
	private boolean filter;

	/**
	 * The no-argument form builds the panel with its reset and search buttons.
	 */
	public ContractFilter_Date()
	{
		this( false );
	}

	public ContractFilter_Date( boolean filter )
	{
		this.filter = filter;

		jbInit();

		// Listeners are attached only in the mode where jbInit added the buttons; jbInit checks
		// the same flag.
		if( !filter )
		{
			okButton.addActionListener( e -> doFilter( true ) );
			resetButton.addActionListener( e -> resetAction() );
		}
	}

	private void jbInit()
	{
		JPanel topPanel = new JPanel( new GridBagLayout() );

		if( !filter )
		{
			JPanel okCancelPanel = new JPanel();
			okCancelPanel.setLayout( new GridBagLayout() );
			okCancelPanel.add( Box.createHorizontalStrut( 1 ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			okCancelPanel.add( resetButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			okCancelPanel.add( okButton, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets( 0, 5, 0, 5 ), 0, 0 ) );
			// The button row goes in row 1, below the period panel in row 0.
			topPanel.add( okCancelPanel, new GridBagConstraints( 0, 1, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
		}
		topPanel.setBorder( new BGTitleBorder( " Диапазон " ) );
		topPanel.add( periodPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets( 0, 5, 5, 0 ), 0, 0 ) );

		paramsList.setBorder( new BGTitleBorder( " Параметры " ) );
		setLayout( new GridBagLayout() );
		add( topPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
				0, 0, 0, 0 ), 0, 0 ) );
		add( paramsList, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	@Override
	public void setParametersList( Element el )
	{
		// Uses the parameters block whose pt attribute is "c5", the same type that doFilter sends.
		setParameters( el, "c5", true, false );
	}

	/**
	 * Заполнение параметров
	 */
	public void setParametersList()
	{
		// Loads the type "5" contract parameters directly from the admin module. The list is
		// filled from the first //table/data element only when checkStatus accepts the reply.
		Request req = new Request();
		req.setModule( "admin" );
		req.setAction( "ContractParameters" );
		req.setAttribute( "type", "5" );
		Document doc = getDocument( req );
		if( ClientUtils.checkStatus( doc ) )
		{
			setParameters( XMLUtils.selectElement( doc, "//table/data" ), true, false );
		}
	}

	@Override
	public void setData()
	{
		// Setting data only clears the period.
		resetAction();
	}

	@Override
	public void resetAction()
	{
		// Null on both ends clears the date range.
		periodPanel.setDateCalendar1( null );
		periodPanel.setDateCalendar2( null );

	}

	@Override
	public void doFilter( boolean new_page )
	{
		doFilter( "c5", new_page );
	}

	/**
	 * The type is a parameter here, so a caller can send the same dates and parameters under a
	 * type other than "c5".
	 */
	protected void doFilter( String type, boolean new_page )
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put( "date1", periodPanel.getDateString1() );
		params.put( "date2", periodPanel.getDateString2() );
		params.put( "parameters", paramsList.getListValues() );
		openPanel.doFilter( params, type, new_page );
	}

	@Override
	public FilterEntityAttr getFilter()
	{
		List<Integer> list = paramsList.getListIds();

		// No filter is built without chosen parameters, or without at least one date bound. One
		// open end is allowed: giving only a start date yields a range with a null end.
		if( list == null || list.size() == 0 )
			return null;

		if( periodPanel.getDateFrom() != null || periodPanel.getDateTo() != null )
			return new FilterEntityAttrDate( new HashSet<Integer>( paramsList.getListIds() ), periodPanel.getDateFrom(),
					periodPanel.getDateTo() );

		return null;
	}

	public void putParams( Map<String, Object> params )
	{
		// The prefixed keys keep these values apart from the plain "date1", "date2" and
		// "parameters" keys that other filters write into the same map.
		params.put( "dateParameter_date1", periodPanel.getDateString1() );
		params.put( "dateParameter_date2", periodPanel.getDateString2() );
		params.put( "dateParameter_parameters", paramsList.getListValues() );
	}
}
