/*
 * Carries one tariff record of a contract for transfer as XML. Its id and title come from IdTitle,
 * and most scalar getters are marked @XmlAttribute so they serialize as attributes. Setters store
 * values and getters return them unchanged, except the web title, which falls back to the
 * inherited title when its own value is empty. Besides the record itself, it holds the tariff ids
 * and dates the entry may be switched to, and the flag that decides whether the entry can be
 * cancelled rather than only deleted.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;

import java.util.Date;
import java.util.List;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class ContractTariffEntry
    extends IdTitle
{
    private boolean personal;
    private String webTitle;
    private int contractId;
    private Date dateFrom, dateTo;
    /**
     * Position and the entity, tree and tariff plan references of the entry. Each stays 0 until
     * its setter runs.
     */
    private int position, entityMid, entityId, treeId, tariffPlanId;
    private String comment;
    /**
     * Идентификатор записи ContractTariff из которой получена запись ContractTariffEntry
     */
    private int replacedFromContractTariffId;
    /**
     * Идентификатор тарифного плана из которого(тariff_service) получена запись ContractTariffEntry
     */
    private int replacedFromTariffId;
    /**
     * Можно ли отменить этот тариф не удаляя его?<br>
     * Если false то запись можно только удалить.
     */
    private boolean canCancel;

    /**
     * Ids of tariffs the entry may be changed to. It is null until set, and the getter returns
     * this same list, so changes a caller makes to it land in the entry.
     */
    private List<Integer> availableChangeTariffIds;

    /**
     * Dates at which a change is allowed. Like the tariff id list, it starts null and is shared
     * with callers, not copied.
     */
    private List<Date> availableChangeDates;

    private String tariffPlanComment;

    @XmlAttribute
    public boolean isPersonal() {
        return personal;
    }

    public void setPersonal(boolean personal) {
        this.personal = personal;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    @XmlAttribute
    @XmlSchemaType( name="date" )
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    @XmlAttribute
    @XmlSchemaType( name="date" )
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    @XmlAttribute
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @XmlAttribute
    public int getEntityMid() {
        return entityMid;
    }

    public void setEntityMid(int entityMid) {
        this.entityMid = entityMid;
    }

    @XmlAttribute
    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    @XmlAttribute
    public int getTreeId() {
        return treeId;
    }

    public void setTreeId(int treeId) {
        this.treeId = treeId;
    }

    @XmlAttribute
    public int getTariffPlanId() {
        return tariffPlanId;
    }

    public void setTariffPlanId(int tariffPlanId) {
        this.tariffPlanId = tariffPlanId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @XmlAttribute
    public int getReplacedFromContractTariffId() {
        return replacedFromContractTariffId;
    }

    public void setReplacedFromContractTariffId(int replacedFromContractTariffId) {
        this.replacedFromContractTariffId = replacedFromContractTariffId;
    }

    @XmlAttribute
    public int getReplacedFromTariffId() {
        return replacedFromTariffId;
    }

    public void setReplacedFromTariffId(int replacedFromTariffId) {
        this.replacedFromTariffId = replacedFromTariffId;
    }

    @XmlAttribute
    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public List<Integer> getAvailableChangeTariffIds() {
        return availableChangeTariffIds;
    }

    public void setAvailableChangeTariffIds(List<Integer> availableChangeTariffIds) {
        this.availableChangeTariffIds = availableChangeTariffIds;
    }

    public List<Date> getAvailableChangeDates() {
        return availableChangeDates;
    }

    public void setAvailableChangeDates(List<Date> availableChangeDates) {
        this.availableChangeDates = availableChangeDates;
    }

    public String getWebTitle() {
        // Falls back to the inherited title when Utils.isEmptyString reports webTitle empty: with
        // webTitle "" and title "Basic" it returns "Basic". The setter stores the raw value, so
        // copying an entry through getWebTitle and setWebTitle writes the title into webTitle.
        return Utils.isEmptyString(webTitle) ? title : webTitle;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public String getTariffPlanComment() {
        return tariffPlanComment;
    }

    public void setTariffPlanComment(String tariffPlanComment) {
        this.tariffPlanComment = tariffPlanComment;
    }
}
