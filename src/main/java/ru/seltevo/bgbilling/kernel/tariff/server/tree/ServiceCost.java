package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Calendar;

import ru.seltevo.common.TimeUtils;

/**
 * Информация о стоимости услуги.
 *
 */
public abstract class ServiceCost
{
	/**
	 * Идентификатор услуги.
	 */
	protected int serviceId = 0;

	/**
	 * Дата начала действия услуги для которой вычисляется стоимость.
	 */
	protected Calendar date1;

	/**
	 * Дата окончания действия услуги для которой вычисляется стоимость.
	 */
	protected Calendar date2;

	/**
	 * Дата начала предоставления услуги.
	 */
	protected Calendar serviceStart;

	/**
	 * Дата окончания предоставления услуги.
	 */
	protected Calendar serviceEnd;

	/**
	 * Количество учётных дней между date1 и date2 вкл.
	 */
	protected int accountingPeriodDays;

	/**
	 * Количество единиц услуги на период между date1 и date2 вкл.
	 */
	protected long amount = 0;

	/**
	 * Стоимость услуги между date1 и date2 вкл.
	 */
	protected BigDecimal cost;

	/**
	 * Стоимость единицы услуги между date1 и date2 вкл.
	 */
	protected BigDecimal unitCost;

	/**
	 * This is the only field newCost carries over to the new object.
	 */
	public boolean amountNull = false;

	protected ServiceCost()
	{
	}

	protected String paramsToString()
	{
		StringBuilder result = new StringBuilder();
		result.append("serviceId: ");
		result.append(serviceId);
		result.append("; date1: ");
		result.append(TimeUtils.formatDate(date1));
		result.append("; date2: ");
		result.append(TimeUtils.formatDate(date2));
		result.append("; serviceStart: ");
		result.append(TimeUtils.formatDate(serviceStart));
		result.append("; serviceEnd: ");
		result.append(TimeUtils.formatDate(serviceEnd));
		result.append("; accountingPeriodDays: ");
		result.append(accountingPeriodDays);
		result.append("; amount: ");
		result.append(amount);
		result.append("; cost: ");
		result.append(cost);
		result.append("; unitCost: ");
		result.append(unitCost);
		return result.toString();
	}

	/**
	 * Создание объекта, для нового типа услуги нужно переопределить newCostInternal.
	 * @return новый объект.
	 */
	public ServiceCost newCost()
	{
		// Subclasses must override newCostInternal, because the base version always throws.
		// Amount, dates and cost start empty in the copy.
		ServiceCost result = newCostInternal();
		result.amountNull = this.amountNull;
		return result;
	}

	protected ServiceCost newCostInternal()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(100);
		result.append("ServiceCost [");
		result.append(paramsToString());
		result.append("]");
		return result.toString();
	}

	/**
	 * @param serviceId the serviceId to set
	 */
	public void setServiceId(int serviceId)
	{
		this.serviceId = serviceId;
	}

	/**
	 * @return the serviceId
	 */
	public int getServiceId()
	{
		return serviceId;
	}

	/**
	 * @return the amount
	 */
	public long getAmount()
	{
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(long amount)
	{
		this.amount = amount;
	}

	/**
	 * Возвращает дату начала для вычисления стоимости.
	 * @return дата начала
	 */
	public Calendar getDate1()
	{
		return date1;
	}

	/**
	 * Возвращает дату конца для вычисления стоимости.
	 * @return дата конца
	 */
	public Calendar getDate2()
	{
		return date2;
	}

	/**
	 * Whichever date setter runs second derives accountingPeriodDays. If the other date is null,
	 * the previous count is kept.
	 */
	public void setDate1(Calendar date1)
	{
		this.date1 = date1;
		if (this.date1 != null && date2 != null)
			accountingPeriodDays = date2.get(Calendar.DAY_OF_MONTH) - this.date1.get(Calendar.DAY_OF_MONTH) + 1;
	}

	public void setDate2(Calendar date2)
	{
		this.date2 = date2;
		if (date1 != null && this.date2 != null)
			accountingPeriodDays = this.date2.get(Calendar.DAY_OF_MONTH) - date1.get(Calendar.DAY_OF_MONTH) + 1;
	}

	/**
	 * Goes through the Calendar setter so the day count is derived here as well.
	 */
	public void setDate1(LocalDate date)
	{
		setDate1(TimeUtils.convertLocalDateToCalendar(date));
	}

	public void setDate2(LocalDate date)
	{
		setDate2(TimeUtils.convertLocalDateToCalendar(date));
	}

	/**
	 * @return the serviceStart
	 */
	public Calendar getServiceStart()
	{
		return serviceStart;
	}

	/**
	 * @return the serviceEnd
	 */
	public Calendar getServiceEnd()
	{
		return serviceEnd;
	}

	public void setServiceStart(Calendar serviceStart)
	{
		this.serviceStart = serviceStart;
	}

	public void setServiceEnd(Calendar serviceEnd)
	{
		this.serviceEnd = serviceEnd;
	}

	public void setServiceStart(LocalDate serviceStart)
	{
		setServiceStart(TimeUtils.convertLocalDateToCalendar(serviceStart));
	}

	public void setServiceEnd(LocalDate serviceEnd)
	{
		setServiceEnd(TimeUtils.convertLocalDateToCalendar(serviceEnd));
	}

	/**
	 * @return the accountingPeriodDays
	 */
	public int getAccountingPeriodDays()
	{
		return accountingPeriodDays;
	}

	/**
	 * @param accountingPeriodDays the accountingPeriodDays to set
	 */
	public void setAccountingPeriodDays(int accountingPeriodDays)
	{
		this.accountingPeriodDays = accountingPeriodDays;
	}

	/**
	 * @return the cost
	 */
	public BigDecimal getCost()
	{
		return cost;
	}

	/**
	 * @param cost the cost to set
	 */
	public void setCost(BigDecimal cost)
	{
		this.cost = cost;
	}

	/**
	 * @return the unitCost
	 */
	public BigDecimal getUnitCost()
	{
		return unitCost;
	}

	/**
	 * @param unitCost the unitCost to set
	 */
	public void setUnitCost(BigDecimal unitCost)
	{
		this.unitCost = unitCost;
	}
}
