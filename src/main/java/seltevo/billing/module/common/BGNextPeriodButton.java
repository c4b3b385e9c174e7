package seltevo.billing.module.common;

/**
 * Кнопка следующего периода.
 */
class BGNextPeriodButton extends BGNavButton
{
	/**
	 * Единственный конструктор класса BGNextPeriodButton 
	 */
	public BGNextPeriodButton(ModelPeriod model)
	{
		super(model);
		
		setText(">");
		
		// The listener moves the period later. Listeners subscribe to "nextPeriod".
		forward = true;
		propertyName = "nextPeriod";
	}
}
