package ru.seltevo.bgbilling.kernel.contract.search.client;

/**
 * Фильтрация договоров
 * по списку параметров с вариантом поиска c множественным выбором значений списка
 */
public class ContractFilter_MultiList extends ContractFilter_List
{

	/**
	 * Only the server actions, the "c11" type and the filter class differ from the single-choice
	 * list; the UI is inherited.
	 */
	public ContractFilter_MultiList()
	{
		this.actionValues = "MultiListValues";
		this.actionParamsInfo = "MultiListParamsInfo";
		this.parameterType = "c11";
		this.flagList = false;
	}
}
