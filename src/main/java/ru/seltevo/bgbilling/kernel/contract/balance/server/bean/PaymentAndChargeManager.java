/*
 * Lists types from whichever type table the constructor names, the two constants giving the charge
 * and payment type tables, and builds them into a PaymentTypeItem tree. Here flag holds editable
 * directly: updateImpl writes getEditable(), and getFromRS reads any nonzero flag as editable.
 * getTree passes the filtered list to the recursive addChild.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceBaseType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.common.dao.AbstractDao;

@Deprecated
public class PaymentAndChargeManager extends AbstractDao<PaymentType> {
    public static final String TYPE_CHARGE_TABLE = "contract_charge_types";
    public static final String TYPE_PAYMENT_TABLE = "contract_payment_types";

    public PaymentAndChargeManager(Connection con, String table) {
        super(con, 0, table);
    }

    @Override
    protected void updateImpl(PaymentType b) throws BGException, SQLException {
        PreparedStatement ps = con.prepareStatement("UPDATE "+ tableName +" SET title=?, type=?, flag=?, up=? WHERE id=?");
        ps.setString(1, b.getTitle());
        ps.setInt(2, b.getType());
        ps.setBoolean(3, b.getEditable());
        ps.setInt(4, b.getParentId());
        ps.setInt(5, b.getId());
        ps.executeUpdate();
        ps.close();
    }

    @Override
    protected PaymentType getFromRS(ResultSet rs) throws SQLException {
        PaymentType payment = new PaymentType();
        payment.setId(rs.getInt("id"));
        payment.setTitle(rs.getString("title"));
        payment.setType(rs.getInt("type"));
        payment.setEditable((rs.getInt("flag")==0)?false:true);
        payment.setParentId(rs.getInt("up"));

        return payment;
    }

    /**
     * A negative editable returns every row; otherwise only rows whose flag equals editable are
     * returned.
     */
    public List<PaymentType> list(int editable) throws BGException {
        List<PaymentType> result;
        if (editable < 0) {
            result = list(null, null);
        } else {
            result = list("flag=?", null, editable);
        }

        return result;
    }

    /**
     * The root is a branch titled "Типы", and its children are the listed types whose parent
     * equals the root's id.
     */
    public PaymentTypeItem getTree(int editable) throws BGException{
        PaymentTypeItem rootItem = new PaymentTypeItem();
        rootItem.setTitle("Типы");
        rootItem.setType(BalanceBaseType.TYPE_BRANCH);
        rootItem.setEditable(true);
        addChild(rootItem.getId(), rootItem, list(editable));

        return rootItem;
    }

    /**
     * Works like ChargeTypeDao.addChild, except that branches left without children are always
     * removed.
     */
    private void addChild(int up, PaymentTypeItem rootItem, List<PaymentType> list){
        for(PaymentType listItem:list){
            if(up == listItem.getParentId()){
                PaymentTypeItem ptItem = new PaymentTypeItem(listItem);
                rootItem.addChild(ptItem);
                addChild(ptItem.getId(), ptItem, list);

                if(ptItem.isEmpty() && ptItem.getType() == BalanceBaseType.TYPE_BRANCH)
                    rootItem.removeChild(ptItem);
            }
        }
    }
}
