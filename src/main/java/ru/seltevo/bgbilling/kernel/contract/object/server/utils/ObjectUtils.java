package ru.seltevo.bgbilling.kernel.contract.object.server.utils;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;

/**
 * Вспомогательные методы по преобразованию параметров типа Объект.
 */
public class ObjectUtils {

    /**
     * Преобразовать общий тип в специфичный для объектных параметров.
     * 
     * @param objectParam общий тип
     * @return специфичный тип
     */
    public static ObjectParameterGroupAttr convertObjectParamToContractObjectParam(ObjectParam objectParam) {
        // Null maps to null, so callers must check the result before use.
        if(objectParam == null){
            return null;
        }

        ObjectParameterGroupAttr contractObjectParam = new ObjectParameterGroupAttr();

        // The two beans name the type differently: typeId here becomes type on the target, and the
        // reverse method maps it back.
        contractObjectParam.setId(objectParam.getId());
        contractObjectParam.setTitle(objectParam.getTitle());
        contractObjectParam.setType(objectParam.getTypeId());
        contractObjectParam.setComment(objectParam.getComment());
        contractObjectParam.setHistory(objectParam.isHistory());

        return contractObjectParam;
    }

    /**
     * Преобразовать специфичный тип для объектных параметров в общий.
     * 
     * @param contractObjectParam специфичный тип
     * @return общий тип
     */
    public static ObjectParam convertContractObjectParamToObjectParam(ObjectParameterGroupAttr contractObjectParam) {
        // Null maps to null. Only id, type, title, comment and history are copied.
        if (contractObjectParam == null) {
            return null;
        }

        ObjectParam parameter = new ObjectParam();

        parameter.setId(contractObjectParam.getId());
        // Mirror of the typeId/type mapping in the method above; both must change together to stay
        // symmetric.
        parameter.setTypeId(contractObjectParam.getType());
        parameter.setTitle(contractObjectParam.getTitle());
        parameter.setComment(contractObjectParam.getComment());
        parameter.setHistory(contractObjectParam.isHistory());

        return parameter;
    }
}
