package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import seltevo.billing.server.tariff.voice.calc.ZoneDestFindRequest;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.AbstractTariffRequest;

/**
 * Базовый класс запроса для применения тарификации услуги.
 * Содержит все персональные данные для оператора по конкретному
 * клиентскому звонку
 */
public class AbstractPhoneTariffRequest<C extends AbstractPhoneServiceCost>
    extends AbstractTariffRequest<C>
{
    // точка подключения
    protected int itemId;

    // параметры цдр
    // тип вызова
    protected int callType;
    protected String portFrom;
    protected String portTo;
    protected String phoneFrom;
    protected String phoneTo;
    protected String phoneOriginalTo;
    protected String phoneFromRest;
    protected String phoneToRest;

    // себестоимость звонка, рассчитана используя costMap
    protected BigDecimal costMapCost;
    protected int        costMapItemId;

    //укзанная в цдр стоимость звонка
    private   BigDecimal clientCdrCost = null;

    // стоимость для оператора: как правило, себестоимость звонка
    public C operServiceCost;

    // зона и направление звонка
    protected int zone;
    protected int dest;

    // реквест для получения сведений о зоне и направлении
    ZoneDestFindRequest zoneDestFindRequest;

    public AbstractPhoneTariffRequest( int moduleId, int contractId, int sessionId)
    {
        super( moduleId, contractId, sessionId);
    }

    /**
     * Конструктор для создания нового эземпляра реквеста, из старого.
     */
    protected AbstractPhoneTariffRequest( AbstractPhoneTariffRequest<C> req)
    {
        // Copies the identity, time, numbers and ports. Call type, rest numbers, zone, dest,
        // cost-map data, the CDR cost and the zone request are not copied. Both costs must be
        // non-null in req.
        super( req.moduleId, req.contractId, req.sessionId);
        setItemId( req.itemId);
        setTime( req.getTime());
        setPhoneFrom( req.phoneFrom);
        setPhoneTo( req.phoneTo);
        setPhoneOriginalTo( req.phoneOriginalTo);
        setPortFrom( req.portFrom);
        setPortTo( req.portTo);

        // newCost gives the new request fresh cost objects, with per-node fields reset.
        serviceCost = (C)req.serviceCost.newCost();
        // This cast is unchecked. It holds only if newCost returns an instance of C.
        operServiceCost = (C)req.operServiceCost.newCost();

        setContractTariffVars( req.getContractTariffVars());
        // Registers the fresh service cost with the new request.
        addServiceCost( serviceCost);
    }

    /**
     * Вернет новый реквест типа как этот.
     */
    protected AbstractPhoneTariffRequest<C> newRequest()
    {
        // Returns the base type, so a subclass that needs its own request type has to override
        // this.
        return new AbstractPhoneTariffRequest<C>( this);
    }

    /**
     * Id точки подключения услуги.
     */
    public void setItemId( int itemId)
    {
        this.itemId = itemId;
    }

    /**
     * тип вызова
     */
    public void setCallType( int callType)
    {
        this.callType = callType;
    }

    public int getCallType()
    {
        return callType;
    }

    /**
     * полный порт вызывающего абонента
     */
    public String getPortFrom()
    {
        return portFrom;
    }

    public void setPortFrom( String portFrom)
    {
        this.portFrom = portFrom;
    }

    /**
     * полный порт вызываемого абонента
     */
    public String getPortTo()
    {
        return portTo;
    }

    public void setPortTo( String portTo)
    {
        this.portTo = portTo;
    }

    /**
     * номер вызывающего абонента
     */
    public void setPhoneFrom( String phoneFrom)
    {
        this.phoneFrom = phoneFrom;
    }

    /**
     * номер вызываемого абонента
     */
    public void setPhoneTo( String phoneTo)
    {
        this.phoneTo = phoneTo;
    }

    /**
     * возвращает номер вызывающего а/а
     * @return номер исходящего а/а
     */
    public String getPhoneFrom()
    {
        return phoneFrom;
    }

    /**
     * возвращает номер вызываемого а/а
     * @return номер входящего а/а
     */
    public String getPhoneTo()
    {
        return phoneTo;
    }

    /**
     * возвращает исходный номер вызываемого а/а
     * @return исходный номер входящего а/а
     */
    public String getPhoneOriginalTo()
    {
        return phoneOriginalTo;
    }

    public void setPhoneOriginalTo( String phoneOriginalTo)
    {
        this.phoneOriginalTo = phoneOriginalTo;
    }

    /**
     * зона звонка
     */
    public int getZone()
    {
        return zone;
    }

    /**
     * направление звонка
     */
    public int getDest()
    {
        return dest;
    }

    /**
     * запрос по направлению и зоне
     */
    public ZoneDestFindRequest getZoneDestFindRequest()
    {
        return zoneDestFindRequest;
    }

    public BigDecimal getClientCdrCost()
    {
        return clientCdrCost;
    }

    /**
     * стоимость звонка, указанная в цдр
     */
    public void setClientCdrCost( BigDecimal clientCdrCost)
    {
        this.clientCdrCost = clientCdrCost;
    }
}
