/*
 * Carries a tariff plan's settings: IdTitle identity, comment, description, a free-text config,
 * filters on which contracts may take the plan, and flags for use and for the web title. The
 * config text is parsed into Preferences only when asked for and then cached. Both the setters and
 * the Builder turn a null config into an empty string. Instances come either from the implicit
 * public constructor or from builder(), whose Builder writes the fields directly.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.bgbilling.kernel.tariff.common.event.TariffPlanModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.IdTitle;

@DirectoryItem(serviceClass = TariffService.class, eventClass = TariffPlanModifiedEvent.class)
public class TariffPlan
    extends IdTitle
    implements Serializable
{
    private String comment;
    /**
     * Every assignment replaces null with "", so Preferences is never handed a null config.
     */
    private String config = "";
    /**
     * Cache for getConfigPreferences, where null means the text has not been parsed yet.
     */
    private Preferences configMap;
    private String description;
    /**
     * параметр для фильтрации договоров по их меткам, при присоединении тарифа к договору.
     */
    protected List<Integer> filterContractLabel = new ArrayList<>();
    /**
     * Тип аккаунта договора, к которому может быть подключён этот тариф
     */
    protected int filterFace;
    /**
     * Регулярное выражение для проверки возможности подключения тарифного плана к лицевому счету договора.
     */
    protected String filterMask;
    /**
     * titleWeb starts null while useTitleInWeb starts true, and the two fields are set
     * independently.
     */
    private String titleWeb = null;
    /**
     * Используется ли тарифный план договорами
     */
    protected boolean used;
    /**
     * Используется ли для него название в web для клиента
     */
    protected boolean useTitleInWeb = true;

    public String getComment() {
        return comment;
    }

    public String getConfig() {
        return config;
    }

    /**
     * Parsed lazily on first call and then cached; setConfig clears the cache, so later
     * config changes are seen on the next call.
     */
    public Preferences getConfigPreferences()
    {
        if( this.configMap == null )
            this.configMap = new Preferences( this.config, "\n" );
        return this.configMap;
    }

    public String getDescription() {
        return description;
    }

    public List<Integer> getFilterContractLabelIds()
    {
        return filterContractLabel;
    }

    public int getFilterFace()
    {
        return filterFace;
    }

    public String getFilterMask()
    {
        return filterMask;
    }

    public String getTitleWeb()
    {
        return titleWeb;
    }

    public boolean isUsed()
    {
        return used;
    }

    public boolean isUseTitleInWeb()
    {
        return useTitleInWeb;
    }


    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public void setConfig( String config )
    {
        this.config = (config == null) ? "" : config;
        // Drops the cached Preferences so the next getConfigPreferences call parses the new text;
        // without this line the old settings would still be returned.
        this.configMap = null;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public void setFilterContractLabelIds( List<Integer> filterContractLabel )
    {
        this.filterContractLabel = filterContractLabel;
    }

    public void setFilterFace( int filterFace )
    {
        this.filterFace = filterFace;
    }

    public void setFilterMask( String filterMask )
    {
        this.filterMask = filterMask;
    }

    public void setTitleWeb( String titleWeb )
    {
        this.titleWeb = titleWeb;
    }

    public void setUsed( boolean used )
    {
        this.used = used;
    }

    public void setUseTitleInWeb( boolean useTitleInWeb )
    {
        this.useTitleInWeb = useTitleInWeb;
    }

    /**
     * Each call returns a fresh Builder wrapped around a new plan; because the Builder constructor
     * is private, this method is the only way to get one.
     */
    public static TariffPlan.Builder builder()
    {
        return new TariffPlan.Builder();
    }

    public static class Builder
    {
        private TariffPlan tariffPlan;

        private Builder()
        {
            tariffPlan = new TariffPlan();
        }

        public TariffPlan.Builder setId( int id )
        {
            // This and the other Builder setters write fields directly and skip the plan's own
            // setters.
            tariffPlan.id = id;
            return this;
        }

        public TariffPlan.Builder setTitle( String title )
        {
            tariffPlan.title = title;
            return this;
        }

        public TariffPlan.Builder setComment( String comment )
        {
            tariffPlan.comment = comment;
            return this;
        }

        public TariffPlan.Builder setConfig( String config )
        {
            // Follows the same null-to-empty rule as setConfig; no cache needs clearing, because
            // the plan has not left the builder, so getConfigPreferences cannot have run.
            tariffPlan.config = (config == null) ? "" : config;
            return this;
        }

        public TariffPlan.Builder setDescription( String description )
        {
            tariffPlan.description = description;
            return this;
        }

        public TariffPlan.Builder setFilterContractLabelIds( List<Integer> filterContractLabel )
        {
            tariffPlan.filterContractLabel = filterContractLabel;
            return this;
        }

        public TariffPlan.Builder setFilterFace( int filterFace )
        {
            tariffPlan.filterFace = filterFace;
            return this;
        }

        public TariffPlan.Builder setFilterMask( String filterMask )
        {
            tariffPlan.filterMask = filterMask;
            return this;
        }

        public TariffPlan.Builder setTitleWeb( String titleWeb )
        {
            tariffPlan.titleWeb = titleWeb;
            return this;
        }

        public TariffPlan.Builder setUsed( boolean used )
        {
            tariffPlan.used = used;
            return this;
        }

        public TariffPlan.Builder setUseTitleInWeb( boolean useTitleInWeb )
        {
            tariffPlan.useTitleInWeb = useTitleInWeb;
            return this;
        }

        public TariffPlan build()
        {
            // The finally block clears the builder's reference after the plan is returned, so each
            // builder hands out its plan once; a second build returns null, and setter calls after
            // that throw NullPointerException.
            try
            {
                return tariffPlan;
            }
            finally
            {
                tariffPlan = null;
            }
        }
    }

}
