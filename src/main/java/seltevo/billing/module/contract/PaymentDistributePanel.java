/*
 * Shows a contract's sub-contracts with each one's current balance or saldo and an amount to
 * assign to it, so that a payment or a super-contract's free funds can be split among them.
 * setData loads the sub-contracts, hides those whose title matches a configured mask, fetches each
 * balance for the current month and, in payment mode, shows their total. summaChanged spreads an
 * entered amount over the rows that are in debt. getDistribution turns the assigned amounts into a
 * string, and checkValidDistribution compares their total with the payment; the mode fixed in the
 * constructor governs all of these steps.
 */
package seltevo.billing.module.contract;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.bgbilling.kernel.contract.base.client.dialog.PaymentAndChargeEditor;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;

public class PaymentDistributePanel extends BGPanel {

    /**
     * PAYMENT_MODE adds the total field, is passed as a flag to contractSubList, enables
     * summaChanged and requires an exact match in checkValidDistribution; any other value behaves
     * as distribute mode.
     */
    public static final int DISTRIBUTE_MODE = 0;
    public static final int PAYMENT_MODE = 1;

    private BGTableModel<ClassForTable> model = null;
    private BGUTable table = new BGUTable(model);
    /**
     * Stays null unless the mode is PAYMENT_MODE; generateTotal, which writes to it, runs only in
     * that mode.
     */
    private BGTextField sumCost = null;

    private int mode;

    public class ClassForTable extends Contract {

        /**
         * distributionSum is the amount assigned to this contract, and sum is its balance or saldo
         * for the requested month.
         */
        public BigDecimal distributionSum = BigDecimal.ZERO;
        public BigDecimal sum = BigDecimal.ZERO;

        public ClassForTable(Contract contract, boolean creditVisible, int year, int month) throws BGException {
            this.id = contract.getId();
            this.title = contract.getTitle();
            this.setComment(contract.getComment());

            // Makes one balance service call per sub-contract, so loading time grows with the
            // number of rows.
            ContractBalance balance = PaymentDistributePanel.this.getContext().getPort(BalanceService.class)
                    .contractBalanceGet(this.id, year, month);

            // возвращается Saldo, если договор на сальдовом обсчёте и параметр dbinfo.payment.show.balance.for.credit.contract выключен
            if ((contract.getBalanceMode() == 0) && (!creditVisible)) {
                this.sum = balance.toSaldo();
            } else {
                this.sum = balance.toBalance();
            }
        }

        /**
         * Produces "id:amount," with the amount passed through formatBigDecimalSumm;
         * getDistribution strips the last comma after joining all rows.
         */
        String getStringForDistribution() {
            return id + ":" + Utils.formatBigDecimalSumm(distributionSum) + ",";
        }

        /**
         * The accessor names are crossed with the field names: getSum and setSum work on
         * distributionSum, while getSaldoSum and setSaldoSum work on the field sum, matching the
         * "sum" and "saldoSum" names given to the columns.
         */
        public BigDecimal getSum() {
            return distributionSum;
        }

        public void setSum(BigDecimal sum) {
            this.distributionSum = sum;
        }

        public BigDecimal getSaldoSum() {
            return sum;
        }

        public void setSaldoSum(BigDecimal saldoSum) {
            this.sum = saldoSum;
        }
    }

    public PaymentDistributePanel(int mode, JDialog parentDialog) {
        this.mode = mode;
        this.parentDialog = parentDialog;

        model = new BGTableModel<ClassForTable>("", ClassForTable.class) {
            @Override
            protected void initColumns() {
                addColumn("Договор", 100, 100, -1, "title", false);
                addColumn("Комментарий", 100, 100, -1, "comment", false);
                addColumn("Баланс/Сальдо", BigDecimal.class, 50, 50, -1, "saldoSum", false);
                addColumn("Сумма", BigDecimal.class, 50, 50, -1, "sum", false, true, DecimalTableCellRenderer.DEFAULT());
            }
        };

        // Replaces the table created by the field initializer, which was given the still-null
        // model, with one bound to the model built above.
        table = new BGUTable(model);

        jbInit();
    }

    private void jbInit() {

        setLayout(new GridBagLayout());
        setBorder(new BGTitleBorder(" Распределение средств "));

        add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

        //panel with total sum
        if (mode == PAYMENT_MODE) {
            JPanel sumPanel = new JPanel(new GridBagLayout());

            sumPanel.add(new JLabel("Итого:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            sumCost = new BGTextField(15);
            sumCost.setEditable(false);
            sumCost.setHorizontalAlignment(SwingConstants.RIGHT);
            sumCost.setToolTipText("Общая задолженность:");
            sumPanel.add(sumCost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(0, 5, 0, 15), 0, 0));

            // A double-click copies a negative total, without its leading minus, into the editor's
            // amount; for example "-250.00" becomes "250.00". Nothing happens for a positive total
            // or when the parent dialog is not a PaymentAndChargeEditor.
            sumCost.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2 && sumCost.getText().startsWith("-") && parentDialog instanceof PaymentAndChargeEditor) {
                        ((PaymentAndChargeEditor) parentDialog).setSumma(sumCost.getText().substring(1));
                    }
                }
            });

            add(sumPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(3, 5, 5, 5), 0, 0));
        }
    }

    @Override
    public void setData() {
        try {
            Pattern pattern = null;
            // If the mask fails to compile, an error is shown and pattern stays null, so loading
            // continues with no contract hidden.
            try {
                String reg = getSetup().get("dbinfo.payment.show.balance.invisible.subcontracts.mask", null);
                pattern = reg != null ? Pattern.compile(reg) : null;
            } catch (Exception e) {
                String mes = "Ошибка в параметре отвечающий за отображение суб. договоров при распр. платежей. Параметр - client.gui.payment.show.balance.invisible.subcontracts.mask";
                ClientUtils.showErrorMessageDialog(mes);
            }

            ArrayList<ClassForTable> list = new ArrayList<ClassForTable>();
            boolean creditVisible = getSetup().getBoolean("dbinfo.payment.show.balance.for.credit.contract", false);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so adding 1 gives the month numbers 1 to 12 that are
            // passed to the balance call.
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

            for (Contract contract : getContext().getPort(ContractService.class)
                    .contractSubList(getContractId(), 1, mode == PAYMENT_MODE, null)) {
                // The current contract is never skipped, even when its own title matches the mask.
                if (pattern != null && contract.getId() != getContractId()
                        && pattern.matcher(contract.getTitle()).matches()) {
                    continue;
                }

                list.add(new ClassForTable(contract, creditVisible, year, month));
            }

            model.setData(list);

            if (mode == PAYMENT_MODE) {
                generateTotal();
            }

        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Adds up the balance or saldo values, not the assigned amounts; for example, rows of -100 and
     * -50 give -150, which the double-click handler can then copy as 150.
     */
    private void generateTotal() {
        BigDecimal fullSumma = BigDecimal.ZERO;

        for (ClassForTable c : model.getRows()) {
            fullSumma = fullSumma.add(c.sum);
        }

        sumCost.setText(Utils.formatBigDecimalSumm(fullSumma));
    }

    /**
     * Clears every row's assigned amount first, so a previous split leaves nothing behind. For an
     * amount of 300 over balances -100, 50 and -150 in forward order, row 0 gets 100, row 1 gets
     * nothing and row 2 gets 150, and the remaining 50 is added to row 0, which ends at 150.
     */
    public void summaChanged(String summa) {
        if (mode == PAYMENT_MODE) {
            BigDecimal fullSumma = Utils.parseBigDecimal(summa, BigDecimal.ZERO);

            int rowCount = table.getRowCount();
            int row = 0;

            for (int i = 0; i < rowCount; i++) {
                // A payment.distribution.mode value of 0 walks the rows top to bottom; any other
                // value walks them bottom to top, so the debts at the end are paid first.
                row = setup.getInt("payment.distribution.mode", 0) == 0 ? i : rowCount - 1 - i;

                model.getRows().get(row).setSum(BigDecimal.ZERO);

                BigDecimal debt = model.getRows().get(row).getSaldoSum();

                if (debt.compareTo(BigDecimal.ZERO) < 0 && fullSumma.compareTo(BigDecimal.ZERO) > 0) {
                    // Pays the smaller of the debt and the amount still left, so no row is paid
                    // past zero.
                    BigDecimal toPay = debt.negate().min(fullSumma);

                    model.getRows().get(row).setSum(toPay);

                    fullSumma = fullSumma.subtract(toPay);
                }
            }

            // Any amount left over, including an overpayment or a negative input that no row took,
            // is added to the first row whichever order was used.
            if (fullSumma.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal sum = model.getRows().get(0).getSum();

                sum = sum.add(fullSumma);

                model.getRows().get(0).setSum(sum);
            }

            // The row objects were changed directly, so a repaint is needed to show the new
            // amounts.
            table.repaint();
        }
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public String getDistribution() {
        StringBuilder result = new StringBuilder();

        for (ClassForTable val : model.getRows()) {
            result.append(val.getStringForDistribution());
        }

        // Removes the trailing comma; an empty table gives an empty string.
        if (result.length() > 0) {
            return result.substring(0, result.length() - 1);
        }

        return result.toString();
    }

    /**
     * Returns "ok" when the split is acceptable, or otherwise a message for the user. A null
     * assigned amount counts as zero. BigDecimal.compareTo ignores scale, so 100 and 100.00 are
     * treated as equal.
     */
    public String checkValidDistribution(String summa) {
        BigDecimal total = BigDecimal.ZERO;

        for (ClassForTable val : model.getRows()) {
            total = total.add(val.distributionSum == null ? BigDecimal.ZERO : val.distributionSum);
        }

        BigDecimal payment = Utils.parseBigDecimal(summa, BigDecimal.ZERO);

        if (mode == PAYMENT_MODE) {
            if (total.compareTo(payment) != 0) {
                return "Несоответствие вносимой суммы и суммы распределения платежей."
                        + " Вносимая сумма: " + Utils.formatBigDecimalSumm(payment) + "."
                        + " Распределение: " + Utils.formatBigDecimalSumm(total);
            }
        } else {
            // In distribute mode the total must not exceed the free funds. An equal
            // amount is accepted.
            if (total.compareTo(payment) > 0) {
                return "Сумма распределенных средств больше свободных средств супердоговора."
                        + " Свободные средства: " + Utils.formatBigDecimalSumm(payment) + "."
                        + " Распределение: " + Utils.formatBigDecimalSumm(total);
            }
        }

        return "ok";
    }
}
