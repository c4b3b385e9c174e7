package ru.seltevo.bgbilling.kernel.container.web.action;

import seltevo.billing.server.BGPaymentModule;
import seltevo.billing.server.ModuleBase;

import jakarta.servlet.http.HttpServletRequest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.bean.BGBaseConstants;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebAction;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractUtils;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentModeParameter;
import ru.seltevo.bgbilling.kernel.contract.basic.server.bean.ModulePaymentMethods;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.PeriodWithTime;

/**
 * A web action of the subscriber pages (/webexecuter, /pubexecuter): {@link ActionHandler} creates it for each request,
 * fills the fields below and calls the operation method the parameter "operation" names (execute by default). The
 * operation puts what the page shows into the result.
 */
public abstract class AbstractAction
{
    /**
     * Root of every page path; requestDispatcher appends <module>/<page>.jsp.
     */
    private static final String JSP_DIR = "/WEB-INF/jspf/";

    protected ActionContext context;
    protected ActionRequest req;
    protected Connection con;
    protected Setup setup;
    protected ModuleSetup moduleSetup;
    protected int userId;
    protected int moduleId;
    protected int contractId;

    /**
     * Name of the module the action belongs to, also the folder of its pages under /WEB-INF/jspf/.
     */
    protected String moduleName;

    /**
     * Starts empty for each action; setResult may replace the whole map.
     */
    protected Map<String, Object> result = new HashMap<>();

    private Logger logger;

    protected AbstractAction(String moduleName)
    {
        this.moduleName = moduleName;
    }

    /**
     * The operation run when the request names none.
     */
    public void execute()
        throws BGException
    {
    }

    /**
     * Created on first use with the concrete subclass as its category, so each action logs under
     * its own class name.
     */
    protected Logger getLogger()
    {
        if(logger == null)
        {
            logger = LogManager.getLogger(getClass());
        }
        return logger;
    }

    /**
     * Replaces the result by the map or the object an operation returned; an object goes under the key "result".
     */
    @SuppressWarnings("unchecked")
    public void setResult(Object value)
    {
        // A returned Map becomes the result itself and drops earlier params; any other value, null
        // included, is added under "result" beside them.
        if(value instanceof Map)
        {
            result = (Map<String, Object>)value;
        }
        else
        {
            result.put("result", value);
        }
    }

    public void setResultParam(String key, Object value)
    {
        result.put(key, value);
    }

    /**
     * Shows the page /WEB-INF/jspf/&lt;module&gt;/&lt;page&gt;.jsp now, with the result so far as request attributes.
     */
    protected void requestDispatcher(String module, String page)
    {
        HttpServletRequest request = context.getRequest();
        request.setAttribute("dataMap", result);
        // Each entry is also its own request attribute, so a page reads a value both through
        // dataMap and by its key.
        result.forEach(request::setAttribute);
        try
        {
            // Example: module "m" and page "p" give /WEB-INF/jspf/m/p.jsp. A failed forward is
            // only logged, not thrown.
            request.getRequestDispatcher(JSP_DIR + module + "/" + page + ".jsp").forward(request, context.getResponse());
        }
        catch(Exception e)
        {
            getLogger().error("error show page " + module + "/" + page, e);
        }
    }

    private ParameterMap setupOf(String module)
    {
        // The module settings are used only when the module id is above zero and they are loaded;
        // otherwise the global setup.
        return moduleId > 0 && moduleSetup != null ? moduleSetup : setup;
    }

    /**
     * Title of the page: the setting web.menuItem&lt;id&gt; of the module, else the title of the action.
     */
    protected String getPageTitle(int menuItemId, String module)
    {
        // Example: menuItemId 3 reads web.menuItem3; with no such key the @WebAction title is
        // used, or "" without the annotation.
        String title = setupOf(module).get("web.menuItem" + menuItemId, null);
        if(title == null)
        {
            WebAction webAction = getClass().getAnnotation(WebAction.class);
            title = webAction != null ? webAction.title() : "";
        }
        return title;
    }

    protected String getPageTitle(int menuItemId, String module, int moduleId)
    {
        // A module id above zero picks that module's setup; a missing setup or key falls back to
        // the two-argument lookup.
        ParameterMap params = moduleId > 0 ? setup.getModuleSetup(moduleId) : setup;
        String title = params != null ? params.get("web.menuItem" + menuItemId, null) : null;
        return title != null ? title : getPageTitle(menuItemId, module);
    }

    private static Object constant(Class<?> constants, String name)
        throws BGException
    {
        try
        {
            // Reads a public static field by reflection; any failure, such as an unknown name or a
            // field that is not static, becomes a BGException naming both.
            return constants.getField(name).get(null);
        }
        catch(Exception e)
        {
            throw new BGException("Constant " + name + " not found in " + constants.getName(), e);
        }
    }

    /**
     * Puts the bounds of a payment sum into the result: the settings named by the constants KEY_&lt;PREFIX&gt;_SUM_MIN/MAX,
     * by default the constants &lt;PREFIX&gt;_SUM_MIN/MAX.
     */
    protected void setMinMaxSum(String prefix, Class<?> constants)
        throws BGException
    {
        // Example: prefix "x" reads the setting named by KEY_X_SUM_MIN, default new
        // BigDecimal(X_SUM_MIN). KEY_ constants must be Strings and bound constants Integers, else
        // a ClassCastException.
        String p = prefix.toUpperCase();
        ParameterMap params = setupOf(prefix);
        setResultParam(BGBaseConstants.KEY_SUM_MIN, params.getBigDecimal((String)constant(constants, "KEY_" + p + "_SUM_MIN"),
            new BigDecimal((Integer)constant(constants, p + "_SUM_MIN"))));
        setResultParam(BGBaseConstants.KEY_SUM_MAX, params.getBigDecimal((String)constant(constants, "KEY_" + p + "_SUM_MAX"),
            new BigDecimal((Integer)constant(constants, p + "_SUM_MAX"))));
    }

    /**
     * Puts into the result whether the page asks for the address (e-mail or phone) the receipt goes to, its title,
     * whether it is required and the address saved last time.
     */
    protected void setCustomerAddress(String prefix, Class<?> constants)
        throws BGException
    {
        String p = prefix.toUpperCase();
        ParameterMap params = setupOf(prefix);
        // The address is asked only when both fiscalization and its customer-address setting are
        // on; each defaults to off.
        boolean enable = params.getBoolean((String)constant(constants, "KEY_" + p + "_FISCALIZATION_ENABLE"), false)
            && params.getBoolean((String)constant(constants, "KEY_" + p + "_FISCALIZATION_CUSTOMER_ADDRESS_ENABLE"), false);
        setResultParam(BGBaseConstants.KEY_CUSTOMER_ADDRESS_ENABLE, enable);
        setResultParam(BGBaseConstants.KEY_CUSTOMER_ADDRESS_TITLE, params.get((String)constant(constants, "KEY_" + p + "_FISCALIZATION_CUSTOMER_ADDRESS_TITLE"),
            BGBaseConstants.DEFAULT_FISCALIZATION_CUSTOMER_ADDRESS_TITLE));
        setResultParam(BGBaseConstants.KEY_CUSTOMER_ADDRESS_REQUIRED,
            params.getBoolean((String)constant(constants, "KEY_" + p + "_FISCALIZATION_CUSTOMER_ADDRESS_REQUIRED"), false));
        // The saved address is looked up whether or not the field is enabled.
        setResultParam(BGBaseConstants.KEY_CUSTOMER_ADDRESS, ContractUtils.getCustomerAddress(con, moduleId, contractId));
    }

    /**
     * Puts into the result "paymentModules": the modules of the contract that take payments, with their payment
     * methods.
     */
    protected void setModulePaymentMethods()
    {
        List<ModulePaymentMethods> list = new ArrayList<>();
        // Every cached module is probed; one without a loadable Module class, or whose instance
        // cannot be made, is skipped with a debug line, so it does not hide the others.
        for(BGModule module : ModuleCache.getInstance().getModulesList())
        {
            try
            {
                // Example: server package a.b gives class a.b.Module; only classes marked
                // @BGPaymentModule are created, through a public no-argument constructor.
                Class<?> clazz = Class.forName(module.getInstalledModule().getPackageServer() + ".Module");
                if(clazz.isAnnotationPresent(BGPaymentModule.class))
                {
                    ModuleBase moduleBase = (ModuleBase)clazz.getConstructor().newInstance();
                    list.add(new ModulePaymentMethods().setBgModule(module).setPaymentMethods(moduleBase.getPaymentMethods(module.getId()))
                        .setPaymentMode(moduleBase.getPaymentMode()));
                }
            }
            catch(Exception e)
            {
                getLogger().debug("module " + module.getName() + " takes no payments: " + e);
            }
        }
        setResultParam("paymentModules", list);
    }

    /**
     * The sum of the request parameter, checked against the bounds of the module setting &lt;prefix&gt;.&lt;key&gt;.min/max,
     * by default the constants &lt;PREFIX&gt;_SUM_MIN/MAX.
     */
    private BigDecimal autopaymentSum(String prefix, String key, Class<?> constants)
        throws BGException
    {
        // A missing sum reads as zero and is rejected: the sum must be above zero and within
        // min..max, both bounds included.
        BigDecimal sum = req.getBigDecimal(key, BigDecimal.ZERO);
        // Example: prefix "X" and key "sum" read x.sum.min and x.sum.max from the module setup,
        // defaults X_SUM_MIN and X_SUM_MAX.
        String p = prefix.toLowerCase() + "." + key;
        BigDecimal min = moduleSetup.getBigDecimal(p + ".min", new BigDecimal((Integer)constant(constants, prefix.toUpperCase() + "_SUM_MIN")));
        BigDecimal max = moduleSetup.getBigDecimal(p + ".max", new BigDecimal((Integer)constant(constants, prefix.toUpperCase() + "_SUM_MAX")));
        if(sum.signum() <= 0 || sum.compareTo(min) < 0 || sum.compareTo(max) > 0)
        {
            throw new BGMessageException("Некорректно введена сумма!");
        }
        return sum;
    }

    private void autopaymentPeriodic(String prefix, Preferences modeData, Autopayment autopayment, Class<?> constants, AutopaymentMode mode,
                                     AutopaymentModeParameter dayKey, AutopaymentModeParameter sumKey, int dayDefault)
        throws BGException
    {
        // A missing day takes the mode's default.
        int day = req.getInt(dayKey.getKey(), dayDefault);
        BigDecimal sum = autopaymentSum(prefix, sumKey.getKey(), constants);
        modeData.set(dayKey.getKey(), String.valueOf(day));
        // modeData keeps whole numbers: intValue drops the fraction, so 150.75 is saved as "150"
        // while the autopayment keeps 150.75.
        modeData.set(sumKey.getKey(), String.valueOf(sum.intValue()));
        autopayment.setMode(mode);
        autopayment.setSum(sum);
        // The autopayment starts now and has no end.
        autopayment.setPeriod(new PeriodWithTime(LocalDateTime.now(), null));
    }

    /**
     * Weekly autopayment: the day of the week and the sum from the request.
     */
    protected void autopaymentWeek(String prefix, Preferences modeData, Autopayment autopayment, Class<?> constants)
        throws BGException
    {
        autopaymentPeriodic(prefix, modeData, autopayment, constants, AutopaymentMode.WEEK, AutopaymentModeParameter.WEEK_DAY,
            AutopaymentModeParameter.WEEK_SUM, BGBaseConstants.AUTOPAYMENT_MODE_WEEK_DAY_DEFAULT);
    }

    /**
     * Monthly autopayment: the day of the month and the sum from the request.
     */
    protected void autopaymentMonth(String prefix, Preferences modeData, Autopayment autopayment, Class<?> constants)
        throws BGException
    {
        autopaymentPeriodic(prefix, modeData, autopayment, constants, AutopaymentMode.MONTH, AutopaymentModeParameter.MONTH_DAY,
            AutopaymentModeParameter.MONTH_SUM, BGBaseConstants.AUTOPAYMENT_MODE_MONTH_DAY_DEFAULT);
    }

    /**
     * Automatic autopayment: the sums of the day, week and month limits from the request; the day sum is paid.
     */
    protected void autopaymentAuto(String prefix, Preferences modeData, Autopayment autopayment, Class<?> constants)
        throws BGException
    {
        // Read first so an invalid day sum fails before modeData changes.
        BigDecimal daySum = autopaymentSum(prefix, AutopaymentModeParameter.AUTO_DAY_SUM.getKey(), constants);
        // Each sum is checked against its own bounds; a bad week or month sum throws after the
        // earlier keys are already set in modeData.
        for(AutopaymentModeParameter key : new AutopaymentModeParameter[] { AutopaymentModeParameter.AUTO_DAY_SUM,
            AutopaymentModeParameter.AUTO_WEEK_SUM, AutopaymentModeParameter.AUTO_MONTH_SUM })
        {
            modeData.set(key.getKey(), String.valueOf(autopaymentSum(prefix, key.getKey(), constants).intValue()));
        }
        autopayment.setMode(AutopaymentMode.AUTO);
        autopayment.setSum(daySum);
        autopayment.setPeriod(new PeriodWithTime(LocalDateTime.now(), null));
    }
}
