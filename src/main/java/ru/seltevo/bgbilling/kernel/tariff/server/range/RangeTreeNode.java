/*
 * Tariff tree node that limits how much of a request's service amount is passed to its child nodes
 * within a period. The constructor reads the limit, period mode, proportion type and tariff option
 * settings from the node parameters. `execute` first checks that the request has a non-null amount
 * and, in tariff-option modes, that the contract holds the configured option. `processRange` then
 * works out the period bounds, scales the limit and asks the ranged traffic manager how much fits.
 * Children are charged for the in-range part, and the remainder becomes the request's new current
 * cost; when the range is exhausted, an option deactivation event can be published after commit.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.range;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.bgbilling.kernel.tariff.option.server.event.TariffOptionDeactivateEvent;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.AbstractTariffRequest;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.ServiceCost;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNodeHolder;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffWorkerContext;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TreeContext;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;

public class RangeTreeNode<R extends AbstractTariffRequest<S>, W extends TariffWorkerContext, S extends ServiceCost> extends TariffTreeNode<R, TariffContext, TreeContext, W>
{
	public static final int TYPE_ABSOLUTELY = 1;
	public static final int TYPE_TARIFF = 2;
	public static final int TYPE_TARIFF_AND_STATUS = 3;
	public static final int TYPE_TARIFF_OPTION = 4;
	public static final int TYPE_TARIFF_OPTION_COUNT = 5;

	protected int periodMode;
	protected int proportionType;
	protected Integer tariffOptionId;
	protected long maxAmount;
	protected boolean tariffOptionDeactivate;
	protected int labelId;

	public RangeTreeNode( int id, ParameterMap params )
	{
		super( id, params );

		// When both `type` and `amount` are present and non-negative, the amount is converted
		// through `getServiceAmount`; otherwise the raw value is kept, which is -1 when `amount`
		// is missing.
		int amountType = params.getInt( "type", -1 );
		long amount = params.getLong( "amount", -1 );
		if( amountType >= 0 && amount >= 0 )
			maxAmount = getServiceAmount( amountType, amount );
		else
			maxAmount = amount;

		this.periodMode = params.getInt( "mode", 0 );
		this.proportionType = params.getInt( "modeType", 0 );
		// Boxed because `execute` uses it as the key into the request's tariff option map; it
		// defaults to 0.
		this.tariffOptionId = params.getInt( "tariffOptionId", 0 );
		this.tariffOptionDeactivate = params.getInt( "tariffOptionDeactivate", 0 ) > 0;
		this.labelId = params.getInt( "labelId", 0 );
	}

	public int getPeriodMode()
	{
		return periodMode;
	}

	public int getProportionType()
	{
		return proportionType;
	}

	public Integer getTariffOptionId()
	{
		return tariffOptionId;
	}

	public long getMaxAmount()
	{
		return maxAmount;
	}

	public boolean isTariffOptionDeactivate()
	{
		return tariffOptionDeactivate;
	}

	public int getLabelId()
	{
		return labelId;
	}

	@Override
	protected int executeImpl( Long treeNodeId, Long parentTreeNodeId, R req, TariffContext context, TreeContext treeContext, W workerContext )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int execute( final Long treeNodeId, final Long parentTreeNodeId, final R req, final TariffTreeNodeHolder holder, final TariffContext ctx, final TreeContext treeContext, final W workerContext )
	{
		ServiceCost cost = req.serviceCost;

		// Returning here skips `postExecute`, so neither the children nor the post step run for
		// this request.
		if( cost == null )
			return 0;
		if( cost.amountNull )
			return 0;

		int result = 0;
		try
		{
			final ContractTariffOptionList.OptionItem contractTariffOption;
			// In tariff-option modes, the period comes from the contract's option, so a contract
			// without that option ends processing before `postExecute`.
			if( periodMode == TrafficRange.MODE_TARIFF_OPTION || periodMode == TrafficRange.MODE_NON_PERSISTENT_TARIFF_OPTION )
			{
				Map<Integer, ContractTariffOptionList.OptionItem> options = req.getTariffOptionMap();
				ContractTariffOptionList.OptionItem contractOption;
				if( options == null || ( contractOption = options.get( tariffOptionId ) ) == null )
					return 0;
				contractTariffOption = contractOption;
			}
			else
			{
				contractTariffOption = null;
			}

			result = processRange( treeNodeId, req, holder, ctx, treeContext, workerContext, contractTariffOption );
		}
		catch( BGException e )
		{
			// The error is only logged, and `result` stays 0, so `postExecute` still runs as if
			// nothing was charged.
			logger.error( e.getMessage(), e );
		}

		return postExecute( treeNodeId, parentTreeNodeId, req, holder, ctx, treeContext, workerContext, result );
	}

	private int processRange( final Long treeNodeId, final R req, final TariffTreeNodeHolder holder, final TariffContext ctx, final TreeContext treeContext, final W workerContext, final ContractTariffOptionList.OptionItem contractTariffOption ) throws BGException
	{
		ServiceCost cost = req.serviceCost;
		final long maxAmount;
		long amount = cost.getAmount();

		int contractTariffOptionId = contractTariffOption != null ? contractTariffOption.contractOptionId : 0;

		long delta;
		int result;
		// A zero limit means no range at all: the whole amount goes to the children and nothing is
		// carried over.
		if( this.maxAmount != 0 )
		{
			long periodMillisFrom;
			long periodMillisTo;
			// The bounds only feed `calculateProportion`, which ignores them for the absolute
			// type, so this case does not depend on the period mode.
			if( proportionType == TYPE_ABSOLUTELY )
			{
				periodMillisFrom = req.accountingPeriodMillisFrom;
				periodMillisTo = req.accountingPeriodMillisTo;
			}
			else
			{
				switch( periodMode )
				{
					case TrafficRange.MODE_MONTH:
					case TrafficRange.MODE_NON_PERSISTENT_MONTH:
					{
						// The request time is cloned so that truncating and shifting it does not
						// change the request itself.
						Calendar time = (Calendar)req.getTime().clone();
						TimeUtils.clear_HOUR_MIN_MIL_SEC( time );
						time.set( Calendar.DATE, 1 );
						periodMillisFrom = time.getTimeInMillis();

						// Example: a time of the 15th of a month at 14:30 gives a start at the 1st
						// 00:00:00.000 and an end one month later minus 1 ms, the last millisecond
						// of that month.
						time.add( Calendar.MONTH, 1 );
						time.add( Calendar.MILLISECOND, -1 );
						periodMillisTo = time.getTimeInMillis();
						break;
					}

					case TrafficRange.MODE_DAY:
					case TrafficRange.MODE_NON_PERSISTENT_DAY:
					{
						Calendar time = (Calendar)req.getTime().clone();
						TimeUtils.clear_HOUR_MIN_MIL_SEC( time );
						periodMillisFrom = time.getTimeInMillis();

						time.add( Calendar.DAY_OF_MONTH, 1 );
						time.add( Calendar.MILLISECOND, -1 );
						periodMillisTo = time.getTimeInMillis();
						break;
					}

					case TrafficRange.MODE_HOUR:
					case TrafficRange.MODE_NON_PERSISTENT_HOUR:
					{
						Calendar time = (Calendar)req.getTime().clone();
						TimeUtils.clear_MIN_MIL_SEC( time );
						periodMillisFrom = time.getTimeInMillis();

						time.add( Calendar.HOUR_OF_DAY, 1 );
						time.add( Calendar.MILLISECOND, -1 );
						periodMillisTo = time.getTimeInMillis();
						break;
					}

					case TrafficRange.MODE_TARIFF_OPTION:
					case TrafficRange.MODE_NON_PERSISTENT_TARIFF_OPTION:
					{
						// `contractTariffOption` is non-null here because `execute` returned early
						// when the option was missing in these modes.
						periodMillisFrom = contractTariffOption.timeFrom;
						periodMillisTo = contractTariffOption.timeTo;
						break;
					}

					case TrafficRange.MODE_ACCOUNTING_PERIOD:
					case TrafficRange.MODE_NON_PERSISTENT_ACCOUNTING_PERIOD:
					// Any other mode code, including `MODE_OBJECT_PERIOD`, falls back to the
					// accounting period.
					default:
					{
						periodMillisFrom = req.accountingPeriodMillisFrom;
						periodMillisTo = req.accountingPeriodMillisTo;
						break;
					}
				}
			}

			// This local limit shadows the field and holds the limit scaled to the part of the
			// period that applies.
			maxAmount = calculateProportion( req, contractTariffOption, periodMillisFrom, periodMillisTo );

			// The returned value selects one of the four branches below, each setting how much
			// goes to the children (`amount`), what is carried on (`delta`) and whether the
			// children run (`result`).
			long takedAmount = addRangedTraffic( ctx, workerContext, req, contractTariffOptionId, treeNodeId, maxAmount, amount );

			// Example: an amount of 100 with a taken value of 30 passes 30 to the children and
			// carries 70 on to the remainder cost.
			if( takedAmount > 0 )// траффика не хватило, часть укладывается в диапазон, остальное не хватило
			{
				delta = amount - takedAmount;
				amount = takedAmount;
				result = 1;
			}
			else if( takedAmount == 0 )// весь траффик укладывается в диапазон
			{
				// With assertions enabled, this branch expects the request amount itself to be
				// zero; nothing is carried over.
				assert amount == 0;
				delta = 0;
				result = 1;
			}
			else if( takedAmount == -1 )// весь траффик не поместился в диапазон
			{
				// Children are skipped, and the code moves on to the deactivation check below.
				delta = 0;
				result = 0;
			}
			else// больше не хватило, в диапазон помещаем только максимум
			{
				// For results of -2 or less, the value plus one becomes the amount passed on, e.g.
				// -3 becomes -2; a non-negative original amount is carried over in full as the
				// remainder.
				takedAmount = takedAmount + 1;
				if( amount >= 0 )
				{
					delta = amount;// весь траффик не влезет
					amount = takedAmount;// но немного влезет
				}
				else
				{
					delta = 0;
					amount = takedAmount;
				}
				result = 1;
			}
		}
		else
		{
			delta = 0;
			result = 1;
		}

		if( result == 1 )
		{
			// создание cost для переданных в диапазон данных
			final int serviceId = cost.getServiceId();
			// The amount must be set before `executeChildren` so that the children charge only the
			// in-range part.
			cost.setAmount( amount );
			executeChildren( treeNodeId, req, holder, ctx, treeContext, workerContext );

			// создание cost для не переданных в диапазон данных
			ServiceCost newCost = cost.newCost();
			newCost.setServiceId( serviceId );
			newCost.setAmount( delta );
			newCost.setCost( BigDecimal.ZERO );

			// A zero remainder is marked null, so a following range node of this class returns 0
			// at once for it.
			if( delta == 0 )
				newCost.amountNull = true;

			req.addServiceCost( (S)newCost );
			req.serviceCost = (S)newCost;
		}
		else
		{
			// диапазон исчерпан
			// необходимо отключить услугу, если период услуг = действие услуг + остановить дальнейшее начисление
			// если она должна быть отключена
			if( tariffOptionDeactivate && contractTariffOptionId > 0 && ctx.realtime )
			{
                assert periodMode == TrafficRange.MODE_TARIFF_OPTION || periodMode == TrafficRange.MODE_NON_PERSISTENT_TARIFF_OPTION;
				logger.info( "Sending event to deactivate option {} for contract {}", contractTariffOptionId, req.contractId );
				// Publishing after commit ties the deactivation to the success of the current
				// transaction.
				workerContext.publishAfterCommit( new TariffOptionDeactivateEvent( req.contractId, 0, contractTariffOptionId ) );
			}
		}

		return result;
	}

	/**
	 * Scales the configured limit by the fraction of the period that applies; e.g. a limit of 1000
	 * with a part of 0.25 gives 250. The product is truncated by the cast, and a part outside 0..1
	 * is logged but still used.
	 */
	private long calculateProportion( final R req, final ContractTariffOptionList.OptionItem contractTariffOption, final long periodMillisFrom, final long periodMillisTo )
	{
		final long maxAmount;
		switch( proportionType )
		{
			case TYPE_TARIFF:
			{
				float part = req.getTariffTreeSetEntry().getPartOnPeriod( periodMillisFrom, periodMillisTo );
				if( part < 0.0 || part > 1.0 ) logger.error( "Part t " + part );
				maxAmount = (long)( this.maxAmount * part );
				break;
			}

			case TYPE_TARIFF_AND_STATUS:
			{
				// Unlike `TYPE_TARIFF`, this passes the request's suspended periods, so time in
				// those periods can lower the part.
				float part = req.getTariffTreeSetEntry().getPartOnPeriod( periodMillisFrom, periodMillisTo, req.suspendedPeriodList );
				if( part < 0.0 || part > 1.0 ) logger.error( "Part t&s " + part );
				maxAmount = (long)( this.maxAmount * part );
				break;
			}

			case TYPE_TARIFF_OPTION:
			{
				// The part is the overlap of the option's active interval with the period bounds.
				float part = TimeUtils.getPart( contractTariffOption.timeFrom, contractTariffOption.timeTo, periodMillisFrom, periodMillisTo );
				if( part < 0.0 || part > 1.0 ) logger.error( "Part o " + part );
				maxAmount = (long)( this.maxAmount * part );
				break;
			}

			case TYPE_TARIFF_OPTION_COUNT:
			{
				req.getContractTariffOptions().count( contractTariffOption.id, periodMillisFrom, periodMillisTo );
				float part = TimeUtils.getPart( contractTariffOption.timeFrom, contractTariffOption.timeTo, periodMillisFrom, periodMillisTo );
				if( part < 0.0 || part > 1.0 ) logger.error( "Part o " + part );
				maxAmount = (long)( this.maxAmount * part );
				break;
			}

			case TYPE_ABSOLUTELY:
			default:
			{
				maxAmount = this.maxAmount;
				break;
			}
		}
		return maxAmount;
	}

	protected long addRangedTraffic( final TariffContext ctx, final W workerContext, final R req, final int contractTariffOptionId, final long treeNodeId, final long maxAmount, final long amount ) throws BGException
	{
		// The manager receives the node id, the period mode and the request time rather than the
		// computed bounds; subclasses may override this method to pass other arguments.
		return ctx.rangedTrafficManager.addRangedTraffic( workerContext, req.contractId, req.accountingPeriodId, contractTariffOptionId, treeNodeId, periodMode, 0, req.getTime(), maxAmount, amount, ctx.rangedTrafficManager, null, null );
	}
}
