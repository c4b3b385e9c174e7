/*
 * Describes how a tariff option is activated: the period unit, where the period starts, whether
 * its end is rounded, the period count, the one-off charge, and the delete, deactivate and
 * reactivate modes, all exposed as XML attributes. The period mode is one int whose decimal digits
 * encode unit, begin and end; mode() decodes it, mapping the deprecated codes 1–14 through a fixed
 * table first. toString() turns the decoded mode, the count and the charge into a Russian
 * description unless a title is set, and getModeTitle publishes that text.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

/**
 * Описание режима активации услуги.
 */
@XmlSeeAlso(Id.class)
public class TariffOptionActivateMode extends IdTitle
{
	/**
	 * @deprecated Обратная совместимость с режимами, заданными по-умолчанию
	 */
	@Deprecated
	public static final int MODE_HOURS					=  1;
	@Deprecated
	public static final int MODE_DAYS					=  2;
	@Deprecated
	public static final int MODE_DAYS_FROM_NEXT			=  3;
	@Deprecated
	public static final int MODE_DAYS_FROM_THIS			=  4;
	@Deprecated
	public static final int MODE_MONTHS					=  5;
	@Deprecated
	public static final int MODE_MONTHS_FROM_NEXT		=  6;
	@Deprecated
	public static final int MODE_MONTHS_FROM_THIS		=  7;
	@Deprecated
	public static final int MODE_WEEKS					=  8;
	@Deprecated
	public static final int MODE_WEEKS_FROM_NEXT		=  9;
	@Deprecated
	public static final int MODE_WEEKS_FROM_THIS		= 10;
	@Deprecated
	public static final int MODE_HOURS_FROM_NEXT		= 11;
	@Deprecated
	public static final int MODE_HOURS_FROM_THIS		= 12;
	@Deprecated
	public static final int MODE_MONTHS_FROM_NOW		= 13;

	/**
	 * MODE_MONTHS_FROM_NEXT_HOUR is the highest legacy code, and mode() uses it as the bound for
	 * the legacy table.
	 */
	@Deprecated
	public static final int MODE_MONTHS_FROM_NEXT_HOUR	  = 14;

	/**
	 * Returns {unit, begin, end} for a stored period mode; toString() reads the three slots in
	 * that order.
	 */
	public static int[] mode(final int mode)
	{
		// Codes 1–14 always resolve through the legacy table, so a packed code can only be told
		// apart from a legacy one when it is above 14; for example 11 yields hour/next/normal, not
		// a digit decode. Values at or below 14 that match no case, such as 0, fall through to the
		// digit decode.
		if (mode <= MODE_MONTHS_FROM_NEXT_HOUR)
		{
			switch (mode)
			{
				case MODE_HOURS						: return new int[]{MODE_FIELD_HOUR ,  MODE_BEGIN_NOW      , MODE_END_NORMAL};
				case MODE_DAYS						: return new int[]{MODE_FIELD_DAY  ,  MODE_BEGIN_NOW      , MODE_END_NORMAL};
				case MODE_DAYS_FROM_NEXT			: return new int[]{MODE_FIELD_DAY  ,  MODE_BEGIN_NEXT     , MODE_END_NORMAL};
				case MODE_DAYS_FROM_THIS			: return new int[]{MODE_FIELD_DAY  ,  MODE_BEGIN_CURRENT  , MODE_END_NORMAL};
				case MODE_MONTHS					: return new int[]{MODE_FIELD_MONTH,  MODE_BEGIN_NOW      , MODE_END_NORMAL};
				case MODE_MONTHS_FROM_NEXT			: return new int[]{MODE_FIELD_MONTH,  MODE_BEGIN_NEXT     , MODE_END_NORMAL};
				case MODE_MONTHS_FROM_THIS			: return new int[]{MODE_FIELD_MONTH,  MODE_BEGIN_CURRENT  , MODE_END_NORMAL};
				case MODE_WEEKS						: return new int[]{MODE_FIELD_WEEK ,  MODE_BEGIN_NOW      , MODE_END_NORMAL};
				case MODE_WEEKS_FROM_NEXT			: return new int[]{MODE_FIELD_WEEK ,  MODE_BEGIN_NEXT     , MODE_END_NORMAL};
				case MODE_WEEKS_FROM_THIS			: return new int[]{MODE_FIELD_WEEK ,  MODE_BEGIN_CURRENT  , MODE_END_NORMAL};
				case MODE_HOURS_FROM_NEXT			: return new int[]{MODE_FIELD_HOUR ,  MODE_BEGIN_NEXT     , MODE_END_NORMAL};
				case MODE_HOURS_FROM_THIS			: return new int[]{MODE_FIELD_HOUR ,  MODE_BEGIN_CURRENT  , MODE_END_NORMAL};
				case MODE_MONTHS_FROM_NOW			: return new int[]{MODE_FIELD_MONTH,  MODE_BEGIN_NOW      , MODE_END_ROUNDED};
				case MODE_MONTHS_FROM_NEXT_HOUR		: return new int[]{MODE_FIELD_MONTH,  MODE_BEGIN_NEXT_HOUR, MODE_END_ROUNDED};
			}
		}

		// Units digit is the unit, tens digit the begin mode, hundreds digit the end mode.
		// Example: 215 gives 215 % 10 = 5 (month), 21 % 10 = 1 (now), 2 % 10 = 2 (rounded).
		final int modeField = mode % 10;
		final int modeBegin = (mode / 10) % 10;
		final int modeEnd   = (mode / 100) % 10;

		return new int[]{ modeField, modeBegin, modeEnd };
	}

	/**
	 * Десятичные разряды, см. метод {@link #mode(int)}
	 * [end_mode]{@value #MODE_END_NORMAL} - обычный, {@value #MODE_END_ROUNDED} - округлять до начала периода
	 * [beg_mode]{@value #MODE_BEGIN_NOW} - сейчас, {@value #MODE_BEGIN_NEXT} - со следующего, {@value #MODE_BEGIN_CURRENT} - с текущего, {@value #MODE_BEGIN_NEXT_HOUR} - со следующего часа
	 * [time_mode]{@value #MODE_FIELD_MINUTE} - минута, {@value #MODE_FIELD_HOUR} - час, {@value #MODE_FIELD_DAY} - день, {@value #MODE_FIELD_WEEK} - неделя, {@value #MODE_FIELD_MONTH} - месяц, {@value #MODE_FIELD_YEAR} - год
	 */
	private int periodMode    = 1;

	/**
	 * Количество периодов активации
	 */
	private int periodCol;

	/**
	 * Расчетный период активации услуги
	 */
	private String activatePeriod;

	/**
	 * Режим деактивации, см. константы {@link #DEACTIVATE_MODE_DAY} и т.п.
	 */
	private int deactivationMode 		= 0;

	/**
	 * Тип разовой проводки
	 */
	private int chargeTypeId;


	/**
	 * Расчетный период активации услуги
	 * @return activatePeriod расчетный период активации
	 */
	 public String getActivatePeriod()
	{
		return activatePeriod;
	}

	public void setActivatePeriod(final String activatePeriod)
	{
		this.activatePeriod = activatePeriod;
	}

	/**
	 * Размер платы за услугу.
	 */
	private BigDecimal chargeSumma 		= BigDecimal.ZERO;

	private boolean chargeProportional = false;

	/**
	 * Начало периода
	 */
	private Date dateFrom;

	/**
	 * Конец периода
	 */
	private Date dateTo;

	/**
	 * Режим реактивации
	 * 0 - выключен
	 * 1 - включен
	 */
	private int reactivationMode 		= 0;

	public static final int DELETE_MODE_OFF					= 0;
	public static final int DELETE_MODE_ADMIN				= 1;
	public static final int DELETE_MODE_ADMIN_AND_CUSTOMER	= 2;

	/**
	 * Режим удаления:
	 *  0 - запрещено;
	 *  1 - разрешено администратору;
	 *  2 - разрешено клиенту и администратору.
	 */
	private int deleteMode = 0;

	public static final int DELETE_CHARGE_MODE_OFF = 0;
	public static final int DELETE_CHARGE_MODE_BEFORE_START = 1;
	public static final int DELETE_CHARGE_MODE_AFTER_START = 2;

	/**
	 * Режим удаления разовых начислений:
	 * 0 - выключено;
	 * 1 - разовые начисления созданные до признака активность.
	 * 2 - разовые начисления созданные после признака активность.
	 */
	private int deleteChargeMode = DELETE_CHARGE_MODE_BEFORE_START;

	/**
	 * Конец периода действия.
	 */
		/// range end modes
		public static final int MODE_END_NORMAL	= 1;
		/**
		 * Values of the hundreds digit of a packed period mode.
		 */
		public static final int MODE_END_ROUNDED = 2;

		@XmlAttribute
		public int getOptionId() {
			return optionId;
		}

		public void setOptionId(int optionId) {
			this.optionId = optionId;
		}

	/**
	 * Only read and written through the XML-attribute accessors; this class does not otherwise use
	 * it.
	 */
	private int optionId;

	@XmlAttribute
	public int getPeriodMode()
	 {
		return periodMode;
	 }



	public void setPeriodMode(int periodMode) {
		this.periodMode = periodMode;
	}


		/// time modes
		public static final int MODE_FIELD_MINUTE	= 1;
		/**
		 * Values of the units digit of a packed period mode. A digit of 0 or 7–9 matches no case
		 * in toString(), so no count and no unit noun are printed.
		 */
		public static final int MODE_FIELD_HOUR 	= 2;
		public static final int MODE_FIELD_DAY 		= 3;
		public static final int MODE_FIELD_WEEK 	= 4;
		public static final int MODE_FIELD_MONTH 	= 5;
		public static final int MODE_FIELD_YEAR 	= 6;

		/// begin modes
		public static final int MODE_BEGIN_NOW				= 1;
		/**
		 * Values of the tens digit of a packed period mode.
		 */
		public static final int MODE_BEGIN_CURRENT			= 2;
		public static final int MODE_BEGIN_NEXT 			= 3;
		public static final int MODE_BEGIN_NEXT_HOUR 		= 4;

	@XmlAttribute
	public int getPeriodCol() {
		return periodCol;
	}

	public void setPeriodCol(int periodCol) {
		this.periodCol = periodCol;
	}



	@XmlAttribute
	public int getDeactivationMode()
	{
		return deactivationMode;
	}

	/// deactivation modes
	public static final int DEACTIVATE_MODE_NOW		= 0;
	public static final int DEACTIVATE_MODE_DAY		= 1;
	public static final int DEACTIVATE_MODE_WEEK 	= 2;
	public static final int DEACTIVATE_MODE_MONTH 	= 3;
	public static final int DEACTIVATE_MODE_HOUR 	= 4;
	public static final int DEACTIVATE_MODE_YEAR	= 5;

	/// reactivation mode
	public static final int REACTIVATE_MODE_OFF		= 0;
	public static final int REACTIVATE_MODE_ON		= 1;

	public void setDeactivationMode(int deactivateMode) {
		this.deactivationMode = deactivateMode;
	}

	@XmlAttribute
	public int getChargeTypeId() {
		return chargeTypeId;
	}

	public void setChargeTypeId(int chargeTypeId) {
		this.chargeTypeId = chargeTypeId;
	}


	private String chargeTypeTitle;
	@XmlAttribute
	public String getChargeTypeTitle() {
		return chargeTypeTitle;
	}

	public void setChargeTypeTitle(String chargeTypeTitle) {
		this.chargeTypeTitle = chargeTypeTitle;
	}


	@XmlAttribute
	public BigDecimal getChargeSumma() {
		return chargeSumma;
	}

	public void setChargeSumma(BigDecimal chargeSumma) {
		this.chargeSumma = chargeSumma;
	}

	@XmlAttribute
	public boolean isChargeProportional() {
		return chargeProportional;
	}

	public void setChargeProportional(final boolean chargeProportional) {
		this.chargeProportional = chargeProportional;
	}

	@XmlAttribute
	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	@XmlAttribute
	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	/**
	 * Описание режима активации услуги текстом
	 */
	@XmlAttribute
	public String getModeTitle()
	{
		// The attribute value is never stored; it is recomputed from the current fields on every
		// call.
		return toString();
	}

	/**
	 * Incoming values are discarded, so the mode title can only change through title or the mode
	 * fields.
	 */
	public void setModeTitle(String modeTitle) {
		// ignore
	}

	@XmlAttribute
	public int getReactivationMode() {
		return reactivationMode;
	}

	public void setReactivationMode(final int reactivationMode) {
		this.reactivationMode = reactivationMode;
	}

	@XmlAttribute
	public int getDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(final int deleteMode) {
		this.deleteMode = deleteMode;
	}

	@XmlAttribute
	public int getDeleteChargeMode() {
		return deleteChargeMode;
	}

	public void setDeleteChargeMode(int deleteChargeMode) {
		this.deleteChargeMode = deleteChargeMode;
	}

	/**
	 * Falls back to a generated text only when title is blank. The text is the formatted count and
	 * a space if periodCol is non-zero, then a begin phrase, then the unit noun in some cases,
	 * then " за " and the sum when the charge is non-zero.
	 */
	public String toString()
	{
		// title is the inherited field from IdTitle; a non-blank title replaces the whole
		// generated description.
		if( Utils.notBlankString(title) ){
			return title;
		}


		// The default periodMode 1 decodes through the legacy table to hour, now, normal.
		final int[] modeValue = mode(periodMode);

		final int modeField = modeValue[0];
		final int modeBegin = modeValue[1];
		final int modeEnd = modeValue[2];

		StringBuilder result = new StringBuilder();
		// A zero count omits the number entirely; the unit noun may instead be appended after the
		// begin phrase below.
		if (periodCol != 0)
		{
			switch (modeField)
			{
				case MODE_FIELD_MINUTE:
					result.append(TimeUtils.formatCount(Calendar.MINUTE, periodCol));
					break;
				case MODE_FIELD_HOUR:
					result.append(TimeUtils.formatCount(Calendar.HOUR_OF_DAY, periodCol));
					break;
				case MODE_FIELD_DAY:
					result.append(TimeUtils.formatCount(Calendar.DAY_OF_MONTH, periodCol));
					break;
				case MODE_FIELD_WEEK:
					result.append(TimeUtils.formatCount(Calendar.WEEK_OF_YEAR, periodCol));
					break;
				case MODE_FIELD_MONTH:
					result.append(TimeUtils.formatCount(Calendar.MONTH, periodCol));
					break;
				case MODE_FIELD_YEAR:
					result.append(TimeUtils.formatCount(Calendar.YEAR, periodCol));
					break;
			}
			result.append(' ');
		}

		// склонения
		boolean genus;
		// Minute and week take the feminine adjective endings in Russian; every other unit,
		// including an unrecognised one, uses the masculine forms.
		switch (modeField)
		{
			case MODE_FIELD_MINUTE :
			case MODE_FIELD_WEEK   : genus = false; break;// feminine
			default: genus = true;// masculine
		}

		switch (modeBegin)
		{
			case MODE_BEGIN_NOW:
			{
				// With a rounded end the begin phrase names the current period, like
				// MODE_BEGIN_CURRENT; otherwise it reads as "from the current moment".
				if (modeEnd == MODE_END_ROUNDED)
				{
					result.append(genus ? "с текущего" : "с текущей");
				}
				else
				{
					result.append("с текущего момента");
				}
				break;
			}
			case MODE_BEGIN_CURRENT:
			{
				result.append(genus ? "с текущего" : "с текущей");
				break;
			}
			case MODE_BEGIN_NEXT:
			{
				result.append(genus ? "со следующего" : "со следующей");
				break;
			}
			case MODE_BEGIN_NEXT_HOUR:
			{
				result.append("со следующего часа");
				break;
			}
		}

		// The unit noun is added only for the current and next begin modes, whose phrases need a
		// noun to finish them. Example: legacy code 3 with periodCol 0 decodes to day/next/normal
		// and yields "со следующего дня".
		if (periodCol == 0 && modeBegin != MODE_BEGIN_NOW && modeBegin != MODE_BEGIN_NEXT_HOUR)
		{
			switch (modeField)
			{
				case MODE_FIELD_MINUTE:
					result.append(" минуты");
					break;
				case MODE_FIELD_HOUR:
					result.append(" часа");
					break;
				case MODE_FIELD_DAY:
					result.append(" дня");
					break;
				case MODE_FIELD_WEEK:
					result.append(" недели");
					break;
				case MODE_FIELD_MONTH:
					result.append(" месяца");
					break;
				case MODE_FIELD_YEAR:
					result.append(" года");
					break;
			}
		}

		// compareTo is used rather than equals so that a sum such as 0.00 with a different scale
		// still counts as zero and adds no price text.
		if (chargeSumma.compareTo(BigDecimal.ZERO) != 0) {
			result.append(" за ")
			.append(chargeSumma.toPlainString());
		}

		return result.toString();
	}
}
