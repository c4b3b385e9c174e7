/*
 * Base class for a module's payment web actions. It resolves a per-module constants class by
 * reflection from the module name and renders the shared payment page. It refuses payment and
 * autopayment requests when the module is not attached to the contract, and tags log lines with
 * module and contract. payCheckSum() checks the requested sum against limits taken from module
 * setup or from that constants class. autopaymentImpl() closes or reuses the current autopayment
 * record, stores the new mode and fires a mode event. The fields sum, sumMin, sumMax and
 * customerAddress carry values between these steps, and registerOrder and autopaymentRedirect are
 * empty hooks for subclasses.
 */
package ru.seltevo.bgbilling.kernel.container.web.action;

import seltevo.billing.server.contract.bean.ContractModuleManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebOperation;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractUtils;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.AbstractAutopaymentManager;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.ContractAutopaymentManager;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.AutopaymentModeEvent;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.PeriodWithTime;

public abstract class AbstractPaymentAction
    extends AbstractAction
{
    private Logger logger;

    /**
     * Stays null when the lookup in the constructor fails; payCheckSum reads its static *_SUM_MIN
     * and *_SUM_MAX fields.
     */
    private Class<?> constantsClass = null;

    /**
     * sum, sumMin and sumMax are overwritten on every payCheckSum call; sumMax stays null until
     * the first call.
     */
    protected BigDecimal sum = BigDecimal.ZERO;
    protected BigDecimal sumMin = BigDecimal.ZERO;
    protected BigDecimal sumMax = null;

    /**
     * Filled from the request in pay() and saved to the contract there.
     */
    protected String customerAddress = null;

    public AbstractPaymentAction(String module)
    {
        super(module);

        try
        {
            // The class name is built from the module name, e.g. module "inet" gives
            // ru.seltevo.bgbilling.modules.inet.server.bean.Constants.
            constantsClass = Class.forName("ru.seltevo.bgbilling.modules."+module+".server.bean.Constants");
        }
        catch (Exception ex)
        {
            // The failure is only logged, so construction still succeeds with constantsClass left
            // null.
            getLogger().error("Constants class for module \"{}\" not found", module);
        }
    }

    @Override
    @WebOperation(title = "Основная страница")
    public void execute()
        throws BGException
    {
        setResultParam("pageTitle", getPageTitle(1, moduleName, moduleId));
        setResultParam("jspPage", "include/payment.jsp");
        // Only when the request asks for it with getBody=true is the request also dispatched to
        // the shared payment include.
        if(req.getBoolean("getBody", false))
        {
            requestDispatcher(moduleName, "../include/payment");
        }
    }

    @WebOperation(title = "Проверка статусов")
    public void check()
        throws Exception
    {
        // The status check renders the same main page as execute().
        execute();
    }

    @WebOperation(title = "Платеж")
    public void pay()
        throws Exception
    {
        // Guard: the action works only for contracts whose module set contains this module id.
        if (!new ContractModuleManager(con).getContractModuleSet(contractId).contains(moduleId))
        {
            throw new BGMessageException("Оплата не доступна, модуль не подключен на договор.");
        }

        // добавление данных об авторизации в MDC (mapped diagnostic contexts) для логов
        ThreadContext.put("componentName", moduleName);
        // These MDC keys tag every later log line of this thread; ActionHandler clears the whole
        // map after the operation finishes.
        ThreadContext.put("moduleId", String.valueOf(moduleId));
        ThreadContext.put("contractId", String.valueOf(contractId));

        customerAddress = req.get("customerAddress");
        // The address is stored twice, under this module's id and under module id 0.
        ContractUtils.saveCustomerAddress(con, moduleId, contractId, customerAddress);

        // сохраняем общий ip адрес за договором независимо от модуля
        ContractUtils.saveCustomerAddress(con, 0, contractId, customerAddress);
    }

    protected BigDecimal payCheckSum()
        throws Exception
    {
        final String prefixUpperCase = moduleName.toUpperCase();
        // Reflection reads static Integer fields named from the upper-cased module name, e.g.
        // module "inet" reads INET_SUM_MIN and INET_SUM_MAX.
        final int defSumMin = (Integer) constantsClass.getDeclaredField(prefixUpperCase + "_SUM_MIN").get(null);
        final int defSumMax = (Integer) constantsClass.getDeclaredField(prefixUpperCase + "_SUM_MAX").get(null);

        // A missing sum becomes 0. Scale 2 with HALF_EVEN rounds ties to the even digit: 10.005
        // gives 10.00 and 10.015 gives 10.02.
        sum = req.getBigDecimal("sum", BigDecimal.ZERO).setScale(2, RoundingMode.HALF_EVEN);
        // Setup keys "<module>.sum.min" and "<module>.sum.max" override the constant defaults.
        sumMin = moduleSetup.getBigDecimal(moduleName + ".sum.min", new BigDecimal(defSumMin));
        sumMax = moduleSetup.getBigDecimal(moduleName + ".sum.max", new BigDecimal(defSumMax));

        // Both bounds are inclusive, and the sum must also be positive. With min 10 and max 15000,
        // 10.00 and 15000.00 pass, while 9.99 and 0 fail even if min were 0.
        if (sum.compareTo(BigDecimal.ZERO) > 0 &&
            sum.compareTo(sumMin) >= 0 && sum.compareTo(sumMax) <= 0)
        {
            return sum;
        }

        // On a bad sum, the message goes into the result, the main page is rebuilt by execute(),
        // and the throw then reaches the caller; ActionHandler rethrows BGMessageException
        // unwrapped.
        final String errorMessage = "Некорректно введена сумма!";
        setResultParam("errorMessage", errorMessage);
        execute();
        throw new BGMessageException(errorMessage);
    }

    @WebOperation(title = "Автоплатеж")
    public void autopayment()
    	throws Exception
    {
        if (!new ContractModuleManager(con).getContractModuleSet(contractId).contains(moduleId))
        {
            throw new BGMessageException("Операция не доступна, модуль не подключен на договор.");
        }

        // добавление данных об авторизации в MDC (mapped diagnostic contexts) для логов
        ThreadContext.put("componentName", moduleName);
        ThreadContext.put("moduleId", String.valueOf(moduleId));
        ThreadContext.put("contractId", String.valueOf(contractId));
    }

    /**
     * Runs only when "<prefix>.autopayment.enable" is true in module setup and the contract allows
     * autopayment for this module. The request "mode" must be 0 to 3; any other value changes
     * nothing.
     */
    protected void autopaymentImpl(final String prefix, AbstractAutopaymentManager autopaymentManager, Class<?> constantClass)
        throws Exception
    {
        final boolean autopaymentEnable = moduleSetup.getBoolean(prefix + ".autopayment.enable", false);
        if (autopaymentEnable && ContractAutopaymentManager.isContractAutopaymentEnabled(con, moduleId, contractId))
        {
            // A missing mode parameter is read as 0.
            final int mode = req.getInt("mode", 0);
            if (mode > -1 & mode < 4)
            {
                // The current record is switched off first. If the requested mode code differs
                // from its mode, its period is closed at now and saved, and a new record is built
                // below; an equal mode reuses the record.
                Autopayment autopayment = autopaymentManager.getCurrentAutopayment(contractId);
                if (autopayment != null)
                {
                    if (autopayment.getMode() != AutopaymentMode.OFF)
                    {
                        autopaymentManager.autopaymentOff(autopayment);
                    }

                    if (mode != autopayment.getMode().getCode())
                    {
                        autopayment.getPeriod().setLocalDateTimeTo(LocalDateTime.now());
                        autopaymentManager.updateAutopayment(autopayment);
                        autopayment = null;
                    }
                }

                if (autopayment == null)
                {
                    autopayment = Autopayment.builder().setContractId(contractId).build();
                }

                // The event starts as OFF and is switched only by the WEEK, MONTH or AUTO
                // branches, so any other non-OFF mode still fires an OFF event.
                final AutopaymentModeEvent autopaymentModeEvent = new AutopaymentModeEvent(contractId, moduleId, AutopaymentMode.OFF);
                // Existing mode data is parsed as newline-separated preferences, or an empty set
                // is used. It is written back to the record before saving.
                final Preferences modeDataMap = autopayment.getModeData() != null ? new Preferences(autopayment.getModeData(), "\n") : new Preferences();
                if (mode == AutopaymentMode.OFF.getCode())
                {
                    // OFF zeroes the sum, opens a period from now with no end and drops the access
                    // token.
                    autopayment.setMode(AutopaymentMode.OFF);
                    autopayment.setSum(BigDecimal.ZERO);
                    autopayment.setPeriod(new PeriodWithTime(LocalDateTime.now(), null));
                    autopayment.setAccessToken(null);
                }
                else
                {
                    final String prefixUpperCase = prefix.toUpperCase();
                    if (mode == AutopaymentMode.WEEK.getCode())
                    {
                        autopaymentWeek(prefixUpperCase, modeDataMap, autopayment, constantClass);
                        autopaymentModeEvent.setAutopaymentMode(AutopaymentMode.WEEK);
                    }
                    else if (mode == AutopaymentMode.MONTH.getCode())
                    {
                        autopaymentMonth(prefixUpperCase, modeDataMap, autopayment, constantClass);
                        autopaymentModeEvent.setAutopaymentMode(AutopaymentMode.MONTH);
                    }
                    else if (mode == AutopaymentMode.AUTO.getCode())
                    {
                        autopaymentAuto(prefixUpperCase, modeDataMap, autopayment, constantClass);
                        autopaymentModeEvent.setAutopaymentMode(AutopaymentMode.AUTO);
                    }

                    // The address returned by saveCustomerAddress goes to the order hook together
                    // with the record's sum.
                    final String customerAddress = ContractUtils.saveCustomerAddress(con, moduleId, contractId, req.get("customerAddress"));
                    registerOrder(autopayment.getSum(), customerAddress);
                }

                autopayment.setModeData(modeDataMap.toString());
                // Save first, then fire the mode event, then tell the redirect hook whether the
                // resulting mode is anything other than OFF.
                autopaymentManager.updateAutopayment(autopayment);
                EventProcessor.getInstance().request(autopaymentModeEvent);

                autopaymentRedirect(autopayment.getMode().getCode() != AutopaymentMode.OFF.getCode());
            }
        }
    }

    /**
     * Does nothing here; subclasses can override it to register an order for the autopayment sum.
     */
    protected void registerOrder(BigDecimal sum, String customerAddress)
            throws Exception
    {
    }

    /**
     * Does nothing here; the flag is true when the saved mode is not OFF.
     */
    protected void autopaymentRedirect(boolean redirect)
            throws Exception
    {
    }

    /**
     * Created lazily, because the constructor may need a logger before field setup matters.
     */
    protected Logger getLogger()
    {
        if (logger == null)
        {
            logger = LogManager.getLogger();
        }

        return logger;
    }
}
