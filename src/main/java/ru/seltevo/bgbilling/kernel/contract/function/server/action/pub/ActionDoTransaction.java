/*
 * Action for the payment page. Once per session, it prepares the dynamically loaded contract
 * search modules that are usable for payment. It also collects the installed modules whose server
 * Module class carries BGPaymentModule. It runs a contract search when the button names a search
 * module instead of payment, and checks that a given contract title exists.
 */
package ru.seltevo.bgbilling.kernel.contract.function.server.action.pub;

import seltevo.billing.server.BGPaymentModule;
import seltevo.billing.server.ModuleBase;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebContractSearchModule;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.function.server.bean.PaymentModule;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.dynamic.server.bean.DynamicCodeDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;

public class ActionDoTransaction
    extends BaseAction
{
    @Override
    public void execute()
            throws BGException
    {
        String paramContract = req.get("contract");
        // The button value is either payment or the class name of a search module, as kept in the
        // searchModules key list below.
        String paramButton = req.get("button", "payment");

        setResultParam("pageTitle", "Воcстановление доступа в ЛК");
        setResultParam("page", "contract/payment.jsp");
        setResultParam("buttonSelectKey", paramButton);

        // Cached in the session, so search modules are found and initialised only on the first
        // request of a session.
        if ( context.getRequest().getSession().getAttribute("searchModules") == null )
        {
            List<KeyValue> searchModules = new ArrayList<>(  );

            DynamicCodeDao dynamicCodeDao = new DynamicCodeDao( con );
            List<String> classesName = dynamicCodeDao.getActualClassesByInterface( WebContractSearchModule.class.getName() );

            for ( String className : classesName )
            {
                WebContractSearchModule webContractSearchModule = DynamicClassManager.getInstance().newInstance( WebContractSearchModule.class, className );
                webContractSearchModule.init( con );
                // Only modules that report useForPayment are offered. The key is the class name
                // that the button later passes to doSearchContract.
                if ( webContractSearchModule.useForPayment() )
                    searchModules.add( new KeyValue(className, webContractSearchModule.getTitle()) );
            }

            context.getRequest().getSession().setAttribute("searchModules", searchModules);

        }

        if ( !"payment".equals( paramButton ) )
            doSearchContract( paramButton );

        // Payment modules are also cached per session.
        List<PaymentModule> paymentModules = (List<PaymentModule>) context.getRequest().getSession().getAttribute("paymentModules");
        if (paymentModules == null) {
            paymentModules = new ArrayList<>();
            boolean loadFailed = false;

            for ( BGModule bgModule : ModuleCache.getInstance().getModulesList() ) {
                try {
                    // Each installed module is probed for a class named <server package>.Module.
                    // Only annotated ones are built, using their no-argument constructor.
                    Class<?> clazz = Class.forName( bgModule.getInstalledModule().getPackageServer() + ".Module" );
                    if ( clazz.isAnnotationPresent( BGPaymentModule.class ) ) {
                        ModuleBase moduleBase = (ModuleBase) clazz.getConstructor().newInstance();

                        PaymentModule paymentModule = new PaymentModule()
                                .setModule(moduleBase)
                                .setModuleId( bgModule.getId() )
                                .setModuleName( bgModule.getName() )
                                .setModuleTitle( bgModule.getTitle() )
                                .setPaymentMethods( moduleBase.getPaymentMethods( bgModule.getId() ) )
                                .setPaymentMode(moduleBase.getPaymentMode());
                        paymentModules.add(paymentModule);
                    }
                } catch (ClassNotFoundException e) {
                    // a module without a server Module class takes no payments
                } catch (Exception e) {
                    // Any other failure is logged and marks the load as incomplete.
                    getLogger().error( "Payment module " + bgModule.getName() + " not loaded", e );
                    loadFailed = true;
                }
            }
            // When a module failed, the list is not cached, so the next request tries loading all
            // modules again.
            if ( !loadFailed )
                context.getRequest().getSession().setAttribute("paymentModules", paymentModules);
        }

        if ( paramContract != null)
        {
            Contract contract = null;
            // Try-with-resources closes the DAO right after the lookup by title.
            try ( ContractDao contractDao = new ContractDao( con, userId ) )
            {
                contract = contractDao.getByTitle( paramContract );
            }
            if ( contract == null )
            {
                // An unknown title sets the error to contractNotFound and ends the action.
                setError("contractNotFound");
                return;
            }
        }
    }
}
