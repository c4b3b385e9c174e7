/*
 * Describes one configured contract search. It holds the id and title inherited from IdTitle, an
 * enabled flag, the owning module's id and title, and the path to the implementing class.
 * Instances can be filled through plain setters or through the fluent Builder. The popup shows the
 * title and passes the whole object back to the service.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;

public class SearchImplementation
    extends IdTitle
    implements ListItem
{
    private boolean enable;

    private int moduleId;
    private String moduleTitle;

    private String pathToImplClass;

    public int getModuleId()
    {
        return moduleId;
    }

    public String getModuleTitle()
    {
        return moduleTitle;
    }

    public String getPathToImplClass()
    {
        return pathToImplClass;
    }


    public boolean isEnable()
    {
        return enable;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public void setModuleTitle(String moduleTitle)
    {
        this.moduleTitle = moduleTitle;
    }

    public void setPathToImplClass(String pathToImplClass)
    {
        this.pathToImplClass = pathToImplClass;
    }

    public static Builder builder(){ return new Builder(); }

    /**
     * Writes straight into a single instance it creates in its constructor, including the
     * inherited id and title fields.
     */
    public static class Builder
    {
        private SearchImplementation implementation;

        private Builder()
        {
            this.implementation = new SearchImplementation();
        }

        public Builder setId(int id)
        {
            this.implementation.id = id;
            return this;
        }

        public Builder setTitle(String title)
        {
            this.implementation.title = title;
            return this;
        }

        public Builder setEnable(boolean enable)
        {
            this.implementation.enable = enable;
            return this;
        }

        public Builder setModuleId(int moduleId)
        {
            this.implementation.moduleId = moduleId;
            return this;
        }

        public Builder setModuleTitle(String moduleTitle)
        {
            this.implementation.moduleTitle = moduleTitle;
            return this;
        }

        public Builder setPathToImplClass(String pathToImplClass)
        {
            this.implementation.pathToImplClass = pathToImplClass;
            return this;
        }


        /**
         * Returns the built instance and drops the builder's reference to it in finally, so the
         * builder can be used once only: a second build returns null, and setters called after
         * build throw NullPointerException.
         */
        public SearchImplementation build()
        {
            try {
                return this.implementation;
            } finally {
                this.implementation = null;
            }

        }
    }


}
