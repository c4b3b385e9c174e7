package seltevo.billing.module.common;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import ru.seltevo.common.client.LookAndFeelUtils;

/**
 * Наследник компонента JToggleButton, создан для удобства использования
 */
public class BGToggleButton extends JToggleButton {
	/**
	 * Конструктор компонента
	 */
	public BGToggleButton() {
		super();
	}

	/**
	 * Конструктор компонента, использует действие
	 *
	 * @param a используемое действие
	 */
	public BGToggleButton(Action a) {
		super(a);
	}

	/**
	 * Конструктор компонента
	 * 
	 * @param text текст компонента
	 * @param selected состояние компонента при создании
	 */
	public BGToggleButton(String text, boolean selected) {
		super(text, selected);
	}

	/**
	 * Конструктор компонента
	 *
	 * @param text текст компонента
	 * @param icon используемая иконка
	 * @param selected состояние компонента при создании
	 */
	public BGToggleButton(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
	}

	/**
	 * Конструктор компонента
	 *
	 * @param text текст компонента
	 */
	public BGToggleButton(String text) {
		super(text);
	}

	/**
	 * Конструктор компонента
	 *
	 * @param text текст кнопки
	 * @param actionCommand комманда, которую будет выполнять кнопка
	 * @param l слушатель событий для кнопки
	 */
	public BGToggleButton(String text, String actionCommand, ActionListener l) {
		super(text);
		setActionCommand(actionCommand);
		addActionListener(l);
	}

	/**
	 * Возвращает минимальный размер компонента
	 * @return минимальный размер компонента
	 */
	@Override
	public Dimension getMinimumSize() {

		// Minimum width equals the preferred width, so layouts cannot shrink the button below its
		// text.
		Dimension size = super.getPreferredSize();
		// Height is fixed by the look and feel setting regardless of text or icon.
		size.height = LookAndFeelUtils.BUTTON_HEIGHT.get();
		
		return size;
	}

	/**
	 * Возвращает предпочтительный размер компонента
	 * 
	 * @return предпочтительный размер компонента
	 */
	@Override
	public Dimension getPreferredSize() {

		// Overrides the natural height so every toggle button matches the common button height.
		Dimension size = super.getPreferredSize();
		size.height = LookAndFeelUtils.BUTTON_HEIGHT.get();
		
		return size;
	}
}
