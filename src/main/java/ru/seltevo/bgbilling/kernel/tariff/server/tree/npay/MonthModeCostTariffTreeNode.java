/*
 * Computes the charge of a monthly service for one accounting period and stores it on the
 * request's NPayServiceCost through setCost. The base price is taken from the first source that
 * supplies one: the service object's own cost, then a contract tariff variable when costMode is
 * "var", then the node's "cost" parameter. The configured type chooses how the base price is
 * scaled. It can be charged whole, in proportion to days, in proportion to amount, as the larger
 * of those two, or in proportion to the days of the tariff's validity inside the current month.
 * executeImpl always returns 1.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.npay;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Calendar;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.modules.npay.server.tariff.NPayServiceCost;
import ru.seltevo.bgbilling.modules.npay.server.tariff.NPayTariffContext;
import ru.seltevo.bgbilling.modules.npay.server.tariff.NPayTariffRequest;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;

public class MonthModeCostTariffTreeNode
    extends DefaultTariffTreeNode<NPayTariffRequest, NPayTariffContext>
{
    /**
     * Base price from the "cost" parameter, zero when absent; used only when neither the service
     * object nor a tariff variable supplies a price.
     */
    protected final BigDecimal cost;
    /**
     * Defaults to "const"; only the value "var" changes behaviour, making the price come from the
     * contract tariff variable tariffVarId.
     */
    protected final String costMode;
    /**
     * Selects the scaling branch in executeImpl: values 0 to 4 are handled, and any other value
     * yields a zero charge.
     */
    protected final int type;
    protected final int tariffVarId;

    public MonthModeCostTariffTreeNode( final int id, final ParameterMap parameterMap )
    {
        super( id, parameterMap );

        this.cost = parameterMap.getBigDecimal( "cost", BigDecimal.ZERO );
        this.type = parameterMap.getInt( "type", 0 );
        this.costMode = parameterMap.get( "costMode", "const" );
        this.tariffVarId = parameterMap.getInt( "tariffVarId", 0 );
    }

    @Override
    protected int executeImpl( final Long treeNodeId, final NPayTariffRequest tariffRequest, final NPayTariffContext tariffContext )
    {
        BigDecimal inCost = cost;

        if( tariffRequest.getServiceObject().getCost() != null )
        {
            inCost = tariffRequest.getServiceObject().getCost();
        }
        else if( "var".equals( costMode ) )
        {
            // When the contract has no such variable, inCost keeps the node's own cost. A null
            // value falls back to the variable's default value, and non-numeric text makes the
            // BigDecimal constructor throw NumberFormatException.
            final ContractTariffVar contractTariffVar = tariffRequest.getContractTariffVar( tariffVarId );
            if( contractTariffVar != null )
            {
                final String value = contractTariffVar.getValue();
                inCost = new BigDecimal( value == null ? contractTariffVar.getDefaultValue() : value );
            }
        }

        BigDecimal outCost = BigDecimal.ZERO;

        final int monthDays = tariffRequest.getAccountingMonthDays();
        final int periodDays = ((NPayServiceCost)tariffRequest.serviceCost).getAccountingPeriodDays();

        final BigDecimal monthAmount = ((NPayServiceCost)tariffRequest.serviceCost).monthAmount;
        final BigDecimal periodAmount = ((NPayServiceCost)tariffRequest.serviceCost).periodAmount;

        final MathContext mathContext = tariffContext.mc;

        // Amount-based scaling in types 2 and 3 applies only when both the month amount and the
        // period amount are known.
        boolean amount = monthAmount != null && periodAmount != null;

        switch( type )
        {
            case 0:
                // Whole price whenever the period has at least one day; for example, cost 300 with
                // 0 period days gives 0.
                outCost = periodDays > 0 ? inCost : BigDecimal.ZERO;
                break;
            case 1:
                // Pro rata by days: cost 300 for 10 period days of a 30-day month gives 300 * 10 /
                // 30 = 100, rounded by the context's MathContext. A zero monthDays makes divide
                // throw ArithmeticException.
                outCost = inCost.multiply( BigDecimal.valueOf( periodDays ), mathContext ).divide( BigDecimal.valueOf( monthDays ), mathContext );
                break;
            case 2:
                outCost = amount ?
                    inCost.multiply( periodAmount, mathContext ).divide( monthAmount, mathContext ) : BigDecimal.ZERO;
                break;
            case 3:
                outCost = inCost.multiply( BigDecimal.valueOf( periodDays ), mathContext ).divide( BigDecimal.valueOf( monthDays ), mathContext );
                // The larger of the day-based and amount-based results wins; with the numbers
                // above, 100 against 75 gives 100.
                if( amount )
                {
                    BigDecimal costPropAmount = inCost.multiply( periodAmount, mathContext ).divide( monthAmount, mathContext );
                    if( costPropAmount.compareTo( outCost ) > 0 )
                    {
                        outCost = costPropAmount;
                    }
                }
                break;
            case 4:
                if( periodDays > 0 )
                {
                    // The tariff's validity is clipped to the month containing the context's
                    // current day, and a missing start or end counts as that month's boundary.
                    Calendar startMonth = TimeUtils.getStartMonth( tariffContext.getCurrentDay() );
                    startMonth = TimeUtils.clear_HOUR_MIN_MIL_SEC( startMonth );
                    Calendar endMonth = TimeUtils.getEndMonth( tariffContext.getCurrentDay() );
                    Calendar dateFrom = tariffRequest.tariffDateFrom;
                    Calendar dateTo = tariffRequest.tariffDateTo;
                    if( dateFrom == null || TimeUtils.dateBefore( dateFrom, startMonth ) )
                        dateFrom = startMonth;
                    if( dateTo == null || TimeUtils.dateBefore( endMonth, dateTo ) )
                        dateTo = endMonth;

                    // Inclusive day count taken from the day-of-month fields only: a tariff from
                    // the 11th to the 20th gives 10 days, so cost 300 in a 30-day month gives 100.
                    int periodDaysTariff = dateTo.get( Calendar.DAY_OF_MONTH ) - dateFrom.get( Calendar.DAY_OF_MONTH ) + 1;
                    outCost = inCost.multiply( BigDecimal.valueOf( periodDaysTariff ), mathContext ).divide( BigDecimal.valueOf( monthDays ), mathContext );
                }
                else
                {
                    outCost = BigDecimal.ZERO;
                }
                break;
            default:
                outCost = BigDecimal.ZERO;
        }

        ((NPayServiceCost)tariffRequest.serviceCost).setCost( outCost );

        return 1;
    }
}
