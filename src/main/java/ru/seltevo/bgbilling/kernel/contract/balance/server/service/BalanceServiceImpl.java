/*
 * Implements the contract balance web service on top of one service connection. A detailed
 * statement merges reserves, charges, paybacks, payments and service accounts over whole months,
 * then walks month by month keeping a running sum. The output opens with one row holding the
 * starting sum and closes with one row holding the final balance. Report rendering builds an XML
 * document for one of several modes and turns it into a CSV or HTML file through an XSL
 * stylesheet; that file is either returned to the caller or mailed as an attachment. A transfer
 * moves money from a super contract to its independent sub contracts by writing a matching payment
 * and charge for each entry. Two DAOs are created lazily on first use and then reused by every
 * method of the instance.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractUtils;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.ws.Holder;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailBalanceSender;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.container.web.action.XSLManager;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.AbstractBalanceBean;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDetailItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDistributeData;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccount;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccountDetail;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.BalanceDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ReserveDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ChargeEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService")
public class BalanceServiceImpl
    extends AbstractService
    implements BalanceService
{
    /**
     * Created by getReserveDao on first use and bound to the connection current at that moment;
     * nothing else in the class reads the field directly.
     */
    private ReserveDao reserverDao;
    private BalanceDao balanceDao;

    /**
     * Lazy accessor: the first call builds the DAO, later calls return that same instance, so all
     * reserve queries in one service instance share one DAO.
     */
    private ReserveDao getReserveDao()
    {
        if (reserverDao == null)
        {
            reserverDao = new ReserveDao(getConnection());
        }
        return reserverDao;
    }

    /**
     * Lazy accessor built the same way as getReserveDao. Both the monthly balance walk and the
     * account queries go through this single BalanceDao.
     */
    private BalanceDao getBalanceDao()
    {
        if (balanceDao == null)
        {
            balanceDao = new BalanceDao(getConnection());
        }
        return balanceDao;
    }

    /**
     * Builds a chronological statement: one opening row, every item of the widened period stamped
     * with a running sum, and one closing row. When available is true, reserve items are included
     * and reserved amounts are subtracted from the sums.
     */
    @Override
    public List<BalanceDetailItem> balanceDetailList(int contractId, Period period, boolean available)
        throws BGException
    {

        ArrayList<BalanceDetailItem> resultList = new ArrayList<BalanceDetailItem>();

        // A missing period or a non-positive contract id returns an empty list without touching
        // the database.
        if (period == null || (contractId < 1))
            return resultList;

        try
        {

            Calendar date1 = period.getDateFromCalendar();
            Calendar date2 = period.getDateToCalendar();
            final Calendar now = Calendar.getInstance();
            // Titles are resolved from each item's own contract id, which may differ from
            // contractId, so every row names the contract it actually came from.
            ContractUtils utils = new ContractUtils(getConnection());

            // Directories are taken with module id 0 here, while the report builder uses moduleId
            // for the same lookups.
            Directory<ChargeType> chargeTypeDirectory = context.getDirectory(ChargeType.class, 0);
            Directory<PaymentType> paymentTypeDirectory = context.getDirectory(PaymentType.class, 0);
            Directory<Service> seriviceDirectory = context.getDirectory(Service.class, 0);

            List<BalanceDetailItem> balanceItemList = new ArrayList<BalanceDetailItem>();

            // A missing bound defaults to the current moment, so a period with both bounds null
            // covers just the current month.
            if (date1 == null)
                date1 = (Calendar) now.clone();

            if (date2 == null)
                date2 = (Calendar) now.clone();

            // The range is widened to whole months. For example, 15 Mar to 10 May becomes 1 Mar
            // 00:00:00 to 31 May 23:59:59.
            date1.set(Calendar.DATE, 1);
            date1 = TimeUtils.clear_HOUR_MIN_MIL_SEC(date1);
            date2.set(date2.get(Calendar.YEAR), date2.get(Calendar.MONTH), date2.getActualMaximum(Calendar.DATE), 23, 59, 59);

            // When the start month comes after the end month, for example from June to March, the
            // list stays empty.
            if (date1.before(date2))
            {
                if (available)
                {

                    // Reserves are read only in available mode. Each reserve can add two rows: one
                    // when it opens inside the range and one when it closes inside it.
                    List<Reserve> reserveList = getReserveDao().getReserveList(contractId, new Period(date1.getTime(), date2.getTime()),
                        2);

                    Directory<ReserveType> reserveTypeDirectory = context.getDirectory(ReserveType.class, 0);

                    for (Reserve res : reserveList)
                    {
                        String cTitle = utils.getContractTitle(res.getContractId());
                        // An id missing from the directory gets a fixed placeholder title instead
                        // of failing; the same fallback is used for every lookup below.
                        String rTitle = (reserveTypeDirectory.get(res.getTypeId()) != null ? reserveTypeDirectory.get(res.getTypeId()).getTitle() : "<Тип неизвестен>");
                        Calendar from = TimeUtils.convertDateToCalendar(res.getPeriod().getDateFrom());
                        Calendar to = TimeUtils.convertDateToCalendar(res.getDateClose());

                        // Both bounds are inclusive, so a reserve opened at exactly 1 Mar 00:00:00
                        // still counts.
                        if (from.compareTo(date1) >= 0 && from.compareTo(date2) <= 0)
                        {
                            balanceItemList.add(new BalanceDetailItem(res, 5, cTitle, rTitle));
                        }

                        // A reserve both opened and closed inside the range yields two separate
                        // rows with the same title.
                        if (to != null && to.compareTo(date2) <= 0 && to.compareTo(date1) >= 0)
                        {
                            balanceItemList.add(new BalanceDetailItem(res, 6, cTitle, rTitle));
                        }

                    }

                }

                // All four queries use this widened period so that their items line up with the
                // month walk below.
                final Period period1 = new Period(date1.getTime(), date2.getTime());

                // The DAO is closed when the block ends, after both charge lists have been read.
                try (var chargeDao = new ChargeDao(getConnection()))
                {
                    for (Charge charge : chargeDao.getChargeList(contractId, -1, period1, 2).getList())
                    {
                        String title = (chargeTypeDirectory.get(charge.getTypeId()) != null ? chargeTypeDirectory.get(charge.getTypeId()).getTitle() : "<Тип неизвестен>");
                        BalanceDetailItem item = new BalanceDetailItem(charge, utils.getContractTitle(charge.getContractId()), title);
                        balanceItemList.add(item);
                    }

                    // Paybacks become rows through the same constructor as charges and are titled
                    // from the charge type directory.
                    for (Charge charge : chargeDao.getPaybackList(contractId, -1, period1, 2).getList())
                    {
                        String title = (chargeTypeDirectory.get(charge.getTypeId()) != null ? chargeTypeDirectory.get(charge.getTypeId()).getTitle() : "<Тип неизвестен>");
                        BalanceDetailItem item = new BalanceDetailItem(charge, utils.getContractTitle(charge.getContractId()), title);
                        balanceItemList.add(item);
                    }
                }

                try (var paymentManager = new PaymentDao(getConnection()))
                {
                    for (Payment payment : paymentManager.getPaymentList(contractId, period1, 2).getList())
                    {
                        final String title = (paymentTypeDirectory.get(payment.getTypeId()) != null ? paymentTypeDirectory.get(payment.getTypeId()).getTitle() : "<Тип неизвестен>");
                        final BalanceDetailItem item = new BalanceDetailItem(payment, utils.getContractTitle(payment.getContractId()), title);
                        balanceItemList.add(item);
                    }
                }

                // Account rows are titled from the service directory by service id, not by a type
                // id.
                for (ContractAccount account : getBalanceDao().getContractAccountList(contractId, period1, 2).getList())
                {
                    String title = (seriviceDirectory.get(account.getServiceId()) != null ? seriviceDirectory.get(account.getServiceId()).getTitle() : "<Тип неизвестен>");
                    BalanceDetailItem item = new BalanceDetailItem(account, utils.getContractTitle(account.getContractId()), title);
                    balanceItemList.add(item);
                }

                // The walk below emits items only while their month matches the current month, so
                // it depends on this ordering to put them in ascending date order.
                Collections.sort(balanceItemList);

                // currentBalanceItem holds one item of lookahead; it stays null when there are no
                // items at all.
                Iterator<BalanceDetailItem> itemIterator = balanceItemList.iterator();
                BalanceDetailItem currentBalanceItem = null;

                if (itemIterator.hasNext())
                    currentBalanceItem = itemIterator.next();

                // The running sum stays null until the first item is consumed, and then carries
                // across month boundaries.
                BigDecimal currentSum = null;
                final Calendar cal = Calendar.getInstance();
                ContractBalance contractBalance = null;
                // Ensures only the first month that has a balance record produces the opening row.
                boolean emptyFlag = true;

                // Makes one pass per month. For 1 Mar to 31 May it runs for March, April and May;
                // after May date1 is 1 Jun, which is not before date2, so the loop stops.
                while (date1.before(date2))
                {
                    // The record is used only when its month equals the requested one. Otherwise
                    // the month emits nothing and the pending lookahead item is left unconsumed.
                    contractBalance = getBalanceDao().getContractBalance(contractId, date1.get(Calendar.YEAR), date1.get(Calendar.MONTH) + 1);
                    if (contractBalance.getMonth() == date1.get(Calendar.MONTH) + 1)
                    {
                        final int mm = date1.get(Calendar.MONTH);
                        final int yy = date1.get(Calendar.YEAR);

                        // In available mode, reserves held on the first day of the month are taken
                        // off the incoming saldo. For example, a saldo of 1000 with 200 reserved
                        // gives 800.
                        BigDecimal reserveSum = available
                                ? getReserveDao().getReserveSumByDate(contractId, date1.getTime())
                                : BigDecimal.ZERO;

                        BigDecimal sum = available
                                ? contractBalance.getIncomingSaldo().subtract(reserveSum)
                                : contractBalance.getIncomingSaldo();

                        // The opening row is dated the first day of the month and carries that
                        // month's starting sum.
                        if (emptyFlag)
                        {
                            emptyFlag = false;
                            resultList.add(new BalanceDetailItem(7, date1.getTime(), sum));
                        }

                        // Drains every lookahead item that falls in the same month and year, then
                        // stops at the first item of a later month.
                        while (currentBalanceItem != null)
                        {
                            int month = TimeUtils.convertDateToCalendar(currentBalanceItem.getDate()).get(Calendar.MONTH);
                            int year = TimeUtils.convertDateToCalendar(currentBalanceItem.getDate()).get(Calendar.YEAR);

                            if (month == mm && yy == year)
                            {
                                // Only the very first item is fed the month's starting sum; every
                                // later item, even one in a later month, is fed the running sum
                                // returned by the previous call.
                                currentSum = (currentSum == null ? currentBalanceItem.toSetSumAfterChange(sum) : currentBalanceItem.toSetSumAfterChange(currentSum));
                                resultList.add(currentBalanceItem);
                                currentBalanceItem = null;
                                if (itemIterator.hasNext())
                                    currentBalanceItem = itemIterator.next();
                            }
                            else
                                break;
                        }
                    }

                    // Moves date1 on to the first day of the next month.
                    date1.add(Calendar.MONTH, 1);
                }
                // Steps back to the last month the loop processed, so the closing calculation
                // targets that month.
                date1.add(Calendar.MONTH, -1);

                BigDecimal sum;

                if (available)
                {
                    // Sets cal to the last second of that final month.
                    cal.set(date1.get(Calendar.YEAR), date1.get(Calendar.MONTH), date1.getActualMaximum(Calendar.DATE), 23, 59, 59);

                    // For the current month, reserves are measured as of now rather than at month
                    // end. For example, on 10 May with May as the last month, the sum is taken at
                    // 10 May.
                    BigDecimal reserveSum = getReserveDao().getReserveSumByDate(contractId,
                        cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == now.get(Calendar.MONTH) ? now.getTime() : cal.getTime());

                    // The closing balance comes from the last record fetched in the loop, which
                    // belongs to the final month.
                    sum = contractBalance.toBalanceWithoutReserves().subtract(reserveSum);
                }
                else
                {
                    sum = contractBalance.toBalanceWithoutReserves();
                }

                // The closing row is dated at the widened end of the range.
                resultList.add(new BalanceDetailItem(8, date2.getTime(), sum));

            }

            return resultList;

        }
        catch (BGException e)
        {
            // Any BGException raised inside is wrapped in a new BGException before it reaches the
            // caller.
            throw new BGException(e);
        }

    }

    /**
     * Straight pass-through to the DAO; no check is made on the arguments.
     */
    @Override
    public List<ContractBalance> contractBalanceList(int contractId, Period period)
    {
        return getBalanceDao().getContractBalanceList(contractId, period);
    }

    @Override
    public SearchResult<ContractAccount> contractAccountList(int contractId, Period period, int members)
        throws BGException
    {
        return getBalanceDao().getContractAccountList(contractId, period, members);
    }

    /**
     * Creates a result bound to the period, which the DAO fills in place before it is returned.
     */
    @Override
    public SearchResult<ContractAccountDetail> contractAccountDetailList(int contractId, int serviceId, Period period)
        throws BGException
    {
        SearchResult<ContractAccountDetail> searchResult = new SearchResult<ContractAccountDetail>(period, null);
        getBalanceDao().getContractAccountDetailList(searchResult, contractId, serviceId);
        return searchResult;
    }

    @Override
    public ContractBalance contractBalanceGet(int contractId, int year, int month)
        throws BGException
    {
        return getBalanceDao().getContractBalance(contractId, year, month);
    }

    /**
     * Loads the contract as the current user and renders the report unzipped. The file goes back
     * through the Holder out-parameter, and any failure is wrapped in a BGException.
     */
    @Override
    public void getDataSource(String type, int mode, int contractId, Period period,
        @XmlMimeType("application/octet-stream") Holder<DataHandler> data)
        throws BGException
    {
        try (var contractDao = new ContractDao(getConnection(), userId))
        {
            Contract contract = contractDao.get(contractId);
            data.value = new DataHandler((getData(contract, type, mode, period, false)));
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Renders the same report as getDataSource and mails it as a single attachment. It returns
     * whatever the mail sender returns.
     */
    @Override
    public String sendEmail(String email, String type, int mode, int contractId, Period period)
        throws BGException
    {
        try (var contractDao = new ContractDao(getConnection(), userId))
        {
            Contract contract = contractDao.get(contractId);
            DataSource file = getData(contract, type, mode, period, false);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The whole rendered report is read into memory so it can be attached as a byte array.
            outputStream.write(file.getInputStream().readAllBytes());

            MailBalanceSender mailData = new MailBalanceSender().setContractTitle(contract.getTitle());
            mailData.setRecipients(email)
                    .setSubject("Баланс договора "+ contract.getTitle())
                    .setContractId(contractId)
                    .addTextPart("text", "Данное письмо отправлено оператором биллинга. В прикрепленном файле содержится информация о балансе договора.")
                    .addPart("file1", "attachment", file.getContentType(), file.getName(), outputStream.toByteArray());

            return new MailMsg(Setup.getSetup()).sendMessage(mailData);
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Builds an XML tree whose root is named data and carries contract and period attributes. It
     * adds rows according to mode and transforms the tree with the chosen stylesheet. The
     * contentType and the file name plus extension are passed on to the transform.
     */
    private DataSource getData(Contract contract, String type, int mode, Period period, boolean zip)
        throws Exception
    {
        String xsl = null;
        // The HTML branches of modes 0 to 2 never set ext, so they rely on this default.
        String ext = ".html";
        String fileName = null;
        String contentType = null;

        Document doc = XMLUtils.newDocument();

        Element root = XMLUtils.createElement(doc, "data");

        root.setAttribute("contractTitle", contract.getTitle());
        root.setAttribute("cid", ""+contract.getId());
        root.setAttribute("comment", contract.getComment());

        // Dates are formatted dd.MM.yyyy; the same strings go into the root attributes and into
        // the file names.
        final String dateFrom = TimeUtils.format(period.getDateFrom(), "dd.MM.yyyy");
        final String dateTo = TimeUtils.format(period.getDateTo(), "dd.MM.yyyy");

        root.setAttribute("date1", dateFrom);
        root.setAttribute("date2", dateTo);

        // modes: 0 - payments, 1 - charges, 2 - accounts, 3 - monthly balance, other - detailed balance
        if (mode == 2 || mode == 0 || mode == 1)
        {
            // Only the exact value csv selects the CSV stylesheet; any other value gives HTML.
            if (type.equals("csv"))
            {
                xsl = "contract_balance_account_print_csv.xsl";
                ext = ".csv";
                contentType = "application/csv";
            }
            else
            {
                xsl = "contract_balance_account_print.xsl";
                contentType = "text/html";
            }
        }

        switch (mode)
        {
            case 0:
            case 1:
            {
                // The payments file name has no date range, while the charges file name includes
                // it.
                fileName = ((mode == 0) ? "payments" : "charges( " + dateFrom + " - " + dateTo + " )");

                List<AbstractBalanceBean> list;
                BigDecimal totalSum = BigDecimal.ZERO;
                Directory<?> directory = null;

                if (mode == 0)
                {
                    try (var paymentDao = new PaymentDao(getConnection()))
                    {
                        // These lists are requested with member mode 1, while the statement uses
                        // 2.
                        SearchResult<Payment> paymentList = paymentDao.getPaymentList(contract.getId(), period, 1);

                        list = new ArrayList<AbstractBalanceBean>(paymentList.getList());

                        directory = context.getDirectory(PaymentType.class, moduleId);

                        // The total row shows the sum reported by the search result; it is not
                        // added up from the rows.
                        totalSum = paymentList.getSum();
                    }
                }
                else
                {
                    try (var chargeDao = new ChargeDao(getConnection()))
                    {
                        SearchResult<Charge> chargeList = chargeDao.getChargeList(contract.getId(), -1, period, 1);

                        list = new ArrayList<AbstractBalanceBean>(chargeList.getList());

                        directory = context.getDirectory(ChargeType.class, moduleId);

                        totalSum = chargeList.getSum();
                    }
                }

                // Each row shows only the month name and year of the item, not its day.
                for (AbstractBalanceBean bb : list)
                {
                    Element row = XMLUtils.createElement(root, "row");
                    final Calendar calendar = TimeUtils.convertDateToCalendar(bb.getDate());
                    row.setAttribute("date", TimeUtils.monthNames[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR));

                    if (mode == 0)
                    {
                        // The cast is correct because the directory was picked in the same branch
                        // for the same mode.
                        PaymentType pt = (PaymentType) directory.get(bb.getTypeId());
                        row.setAttribute("serviceTitle", (pt != null ? pt.getTitle() : "<Тип неизвестен>"));
                    }
                    else
                    {
                        ChargeType ct = (ChargeType) directory.get(bb.getTypeId());
                        row.setAttribute("serviceTitle", (ct != null ? ct.getTitle() : "<Тип неизвестен>"));
                    }
                    row.setAttribute("sum", Utils.formatBigDecimalSumm(bb.getSum()));
                }
                // A final row carries only the total sum, with no date or title.
                Element row = XMLUtils.createElement(root, "row");
                row.setAttribute("sum", "Итого: " + Utils.formatBigDecimalSumm(totalSum));
                root.setAttribute("reportTitle", (mode == 0 ? "Отчет по платежам" : "Отчет по расходам"));
                root.setAttribute("serviceName", (mode == 0 ? "Тип платежа" : "Тип расхода"));
                break;
            }

            case 2:
            {
                fileName = "account( " + dateFrom + " - " + dateTo + " )";

                // Reuses the public account list with member mode 1.
                SearchResult<ContractAccount> accountList =
                    contractAccountList(contract.getId(), period, 1);

                Directory<Service> serviceDirectory = context.getDirectory(Service.class, moduleId);
                for (ContractAccount account : accountList.getList())
                {
                    Element row = XMLUtils.createElement(root, "row");
                    final Calendar calendar = TimeUtils.convertDateToCalendar(account.getDate());
                    row.setAttribute("date", TimeUtils.monthNames[calendar.get(Calendar.MONTH)]
                        + " " + calendar.get(Calendar.YEAR));
                    Service ser = serviceDirectory.get(account.getServiceId());
                    row.setAttribute("serviceTitle", (ser != null ? ser.getTitle() : "<Тип неизвестен>"));
                    row.setAttribute("sum", Utils.formatBigDecimalSumm(account.getSum()));
                }
                Element row = XMLUtils.createElement(root, "row");
                row.setAttribute("sum", "Итого: " + Utils.formatBigDecimalSumm(accountList.getSum()));
                root.setAttribute("reportTitle", "Отчет по наработке");
                root.setAttribute("serviceName", "Услуга");
                break;
            }

            // The monthly balance mode picks its own stylesheet here, because the shared selection
            // above covers only modes 0 to 2.
            case 3:
            {
                if (type.equals("csv"))
                {
                    xsl = "contract_balance_print_csv.xsl";
                    ext = ".csv";
                    contentType = "application/csv";
                }
                else
                {
                    xsl = "contract_balance_print.xsl";
                    ext = ".html";
                    contentType = "text/html";
                }

                fileName = "balance";

                List<ContractBalance> list = contractBalanceList(contract.getId(), period);
                for (ContractBalance contractBalance : list)
                {
                    Element row = XMLUtils.createElement(root, "row");
                    row.setAttribute("month", TimeUtils.monthNames[contractBalance.getMonth() - 1]
                        + " " + contractBalance.getYear());
                    row.setAttribute("input_balance", Utils.formatBigDecimalSumm(contractBalance.getIncomingSaldo()));
                    row.setAttribute("charge", Utils.formatBigDecimalSumm(contractBalance.getCharges()));
                    row.setAttribute("account", Utils.formatBigDecimalSumm(contractBalance.getAccounts()));
                    row.setAttribute("payment", Utils.formatBigDecimalSumm(contractBalance.getPayments()));
                    // Outgoing balance equals incoming plus payments minus accounts minus charges.
                    // For example, 500 + 300 - 200 - 100 = 500.
                    BigDecimal outBalance = contractBalance.getIncomingSaldo().add(contractBalance.getPayments());
                    outBalance = outBalance.subtract(contractBalance.getAccounts()).subtract(contractBalance.getCharges());
                    row.setAttribute("output_balance", Utils.formatBigDecimalSumm(outBalance));
                }
                break;
            }

            // Every unlisted mode produces a detailed statement with one month element per
            // calendar month of the period.
            default:
            {
                if (type.equals("csv"))
                {
                    xsl = "contract_balance_detail_print_csv.xsl";
                    ext = ".csv";
                    contentType = "application/csv";
                }
                else
                {
                    xsl = "contract_balance_detail_print.xsl";
                    ext = ".html";
                    contentType = "text/html";
                }

                fileName = "balance";

                // Bounds are inclusive, so the month containing the end date is always processed.
                Calendar d1 = period.getDateFromCalendar();
                Calendar d2 = period.getDateToCalendar();

                while (d1.before(d2) || d1.equals(d2))
                {
                    Element month = XMLUtils.createElement(root, "month");
                    // The title is read before d1 is reset to the first day, but both refer to the
                    // same month.
                    month.setAttribute("title", TimeUtils.monthNames[d1.get(Calendar.MONTH)] + "  " + d1.get(Calendar.YEAR));
                    Calendar date1 = new GregorianCalendar(d1.get(Calendar.YEAR), d1.get(Calendar.MONTH), 1);
                    d1.set(Calendar.DAY_OF_MONTH, 1);
                    Calendar date2 = (Calendar) d1.clone();
                    date2.add(Calendar.MONTH, 1);
                    date2.set(Calendar.DAY_OF_MONTH, 1);
                    // The last day is found as the first day of the next month minus one day. For
                    // February 2024 this gives 29 Feb.
                    date2.add(Calendar.DAY_OF_YEAR, -1);
                    // Advancing d1 here ends the loop. For 15 Jan to 10 Mar the loop covers
                    // January, February and March, then d1 is 1 Apr and the loop stops.
                    d1.add(Calendar.MONTH, 1);

                    Period tmpPeriod = new Period();
                    tmpPeriod.setDateFrom(date1.getTime());
                    tmpPeriod.setDateTo(date2.getTime());

                    // Each monthly call returns its own opening and closing rows, and reserves are
                    // never included in this report.
                    List<BalanceDetailItem> list = balanceDetailList(contract.getId(), tmpPeriod, false);
                    for (BalanceDetailItem balanceDetailItem : list)
                    {
                        Element row = XMLUtils.createElement(month, "row");
                        row.setAttribute("contractTitle", balanceDetailItem.getContractTitle());
                        row.setAttribute("date", TimeUtils.format(balanceDetailItem.getDate(), "dd.MM.yyyy"));
                        row.setAttribute("type", balanceDetailItem.getTypeTitle());
                        row.setAttribute("comment", balanceDetailItem.getComment());
                        row.setAttribute("summa", Utils.formatBigDecimalSumm(balanceDetailItem.getSum()));
                        row.setAttribute("summAfterCharge", Utils.formatBigDecimalSumm(balanceDetailItem.getSumAfterChange()));
                    }
                }
                break;
            }
        }

        // The stylesheet, content type and file name all depend on the mode branch taken above.
        return XSLManager.getInstance().transform(xsl, new DOMSource(doc), null, contentType, fileName + ext, zip);
    }

    /**
     * Moves amounts from a super contract to its sub contracts on the given date and returns one
     * sub contract id per transfer written. All validation runs before any record is written.
     */
    @Override
    public List<Integer> contractBalanceTransfer(int cid, Date date, List<BalanceDistributeData> balanceDistributeDataList, boolean
        customer)
        throws BGException
    {
        var setup = getSetup();
        var con = getConnection();

        if (cid <= 0 || date == null)
            throw new BGIllegalArgumentException();

        if (balanceDistributeDataList == null || balanceDistributeDataList.size() == 0)
            throw new BGIllegalArgumentException();

        // Amounts are rounded in place on the caller's objects to two decimals, half-even. For
        // example, 10.005 becomes 10.00 and 10.015 becomes 10.02.
        balanceDistributeDataList.stream().filter(a -> a.getAmout() != null).forEach(a -> a.setAmout(a.getAmout().setScale(2, RoundingMode.HALF_EVEN)));

        // Null and negative amounts are dropped, while zero amounts are kept and are still
        // transferred.
        balanceDistributeDataList = balanceDistributeDataList.stream()
            .filter(a -> a.getAmout() != null && a.getAmout().compareTo(BigDecimal.ZERO) >= 0)
            .collect(Collectors.toList());

        if (balanceDistributeDataList.size() == 0)
            throw new BGIllegalArgumentException();

        // When the setting is absent or 0, a date later than now is rejected.
        if (setup.getInt("allow.future.payment", 0) == 0 && TimeUtils.dateBefore(new Date(), date))
        {
            throw new BGMessageException("Запрещены приходы с датой позднее текущей", "contractBalanceTransfer.pastPaymentsForbidden");
        }

        var paymentTransferType = setup.getInt("transfer.payment.type", 0);
        var chargeTransferType = setup.getInt("transfer.charge.type", 0);

        // Both the payment type and the charge type must be configured, since every transfer
        // writes one of each.
        if (paymentTransferType == 0 || chargeTransferType == 0)
            throw new BGMessageException("В настройках не задан тип расхода и прихода для переноса (transfer.payment.type и transfer.charge.type"
                + ")!", "contractBalanceTransfer.notConfigured");

        ContractManager contractManager = new ContractManager(con);
        var contract = contractManager.getContractById(cid);

        if (contract == null)
            throw new BGMessageException("Договор не найден", "contractBalanceTransfer.contractNotFound");

        var pm = new PaymentDao(con);
        var cm = new ChargeDao(con);

        BalanceUtils bu = new BalanceUtils(con);

        // The super contract must be active on the transfer date.
        if (!(TimeUtils.dateInRange(TimeUtils.convertDateToCalendar(date), TimeUtils.convertDateToCalendar(contract.getDateFrom()),
            TimeUtils.convertDateToCalendar(contract.getDateTo()))))
        {
            throw new BGMessageException("Договор " + contract.getTitle() + " неактивен в момент платежа!",
                "contractBalanceTransfer.contractPeriodNotActive");

        }

        Map<Integer, seltevo.billing.server.contract.bean.Contract> subContractMap = new HashMap<Integer, seltevo.billing.server.contract.bean.Contract>();
        BigDecimal sum = BigDecimal.ZERO;

        // Each entry must name an existing contract whose super id is this contract and which is
        // an independent sub contract, and that contract must be active on the date. The first
        // failure aborts before anything is written.
        for (var data : balanceDistributeDataList)
        {
            seltevo.billing.server.contract.bean.Contract subContract = contractManager.getContractById(data.getContractId());

            if (subContract == null)
                throw new BGMessageException("Не найден договор с кодом " + data.getContractId(), "contractBalanceTransfer.subContractNotFound");

            if (subContract.getSuperId() != contract.getId() || !subContract.isIndependSub())
            {
                throw new BGMessageException("Некорректный ID договора ", "contractBalanceTransfer.wrongSubContractId");
            }

            // The map is reused by the write loop. A repeated contract id simply overwrites its
            // entry, and each listed amount is still transferred on its own.
            subContractMap.put(data.getContractId(), subContract);

            if (!(TimeUtils.dateInRange(TimeUtils.convertDateToCalendar(date), TimeUtils.convertDateToCalendar(subContract.getDateFrom()),
                TimeUtils.convertDateToCalendar(subContract.getDateTo()))))
            {
                throw new BGMessageException("Договор " + subContract.getTitle() + " неактивен в момент платежа!",
                    "contractBalanceTransfer.subContractPeriodNotActive");
            }

            // The total checked against free funds is the sum of the amounts left after rounding
            // and filtering.
            sum = sum.add(data.getAmout());
        }

        // Only customer transfers are limited by free funds. Balance mode 0 uses the saldo at the
        // current moment; any other mode uses the balance for today. For example, a balance of
        // 1000 against 600 + 500 = 1100 is rejected.
        if (customer)
        {
            BigDecimal balance;

            if (contract.getBalanceMode() == 0)
            {
                balance = bu.getSaldo(new Date(), contract.getId());
            }
            else
            {
                balance = bu.getBalance(LocalDate.now(), contract.getId());
            }

            if (balance.compareTo(sum) < 0)
                throw new BGMessageException("Введенные суммы превышают свободные средства супердоговора!", "contractBalanceTransfer" + "" +
                    ".amountSumBalanceError");
        }

        // One id is added per written transfer, so repeated sub contracts appear more than once.
        List<Integer> ids = new ArrayList<>();

        for (var data : balanceDistributeDataList)
        {
            // Each sub contract receives a payment of the configured transfer type, dated the
            // transfer date and recorded under the current user.
            Payment payment = Payment.builder().setTypeId(paymentTransferType)
                .setContractId(data.getContractId())
                .setDate(date)
                .setSum(data.getAmout())
                .setComment("Перенос средств с супердоговора")
                .setUserId(userId).build();

            pm.update(payment);

            ids.add(payment.getContractId());

            var subContract = subContractMap.get(data.getContractId());

            // The sub contract balance is recomputed from the payment date after the payment is
            // stored.
            bu.updateBalance(payment.getDate(), subContract);

            // The payment event and the balance-change event are handed to publishAfterCommit
            // rather than sent at once.
            context.publishAfterCommit(new PaymentEvent(0, payment));
            context.publishAfterCommit(new ContractBalanceChangedEvent(data.getContractId(), ContractBalanceChangedEvent.TYPE_PAYMENT_CHANGE, payment.getSum()));

            // A charge of the same amount and date is written against the super contract and names
            // the receiving sub contract.
            var charge = new Charge();
            charge.setTypeId(chargeTransferType);
            charge.setContractId(cid);
            charge.setDate(date);
            charge.setSum(data.getAmout());
            charge.setComment("Средства перенесены на субдоговор " + subContract.getTitle());
            charge.setUserId(userId);

            cm.update(charge);

            // The super contract balance is recomputed after every single charge, not once at the
            // end.
            bu.updateBalance(date, cid);

            context.publishAfterCommit(new ChargeEvent(0, charge));
            context.publishAfterCommit(new ContractBalanceChangedEvent(cid, ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE, charge.getSum()));
        }
        // Closes the helpers created above; the connection itself is left open.
        pm.close();
        cm.close();
        bu.close();
        contractManager.close();
        return ids;
    }
}
