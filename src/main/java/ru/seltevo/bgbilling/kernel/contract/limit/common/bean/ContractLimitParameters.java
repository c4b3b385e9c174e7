/*
 * Bundles the thresholds that govern contract limits, such as counts of unpaid, partly paid and
 * expired items, day ranges, sum bounds and a minimum limit, together with a set of contract label
 * ids. The label ids are also published as one long bit mask that getGroups computes from the set
 * on every call.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Set;

public class ContractLimitParameters {

	private Set<Integer> contractLabelIds;
	private int maxNotPayoffed;
	private int maxPartialPayoffed;
	private int maxExpiredForBlock;
	private int minDays;
	private int maxDays;
	private int delayDays;
	private BigDecimal minSumm;
	private BigDecimal maxSumm;
	private BigDecimal minLimit;
	
	/**
	 * Leaves every field at its default, as JAXB needs when it creates the object before filling
	 * it through setters.
	 */
	public ContractLimitParameters() {
	}

	/**
	 * Stores the label set by reference, so later changes to that set show up in getGroups.
	 */
	public ContractLimitParameters(Set<Integer> contractLabelIds, int maxNotPayoffed, int maxPartialPayoffed, int maxExpiredForBlock,
			int minDays, int maxDays, int delayDays, BigDecimal minSumm, BigDecimal maxSumm, BigDecimal minLimit) {
		this.contractLabelIds = contractLabelIds;
		this.maxDays = maxDays;
		this.maxExpiredForBlock = maxExpiredForBlock;
		this.maxNotPayoffed = maxNotPayoffed;
		this.maxPartialPayoffed = maxPartialPayoffed;
		this.maxSumm = maxSumm;
		this.minDays = minDays;
		this.minSumm = minSumm;
		this.minLimit = minLimit;
		this.delayDays = delayDays;
	}
	
	
	@XmlAttribute
	public long getGroups() {
		// Sets bit id-2 for each label id below 66, so ids 2 to 65 fill bits 0 to 63; for ids {2,
		// 5} the mask is 1 | 8 = 9. Larger ids are dropped and a null set gives 0.
		long groups = 0;
		if (contractLabelIds == null) {
			return groups;
		}
		for (int id : contractLabelIds) {
			if (id < 66) {
				groups |= (1L << (id-2));
			}
		}
		return groups;
	}
	
	/**
	 * Discards its argument, so the mask stays derived from contractLabelIds and an XML value for
	 * groups cannot change it.
	 */
	public void setGroups(long groups) {
	}
	
	
	public Set<Integer> getContractLabelIds() {
		return contractLabelIds;
	}
	public void setCcontractLabelIds(Set<Integer> contractLabelIds) {
		this.contractLabelIds = contractLabelIds;
	}
	
	@XmlAttribute
	public int getMaxNotPayoffed() {
		return maxNotPayoffed;
	}
	public void setMaxNotPayoffed(int maxNotPayoffed) {
		this.maxNotPayoffed = maxNotPayoffed;
	}
	
	@XmlAttribute
	public int getMaxPartialPayoffed() {
		return maxPartialPayoffed;
	}
	public void setMaxPartialPayoffed(int maxPartialPayoffed) {
		this.maxPartialPayoffed = maxPartialPayoffed;
	}
	
	@XmlAttribute
	public int getMaxExpiredForBlock() {
		return maxExpiredForBlock;
	}
	public void setMaxExpiredForBlock(int maxExpiredForBlock) {
		this.maxExpiredForBlock = maxExpiredForBlock;
	}
	
	@XmlAttribute
	public int getMinDays() {
		return minDays;
	}
	public void setMinDays(int minDays) {
		this.minDays = minDays;
	}
	
	@XmlAttribute
	public int getMaxDays() {
		return maxDays;
	}
	public void setMaxDays(int maxDays) {
		this.maxDays = maxDays;
	}
	
	@XmlAttribute
	public int getDelayDays() {
		return delayDays;
	}
	public void setDelayDays(int delayDays) {
		this.delayDays = delayDays;
	}
	
	@XmlAttribute
	public BigDecimal getMinSumm() {
		return minSumm;
	}
	public void setMinSumm(BigDecimal minSumm) {
		this.minSumm = minSumm;
	}
	
	@XmlAttribute
	public BigDecimal getMaxSumm() {
		return maxSumm;
	}
	public void setMaxSumm(BigDecimal maxSumm) {
		this.maxSumm = maxSumm;
	}
	
	@XmlAttribute
	public BigDecimal getMinLimit() {
		return minLimit;
	}
	public void setMinLimit(BigDecimal minLimit) {
		this.minLimit = minLimit;
	}

}
