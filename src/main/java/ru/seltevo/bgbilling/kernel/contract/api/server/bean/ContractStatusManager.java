package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatusLog;

/**
 * Holds only the nested script wrapper. The constructor ignores the connection it is given.
 */
public class ContractStatusManager 
{

    public ContractStatusManager( Connection connection )
    {
    
    }

    /**
     * Класс-обертка для удаления статуса, изменения статуса и т.д. из скриптов.
     * Расширяет и переопределяет методы с public модификаторами,
     * чтобы их можно было вызывать из скриптов.
     *
     */
    public static class ContractStatusManager4Script
        extends ContractStatusDao
    {
        /**
         * Конструктор с параметрами.
         * @param con - соединение к базе данных.
         */
        public ContractStatusManager4Script( Connection con )
        {
            super( con );
        }

        /**
         * Each method here only delegates to ContractStatusDao with the same arguments. It exists
         * so scripts can call it as public.
         */
        public void deleteStatus( ContractStatus contractStatus, Integer userId ) throws BGException
        {
            super.deleteStatus( contractStatus, userId );
        }

        @Override
        public void updateStatus( ContractStatus contractStatus, Integer userId ) throws BGException
        {
            super.updateStatus( contractStatus, userId );
        }

        @Override
        public void doByPeriod( ContractStatus contractStatus, Integer userId ) throws BGException
        {
            super.doByPeriod( contractStatus, userId );
        }

        @Override
        public void saveLog( ContractStatusLog contractStatusLog ) throws Exception
        {
            // saveLog declares Exception, so script callers must handle any checked exception.
            super.saveLog( contractStatusLog );
        }

    }
}
