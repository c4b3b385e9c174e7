package ru.seltevo.common.client;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

/**
 * Установка оформления (look and feel и его темы) и общего размера шрифтов клиента.
 */
public class LookAndFeelUtils
{
	/**
	 * Высота кнопок текущего оформления (общая для кнопок и полей выбора).
	 */
	public static final AtomicInteger BUTTON_HEIGHT = new AtomicInteger( buttonHeight() );

	/**
	 * Null when no theme name, or an empty one, was given; only setTheme sets it.
	 */
	private static String currentThemeName = null;

	/**
	 * Оформление: класс look and feel и название его темы.
	 */
	public static class LookAndFeelTheme
	{
		private final Class<?> lafClass;
		private final String themeName;

		public LookAndFeelTheme( Class<?> lafClass, String themeName )
		{
			this.lafClass = lafClass;
			this.themeName = themeName;
		}

		public Class<?> getLafClass()
		{
			return lafClass;
		}

		public String getThemeName()
		{
			return themeName;
		}
	}

	private static int buttonHeight()
	{
		// "Wg" has both an ascender and a descender, so the height covers a full text line in the
		// current look and feel and fonts.
		return new JButton( "Wg" ).getPreferredSize().height;
	}

	public static LookAndFeelTheme getCurrent()
	{
		return new LookAndFeelTheme( UIManager.getLookAndFeel().getClass(), currentThemeName );
	}

	public static LookAndFeelTheme getTheme( String lafClass, String themeName )
	{
		try
		{
			return new LookAndFeelTheme( Class.forName( lafClass ), themeName );
		}
		catch( ClassNotFoundException e )
		{
			throw new IllegalArgumentException( "Класс оформления не найден: " + lafClass, e );
		}
	}

	/**
	 * Устанавливает оформление lafClass; тема применяется к Metal (Ocean, Steel), для прочих запоминается.
	 */
	public static void setTheme( String lafClass, String themeName )
		throws Exception
	{
		// The Metal theme is set before setLookAndFeel so Metal installs with it. Any name other
		// than "Steel", including null, gives Ocean.
		if( MetalLookAndFeel.class.getName().equals( lafClass ) )
			MetalLookAndFeel.setCurrentTheme( "Steel".equals( themeName ) ? new DefaultMetalTheme() : new OceanTheme() );
		UIManager.setLookAndFeel( lafClass );
		currentThemeName = themeName != null && themeName.length() > 0 ? themeName : null;
		BUTTON_HEIGHT.set( buttonHeight() );
	}

	/**
	 * Меняет размер всех шрифтов оформления на delta пунктов.
	 */
	public static void minFontSize( int delta )
	{
		// Zero changes nothing and skips the height recalculation.
		if( delta == 0 )
			return;
		// Iterates a copy of the keys so the puts inside the loop cannot disturb the iteration.
		for( Object key : new ArrayList<>( UIManager.getLookAndFeelDefaults().keySet() ) )
		{
			Object value = UIManager.get( key );
			if( value instanceof Font )
			{
				Font font = (Font)value;
				// Size never drops below 6 pt: 12 with delta -8 gives 6, not 4.
				UIManager.put( key, new FontUIResource( font.deriveFont( Math.max( 6f, font.getSize2D() + delta ) ) ) );
			}
		}
		BUTTON_HEIGHT.set( buttonHeight() );
	}

	/**
	 * Компонент (в том числе пока не показанный) обновляется при смене оформления.
	 */
	public static void updateOnChangeLookAndFeel( Component component )
	{
		// The listener is registered on UIManager and never removed here, so the component stays
		// referenced by it.
		UIManager.addPropertyChangeListener( e -> {
			if( "lookAndFeel".equals( e.getPropertyName() ) )
				SwingUtilities.updateComponentTreeUI( component );
		} );
	}
}
