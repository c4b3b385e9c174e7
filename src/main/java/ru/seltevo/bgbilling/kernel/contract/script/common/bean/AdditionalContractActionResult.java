package ru.seltevo.bgbilling.kernel.contract.script.common.bean;

/**
 * What an additional action on a contract answers: the report text that the action produced.
 */
public class AdditionalContractActionResult
{
    /**
     * Null until setReport is called; the class holds nothing else.
     */
    private String report;

    public String getReport()
    {
        return report;
    }

    public void setReport( String report )
    {
        this.report = report;
    }
}
