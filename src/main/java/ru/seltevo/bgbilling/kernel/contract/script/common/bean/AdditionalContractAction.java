/*
 * Carries an additional contract action as the id and title inherited from IdTitle plus a
 * free-text description. The no-argument constructor leaves every field at its default, and the
 * two-argument one leaves the description null.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * An additional action that scripts offer on a contract: its id, title and description.
 */
public class AdditionalContractAction
    extends IdTitle
{
    private String description;

    public AdditionalContractAction()
    {
    }

    public AdditionalContractAction( int id, String title )
    {
        super( id, title );
    }

    public AdditionalContractAction( int id, String title, String description )
    {
        super( id, title );
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }
}
