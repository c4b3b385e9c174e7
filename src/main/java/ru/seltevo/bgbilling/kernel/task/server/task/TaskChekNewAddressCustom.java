/*
 * Builds a report of address-type contract parameters that have custom address entries and mails
 * it to `mail.to`. Each counted parameter gets one line showing its title and the count from
 * `getAddressCustomParam`. No mail is sent when nothing was counted or no recipient is configured.
 * Failures are logged and stored in `error`.
 */
package ru.seltevo.bgbilling.kernel.task.server.task;

import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailTaskCheckNewAddressCustom;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;

// Проверка наличия новых необработанных адресов
public class TaskChekNewAddressCustom
    extends TaskBase
{
    @Override
    protected boolean initTask()
    {
        return true;
    }

    @Override
    protected void executeTask()
    {
        // Both the pooled connection and the DAO are closed automatically when the block exits.
        try(Connection con = setup.getDBConnectionFromPool();
            ContractParameterPrefDao dao = new ContractParameterPrefDao(con)) 
        {
            StringBuilder report = new StringBuilder();
            // The header is always present, so mail goes out only when parameter lines follow it
            // and mail.to is set.
            report.append("Имеются новые необработанные адреса. \n");
            // The length after the header is used later to tell whether any parameter lines were
            // appended.
            int headerLength = report.length();
            
            ContractParameterManager contractParameterManager = new ContractParameterManager(con);
            // Maps a parameter ID to its number of custom address entries. An empty map skips the
            // parameter query.
            Map<Integer, Integer> addressCustomMap = contractParameterManager.getAddressCustomParam();
            
            if(addressCustomMap.size()>0)
            {
                List<ContractParameterPref> list = dao.getContractParameterPrefList(ContractParameterPrefType.TYPE_ADDRESS);
                for(ContractParameterPref p : list)
                {
                    // Only address parameters present in the map produce a report line.
                    if(addressCustomMap.get(p.getId())!=null)
                    {
                        report.append("Параметр \""+p.getTitle()+"\" имеет пользовательских записей - "+addressCustomMap.get(p.getId())+"\n");
                    }
                }
            }
            
           // The subject comes from `mail.subject`, with a fixed default text.
           String email = taskSetup.get("mail.to", null);
                if(email != null && !email.isEmpty() && report.length() > headerLength)
                {
                    new MailMsg(setup).sendMessage(new MailTaskCheckNewAddressCustom()
                                .setRecipients(email)
                                .setSubject(taskSetup.get("mail.subject", "Имеются новые необработанные адреса"))
                                .addTextPart("text", report.toString()));
                }
        }
        catch(Exception ex)
        {
            getLogger().error(ex);
            error = ex;
        }
        
    }

    @Override
    public String getDescription()
    {
        return null;
    }
    
}
