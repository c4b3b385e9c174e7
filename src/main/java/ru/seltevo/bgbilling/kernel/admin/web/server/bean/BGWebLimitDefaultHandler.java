/*
 * Supplies the handler parameters for web limits in two sets. The first is a fixed general list
 * whose only entry gets its value overwritten on each read. The second is a list of group
 * templates whose keys contain a "{}" placeholder. For each group request, every template is
 * passed through copyWith with the group key, and its value is then read from the Setup under the
 * resulting key.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.model.BGHandlerParameter;
import ru.seltevo.common.model.BGHandlerParameterType;

public class BGWebLimitDefaultHandler extends BGWebLimitBaseHandler
{
    /**
     * Arrays.asList gives a fixed-size list, so entries can be changed but not added or removed.
     */
    private List<BGHandlerParameter> parameters = Arrays.asList(
            new BGHandlerParameter("key1", "123", BGHandlerParameterType.STRING, "defaultValue")
    );

    /**
     * Templates shared by all calls; getGroupParameters never sets a value on them directly, only
     * on what copyWith returns.
     */
    private List<BGHandlerParameter> groupParameters = Arrays.asList(
            new BGHandlerParameter("contract.limit.{}.label.ids", "contract.limit.{}.label.ids", BGHandlerParameterType.STRING, ""),
            new BGHandlerParameter("contract.limit.{}.maxnotpayoffed", "contract.limit.{}.maxnotpayoffed", BGHandlerParameterType.INT, "0"),
            new BGHandlerParameter("contract.limit.{}.maxpartialpayoffed", "contract.limit.{}.maxpartialpayoffed", BGHandlerParameterType.INT, "0"),
            new BGHandlerParameter("contract.limit.{}.maxexpiredforblock", "contract.limit.{}.maxexpiredforblock", BGHandlerParameterType.INT, "0"),

            new BGHandlerParameter("contract.limit.{}.mindays", "contract.limit.{}.mindays", BGHandlerParameterType.INT, "0"),
            new BGHandlerParameter("contract.limit.{}.maxdays", "contract.limit.{}.maxdays", BGHandlerParameterType.INT, "10"),
            new BGHandlerParameter("contract.limit.{}.minsumm", "contract.limit.{}.minsumm", BGHandlerParameterType.INT, "10"),
            new BGHandlerParameter("contract.limit.{}.maxsumm", "contract.limit.{}.maxsumm", BGHandlerParameterType.INT, "100"),
            new BGHandlerParameter("contract.limit.{}.minlimit", "contract.limit.{}.minlimit", BGHandlerParameterType.INT, "-100"),
            new BGHandlerParameter("contract.limit.{}.delaydays", "contract.limit.{}.delaydays", BGHandlerParameterType.INT, "30")
    );

    @Override
    public List<BGHandlerParameter> getGeneralParameters()
    {
        // This mutates the shared first entry and returns the same list instance on every call, so
        // all callers see one object.
        parameters.get(0).setValue("VALUE");
        return parameters;
    }

    @Override
    public List<BGHandlerParameter> getGroupParameters( String groupKey )
    {
        Setup setup = Setup.getSetup();
        List<BGHandlerParameter> handlerParameters = new ArrayList<>();
        for( BGHandlerParameter origParameter : groupParameters )
        {
            // The Setup lookup uses the key of the returned object, so what copyWith does with the
            // group key decides which setting is read.
            BGHandlerParameter copy = origParameter.copyWith( groupKey );
            copy.setValue( setup.get( copy.getKey() ) );
            handlerParameters.add( copy );
        }
        return handlerParameters;
    }

    @Override
    public void limitRestore( Connection conn ) throws BGException
    {

    }
}
