package ru.seltevo.bgbilling.modules.card.server.bean;

import java.util.Date;

/**
 * Карта оплаты модуля карт: номер и пин-код (служат логином и паролем), серия, шаблон договора,
 * услуга активации, статус (0 - заблокирована, 1, 2 - может быть активирована, 3 - активирована
 * на баланс), тип, договор и период действия.
 */
public class Card
{
	private final int id;
	private final long cardCode;
	private final String cardPinCode;
	private final int seriesId;
	private final int patternId;
	private final int serviceActivateId;
	private final int status;
	private final int type;
	private final Date dateFrom;
	private final Date dateTo;
	/**
	 * The only field that can change after construction.
	 */
	private int contractId;

	public Card( int id, long cardCode, String cardPinCode, int seriesId, int patternId, int serviceActivateId, int status, int type,
				 Date dateFrom, Date dateTo, int contractId )
	{
		this.id = id;
		this.cardCode = cardCode;
		this.cardPinCode = cardPinCode;
		this.seriesId = seriesId;
		this.patternId = patternId;
		this.serviceActivateId = serviceActivateId;
		this.status = status;
		this.type = type;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.contractId = contractId;
	}

	/**
	 * @return true, если дата в периоде действия карты (незаданная граница не ограничивает)
	 */
	public boolean checkPeriod( Date date )
	{
		// Both bounds are inclusive and compared to the millisecond. If dateTo is midnight of day
		// 5, noon of day 5 is already outside. date must not be null.
		return (dateFrom == null || !date.before( dateFrom )) && (dateTo == null || !date.after( dateTo ));
	}

	public int getId()
	{
		return id;
	}

	public long getCardCode()
	{
		return cardCode;
	}

	public String getCardPinCode()
	{
		return cardPinCode;
	}

	public int getSeriesId()
	{
		return seriesId;
	}

	public int getPatternId()
	{
		return patternId;
	}

	public int getServiceActivateId()
	{
		return serviceActivateId;
	}

	public int getStatus()
	{
		return status;
	}

	public int getType()
	{
		return type;
	}

	public int getContractId()
	{
		return contractId;
	}

	public void setContractId( int contractId )
	{
		this.contractId = contractId;
	}
}
