/*
 * Lists payment or charge types as id/title items for a combo box, using the dir parameter to
 * choose which list.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentTypeDao;
import ru.seltevo.common.model.IdTitle;

/** Возвращает элементы справочника типов платежей или расходов для комбо бокса   <br>

 * 
 */
@Deprecated
public class ActionDirectoryList extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
    	String dir = getParameter("dir", "");
    	
        Element list = createElement( rootNode, "list" );
        
        List<IdTitle> selectList=new ArrayList<IdTitle>();
        
        // Every case adds to the same list. An unknown or missing dir matches no case and yields
        // an empty list element. The unedit_ variants call the DAOs with fixed arguments (1, 0,
        // and false for charges), whose meaning is defined by those DAOs.
        switch (dir) {
            case "contract_payment_types":
            	selectList.addAll(new PaymentTypeDao( con ).list());
                break;
            case "contract_charge_types":
            	selectList.addAll(new ChargeTypeDao( con ).list());
                break;
            case "unedit_contract_payment_types":
            	selectList.addAll(new PaymentTypeDao( con ).list(1, 0));
                break;
            case "unedit_contract_charge_types":
            	selectList.addAll(new ChargeTypeDao( con ).list(1, 0, false));
                break;
        }
        
        // Items keep the order the DAO returned them in.
        for(IdTitle entry: selectList)
        {
        	addListItem(list, entry.getId(), entry.getTitle());
        }
        
    }
}
