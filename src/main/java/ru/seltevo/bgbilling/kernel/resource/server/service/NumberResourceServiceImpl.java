/*
 * Sets and clears a reservation date on a numbered resource by rewriting its whole list of use
 * records. Each call loads the list through a manager built on the current connection and module,
 * treats the last element as the current use, edits or appends a record, and writes the full list
 * back.
 */
package ru.seltevo.bgbilling.kernel.resource.server.service;

import seltevo.billing.server.admin.resource.bean.NumberResourceUse;
import seltevo.billing.server.admin.resource.bean.NumberResourceUseManager;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.resource.common.service.NumberResourceService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.resource.common.service.NumberResourceService")
public class NumberResourceServiceImpl
    extends AbstractService
    implements NumberResourceService
{
    @Override
    public void setReserveDate(int resourceId, Date date, String comment)
        throws BGException
    {
        NumberResourceUseManager rm = new NumberResourceUseManager(getConnection(), moduleId);
        
        List<NumberResourceUse> useList = rm.getResourceUse(resourceId);
         
        NumberResourceUse numberResourceUse = null;
        
        // With no stored uses, a fresh record is appended; a null list is replaced first so the
        // write-back still gets a list.
        if (useList == null || useList.size() == 0) {
            if (useList == null) {
                useList = new ArrayList<>();
            }
            numberResourceUse = new NumberResourceUse();
            useList.add(numberResourceUse);
        } else {
            numberResourceUse = useList.get(useList.size() - 1);
        }

        // the last use is an active contract binding without a reservation - add a new record for it
        if (numberResourceUse.getContractId() > 0 && numberResourceUse.getDateReserve() == null) {
            // A reservation never overwrites a live contract binding, so it gets its own record
            // after it.
            numberResourceUse = new NumberResourceUse();
            useList.add(numberResourceUse);
        }
        
        // Both period dates are set to the current time; only the reserve date comes from the
        // caller.
        numberResourceUse.setResourceId(resourceId);
        numberResourceUse.setDateFrom(new Date());
        numberResourceUse.setDateTo(new Date());
        numberResourceUse.setDateReserve(date);
        // A null comment is stored as an empty string and leaves the user id unset on the record.
        if (comment == null) {
            numberResourceUse.setComment("");
        } else {
            numberResourceUse.setComment(comment);
            numberResourceUse.setUserId(userId);
        }
        
        // The whole list goes back, so earlier records are rewritten unchanged alongside the
        // edited one.
        rm.updateResourceUse(resourceId, useList);        
    }
    
    @Override
    public void removeReserveDate(int resourceId)
        throws BGException
    {
        NumberResourceUseManager rm = new NumberResourceUseManager(getConnection(), moduleId);
        
        List<NumberResourceUse> useList = rm.getResourceUse(resourceId);
        
        NumberResourceUse numberResourceUse = null;

        if (useList == null || useList.size() == 0) {
            // Clearing with no stored uses fails rather than writing an empty list.
            throw new BGException("Ресурс не зарезервирован");
        } else {
            numberResourceUse = useList.get(useList.size() - 1);
        }
        
        // keep a contract-bound record and just clear its reservation, otherwise drop the record
        if (numberResourceUse.getContractId() > 0) {
            numberResourceUse.setDateReserve(null);
            numberResourceUse.setComment(null);
        } else {
            // A last record with no contract is dropped, e.g. three records shrink to two before
            // the write-back.
            useList.remove(numberResourceUse);            
        }
        
        rm.updateResourceUse(resourceId, useList);
    }
}
