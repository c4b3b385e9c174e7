/*
 * Declares a web service for contract parameter preferences. It can fetch one preference by id,
 * list them by parameter type, save one and return an int, move one by a boolean direction, and
 * store the sort positions of a list. Every operation can throw BGException.
 */
package ru.seltevo.bgbilling.kernel.contract.param.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;

/**
 * Общий интерфейс работы с параметрами лицевого счета.
 */
@Deprecated
@WebService
public interface ContractParameterServiceOld
{
    @WebMethod
    public ContractParameterPref getContractParameterPref(
            @WebParam(name = "paramId") int paramId)
            throws BGException;

    @WebMethod
    public List<ContractParameterPref> getContractParameterPrefList(
            @WebParam(name = "paramType") int paramType)
            throws BGException;

    @WebMethod
    public int updateContractParametersPref(
            @WebParam(name = "paramPref") ContractParameterPref paramPref)
            throws BGException;

    public void moveContractParameterPref(
            @WebParam(name = "paramPrefId") int paramPrefId,
            @WebParam(name = "direction") boolean direction)
            throws BGException;

    public void updateSortPosition(
            @WebParam(name = "listContractParameterPref") List<ContractParameterPref> listContractParameterPref)
            throws BGException;
}
