package seltevo.billing.server.contract.bean;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeSet;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * Информация о договоре - "оболочки".
 */
public class Contract extends IdTitle
        implements Serializable, Comparable<Contract> {

    /** кредитный режим баланса */
    public static final int CREDIT_BALANCE_MODE = 0 ;
    /** дебетовый режим баланса */
    public static final int DEBET_BALANCE_MODE = 1 ;

    /**
     * Данный договор является супер-договором
     */
    public static final int IS_SUPER = -1 ;

    /**
     * Данный договор является независимым договором
     */
    public static final int IS_INDEPENDENT = 0 ;

    /** дерево тарифных планов */
    private TariffTreeSet tts ;

    /** список опций на договоре */
    private ContractTariffOptionList tariffOptions ;

    /** статус договора */
    private int status ;

    /** дата изменения статуса */
    private Calendar statusDate ;

    /** id договора, которому принадлежит, или IS_SUPER, если данный договор является "суперконтрактом" */
    private int superId ;

    /** порядок принадлежности поддоговоров к супер-договору (может быть несколько) */
    private String dependSubList ;

    /**
     * Режим баланса для поддоговоров:
     * 0 - зависимый - баланс списывается с супер-договора
     * 1 - независимый - баланс списывается со своего счета
     */
    private int subMode ;

    /**
     *  режим баланса: CREDIT_BALANCE_MODE или DEBET_BALANCE_MODE
     *  */
    private int balanceMode = 0 ;

    /** лимит средств */
    private BigDecimal limit ;
    /** битовая карта группировки по контрактам */
    private long groups = 0 ;

    /** пароль */
    private String pswd = null;

    /** группа параметров */
    private int paramGroup ;

    /** физическое или юридическое лицо */
    private int fc;

    /** дата начала действия договора */
    private Date date1 ;
    /** дата окончания действия договора */
    private Date date2 ;
    /** комментарий в договоре */
    private String comment ;
    /** договор помечен на удаление */
    private int del ;

    /**
     * Comment pattern id; 0 means the comment is not generated from a pattern.
     */
    private int titlePatternId = 0;

    /** идентификатор домена */
    private int domainId ;

	/**
     * Создаёт договор с id = -1.
	 */
	public Contract() {
		// -1 marks a contract that is not yet stored; stored ids are positive.
		this.id = -1 ;
	}

    /**
     * Вернуть контракт из нового класса.
     *
     * @param contract
     * @return
     */
    public static Contract getContractFromNew(ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract contract) {
        // Copies fields one by one. The tariff tree, tariff options and domain id are not among
        // them and stay unset.
        if(contract == null) return null;
        Contract contractOld = new Contract();
        contractOld.setId(contract.getId());
        contractOld.setTitle(contract.getTitle());
        contractOld.setGroups(contract.getGroups());
        contractOld.setPswd(contract.getPassword());
        contractOld.setDateFrom(contract.getDateFrom());
        contractOld.setDateTo(contract.getDateTo());
        contractOld.setBalanceMode(contract.getBalanceMode());
        contractOld.setBalanceLimit(contract.getBalanceLimit());
        contractOld.setParamGroup(contract.getParamGroupId());
        contractOld.setFc(contract.getPersonType());
        contractOld.setComment(contract.getComment());
        // The hidden flag maps to del 1 and a visible contract to 0; getNewContract reads back
        // only del == 1 as hidden.
        contractOld.setDel(contract.isHidden() ? 1 : 0);
        contractOld.setSuperId(contract.getSuperCid());
        contractOld.setDependSubList(contract.getDependSubList());
        contractOld.setStatus(contract.getStatus());
        contractOld.setStatusDate(TimeUtils.convertDateToCalendar(contract.getStatusTimeChange()));
        contractOld.setTitlePatternId(contract.getCommentPatternId());
        contractOld.setSubMode(contract.getBalanceSubMode());
        return contractOld;
    }

    /**
     * Вернуть новый класс контракта.
     *
     * @return
     */
    public ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract getNewContract() {
        // Narrowing casts to byte keep only the low 8 bits, so mode, person type, status and sub
        // mode must each fit in a byte to survive the round trip.
        return ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract.builder()
                .setId(id)
                .setTitle(title)
                .setGroups(groups)
                .setPassword(pswd)
                .setDateFrom(date1)
                .setDateTo(date2)
                .setBalanceMode((byte) balanceMode)
                .setBalanceLimit(limit)
                .setParamGroupId(paramGroup)
                .setPersonType((byte) fc)
                .setComment(comment)
                .setHidden(del == 1)
                .setSuperContractId(superId)
                .setDependSubList(dependSubList)
                .setStatus((byte) status)
                .setStatusTimeChange(TimeUtils.convertCalendarToDate(statusDate))
                .setCommentPatternId(titlePatternId)
                .setBalanceSubMode((byte) subMode)
                .build();
    }

	/**
	 * Вернуть id шаблона комментария договора.
	 * @return
	 */
	public int getTitlePatternId()
    {
        return titlePatternId;
    }

    public void setTitlePatternId(int id) {
        this.titlePatternId = id;
    }

    public int getBalanceMode() {
		return balanceMode;
	}

    public void setBalanceMode(int balanceMode) {
        this.balanceMode = balanceMode;
    }


    /**
     * Вернуть лимит баланса.
     */
    public BigDecimal getBalanceLimit() {
        return limit;
    }

    public void setBalanceLimit(BigDecimal limit) {
        this.limit = limit;
    }

    /**
     * Вернуть дерево тарифных планов.
     */
    @XmlTransient
    public TariffTreeSet getTts() { return tts; }
    public void setTts(TariffTreeSet tts) { this.tts = tts; }

    /**
     * Вернуть список опций тарифных планов.
     */
    @XmlTransient
    public ContractTariffOptionList getTariffOptions() { return tariffOptions; }
    public void setTariffOptions(ContractTariffOptionList tariffOptions) {
        this.tariffOptions = tariffOptions;
    }

    /**
     * Вернуть группы, к которым принадлежит данный договор.
     */
    public long getGroups() {
        return groups;
    }

    public void setGroups(long groups) {
        this.groups = groups;
    }

    /**
     * Вернуть группу параметров данного договора.
     * @return
     */
    public int getParamGroup() {
        return paramGroup;
    }

    /**
     * Вернуть тип договора (физическое или юридическое лицо).
     * @return fc
     */
    public int getFc() {
        return fc;
    }

    public Date getDateFrom() {
        return date1;
    }

    public Date getDateTo() {
        return date2;
    }

    public int getDel() {
        return del;
    }

    public String getComment() {
        return comment;
    }

    public String getPswd() {
        return pswd;
    }

    public void setParamGroup(int paramGroup) {
        this.paramGroup = paramGroup;
    }

    public void setFc(int fc) {
        this.fc = fc;
    }

    public void setDateFrom(Date date1) {
        this.date1 = date1;
    }

    public void setDateTo(Date date2) {
        this.date2 = date2;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public void setPswd(String pswd) {
        this.pswd = pswd;
    }

    /**
     * Вернуть id родительского договора.
     * @return
     */
    public int getSuperId() { return superId; }

    public void setSuperId( int superId ) { this.superId = superId; }

    public String getDependSubList() {
        return dependSubList;
    }

    public void setDependSubList(String subList) {
        this.dependSubList = subList;
    }

    /**
     * Является ли данный договор независимым.
     * @return
     */
    public boolean isIndepend() { return superId == IS_INDEPENDENT ; }

    /**
     * Является ли данный договор супер-договором.
     * @return
     */
    public boolean isSuper() { return superId == IS_SUPER ; }

    /**
     * Является ли данный договор суб-договором.
     * @return
     */
    public boolean isSub() { return superId > 0 ; }

    /**
     * Является ли данный договор зависимым суб-договором.
     * @return
     */
    public boolean isDependSub() { return superId > 0 && subMode == 0 ; }

    /**
     * Является ли данный договор независимым суб-договором.
     * @return
     */
    public boolean isIndependSub() { return superId > 0 && subMode == 1 ; }

    /**
     * Вернуть статус договора
     * @return
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Возвращает дату изменения статуса
     * @return
     */
    public Calendar getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(Calendar statusDate) {
        this.statusDate = statusDate;
    }

    /**
     * Возвращает режим работы суб-договора.
     * @return
     */
    public int getSubMode() {
        return subMode;
    }

    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(40);
        result.append("Contract: ") ;
        result.append(this.title);
        result.append("; limit: ");
        result.append(this.limit);
        result.append("; mode: ");
        // Every balanceMode other than DEBET_BALANCE_MODE is printed as CREDIT.
        result.append(this.balanceMode==DEBET_BALANCE_MODE ? "DEBET" : "CREDIT");

        return result.toString();
    }

    /**
     * Every pair compares as equal, so sorting keeps the existing order and a sorted set would
     * keep only one contract.
     */
    @Override
    public int compareTo(Contract o)
    {
        return 0;
    }

    /**
     * Equality uses id alone, and hashCode is not overridden here to match.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Contract) ? ((Contract) obj).getId() == this.id : false;
    }

    @Deprecated
    public BigDecimal getBalanceRest(Connection con, Date time)
    {
        // BalanceUtils is closed on exit, but the caller's connection is not closed.
        try (BalanceUtils bu = new BalanceUtils(con)) {
            return bu.getBalance(time, getId()).subtract(getBalanceLimit());
        }
    }

    public int getDomainId()
    {
        return domainId;
    }

	public void setDomainId(int domainId)
	{
		this.domainId = domainId;
	}
}
