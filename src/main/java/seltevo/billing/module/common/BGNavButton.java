package seltevo.billing.module.common;

import java.awt.Insets;
import java.time.LocalDate;
import java.util.Calendar;

import javax.swing.JButton;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

/**
 * Кнопка-стрелка навигации по периоду
 */
class BGNavButton extends JButton
{
	protected Calendar dateFrom;
	protected Calendar dateTo;
	
	protected final ModelPeriod model;
	
	/**
	 * Set by subclasses after this constructor. The listener reads them at click time, so those
	 * later values apply.
	 */
	protected boolean forward;
	protected String propertyName;
	
	/**
	 * Единственный конструктор класса Кнопки-стрелки навигации по периоду.
	 * Инициализирует настройки 
	 *     1) отступов 
	 *     2) параметров даты
	 * Также инициализирует слушателя события нажатия на кнопку   
	 * @see JButton#setMargin(Insets)
	 */
	public BGNavButton(ModelPeriod model)
	{
		this.model = model;
		
		setMargin(new Insets(0, 5, 0, 5));
		dateFrom = Calendar.getInstance();
		dateTo = Calendar.getInstance();
		jbInit();
	}
	
	/**
	 * Установить начальную дату фильтра.
	 * @param dateFrom начальня дата фильтра.
	 */
	public void setDateFrom(Calendar dateFrom)
	{
		this.dateFrom = dateFrom;
	}
	
	/**
	 * Установить конечную дату фильтра.
	 * @param dateTo конечную дату фильтра.
	 */
	public void setDateTo(Calendar dateTo)
	{
		this.dateTo = dateTo;
	}
	
	/**
	 * Получить начальную дату фильтра.
	 * @return начальня дата фильтра.
	 */
	public LocalDate getDateFrom()
	{
		return dateFrom != null ? TimeUtils.convertDateToLocalDate(dateFrom.getTime()) : null;
	}
	
	/**
	 * Получить конечную дату фильтра.
	 * @return конечную дату фильтра.
	 */
	public LocalDate getDateTo()
	{
		return dateTo != null ? TimeUtils.convertDateToLocalDate(dateTo.getTime()) : null;
	}
	
	protected void jbInit()
	{
		addActionListener(e -> {
			try
			{
				switch (model.getMode())
				{
					case 0 :
						// Both ends shift by the same delta, daysDelta plus one, so in day mode
						// the period keeps its length.
						int delta = TimeUtils.daysDelta(dateFrom, dateTo) + 1;
						dateFrom = model.daysOperation(dateFrom, forward, delta);
						dateTo = model.daysOperation(dateTo, forward, delta);
						break;
					// Modes 1 to 3 share one call pattern: true is passed for the start date and
					// false for the end date.
					case 1 :
						dateFrom = model.getDateToMode(dateFrom, forward, true);
						dateTo = model.getDateToMode(dateTo, forward, false);
						break;
					case 2 :
						dateFrom = model.getDateToMode(dateFrom, forward, true);
						dateTo = model.getDateToMode(dateTo, forward, false);
						break;
					case 3 :
						dateFrom = model.getDateToMode(dateFrom, forward, true);
						dateTo = model.getDateToMode(dateTo, forward, false);
						break;
				}
				// Old and new values always differ, so the event always fires. Listeners read the
				// new dates through the getters.
				firePropertyChange(propertyName, true, false);
			}
			catch (BGException e1)
			{
				// If the second call fails, dateFrom has already moved and dateTo has not. No
				// event fires.
				e1.printStackTrace();
			}
		});
	}
}
