/*
 * Holds tariff option connections as time periods. Each item pairs an option id (the base item's
 * id) with a connection id and a from/to time in milliseconds; a "to" of zero means open-ended.
 * Lookups scan the entries array: by connection id for its start time, by date range for a map of
 * options, and by option and range for the matching items. add, update and remove wrap the base
 * set's result in a new ContractTariffOptionList, so callers must keep the returned object.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.RangeUtils;
import ru.seltevo.common.util.AbstractPeriodItemSet;

public final class ContractTariffOptionList extends AbstractPeriodItemSet<ContractTariffOptionList.OptionItem> {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Several items may share an option id; contractOptionId tells the individual connections
     * apart.
     */
    public static final class OptionItem extends AbstractPeriodItemSet.PeriodItem {
        public final Integer contractOptionId;

        public OptionItem(final int optionId, final int contractOptionId, final Date timeFrom, final Date timeTo) {
            super(optionId, timeFrom, timeTo);
            this.contractOptionId = contractOptionId;
        }

        public OptionItem(final int optionId, final int contractOptionId, final long timeFrom, final long timeTo) {
            super(optionId, timeFrom, timeTo);
            this.contractOptionId = contractOptionId;
        }

        @Override
        public String toString() {
            // Produces "cto: <connection id>-" followed by the base item's text.
            return toString(new StringBuilder(160).append("cto: ").append(contractOptionId).append('-')).toString();
        }
    }

    public static final String TARIFF_REQUEST_KEY = "tariffOptions";

    public ContractTariffOptionList(final List<OptionItem> entryList) {
        super(ContractTariffOptionList.OptionItem.class, entryList);
        if (logger.isDebugEnabled() && logger.isDebugEnabled()) {
            final StringBuilder sb = new StringBuilder(160);
            sb.append("Create: \n");
            for (final AbstractPeriodItemSet.PeriodItem item : this.entries) {
                item.toString(sb.append("\t\tContractTariffOption: ")).append("\n");
            }
            // Drops the last newline; with no entries this removes the header's own newline.
            sb.setLength(sb.length() - 1);
            logger.debug(sb.toString());
        }
    }

    public ContractTariffOptionList(final ContractTariffOptionList.OptionItem[] entries) {
        super(ContractTariffOptionList.OptionItem.class, entries);
        if (logger.isDebugEnabled()) {
            final StringBuilder sb = new StringBuilder(160);
            sb.append("Create: \n");
            for (final AbstractPeriodItemSet.PeriodItem item : entries) {
                item.toString(sb.append("\t\tContractTariffOption: ")).append("\n");
            }
            sb.setLength(sb.length() - 1);
            logger.debug(sb.toString());
        }
    }

    @Override
    protected boolean containsMillis(final ContractTariffOptionList.OptionItem item, final long millis) {
        // Both ends are inclusive, and a timeTo of zero means no end. For example, 1000..2000
        // covers 2000 but not 2001, and 1000..0 covers 5000.
        return item.timeFrom <= millis && (item.timeTo == 0 || millis <= item.timeTo);
    }

    @Override
    protected boolean isCoincide(final OptionItem item, final OptionItem other) {
        // timeTo is not compared, so items that differ only in their end time count as the same
        // item.
        return other.contractOptionId.equals(item.contractOptionId) && other.timeFrom == item.timeFrom
                && other.id == item.id;
    }

    /**
     * Returns the start of the first entry with this connection id in array order, or 0 when no
     * entry matches.
     */
    public long getTimeFrom(final int contractOptionId) {
        for (int i = 0, size = this.entries.length; i < size; ++i) {
            final OptionItem item = this.entries[i];
            if (contractOptionId == item.contractOptionId) {
                return item.timeFrom;
            }
        }
        return 0;
    }

    /**
     * Maps each option id whose period overlaps date1..date2 to its connection id. An entry counts
     * when intersectionAnd returns a non-null period, and one buffer array is reused for every
     * call. If two overlapping entries share an option id, the later one in the array wins.
     */
    public Map<Integer, Integer> optionMap(final long date1, final long date2) {
        if (this.entries.length == 0) {
            return Collections.emptyMap();
        }
        Map<Integer, Integer> options = new HashMap<>(4);
        final long[] intersection = new long[2];
        for (int i = 0, size = this.entries.length; i < size; ++i) {
            final OptionItem item = this.entries[i];
            final long[] period = RangeUtils.intersectionAnd(intersection, item.timeFrom, item.timeTo, date1, date2);
            if (period != null) {
                options.put(item.id, item.contractOptionId);
            }
        }
        // With no matches, a shared immutable empty map is returned, so callers must not add to an
        // empty result.
        if (options.size() > 0) {
            return options;
        }
        else {
            return Collections.emptyMap();
        }
    }

    public ContractTariffOptionList add(final int optionId, final int contractOptionId, final long timeFrom, final long timeTo) {
        return new ContractTariffOptionList(super.add(new OptionItem(optionId, contractOptionId, timeFrom, timeTo)));
    }

    public ContractTariffOptionList update(final int optionId, final int contractOptionId, final long timeFrom, final long timeTo) {
        return new ContractTariffOptionList(super.update(new OptionItem(optionId, contractOptionId, timeFrom, timeTo)));
    }

    public ContractTariffOptionList remove(final int optionId, final int contractOptionId, final long timeFrom, final long timeTo) {
        return new ContractTariffOptionList(super.remove(new OptionItem(optionId, contractOptionId, timeFrom, timeTo)));
    }

    /**
     * Returns the entries of this option that overlap timeFrom..timeTo, in array order. Zero or
     * one match gives an immutable list; two or more give an ArrayList.
     */
    public List<OptionItem> list(final int optionId, final long timeFrom, final long timeTo) {
        final long[] intersection = new long[2];
        OptionItem oneResult = null;
        List<OptionItem> result = null;
        for (int i = 0, size = this.entries.length; i < size; ++i) {
            final OptionItem item = this.entries[i];
            if (optionId == item.id) {
                final long[] period = RangeUtils.intersectionAnd(intersection, item.timeFrom, item.timeTo, timeFrom,
                        timeTo);
                if (period != null) {
                    if (oneResult == null) {
                        oneResult = item;
                    }
                    else {
                        // On the second match, the first one is copied in ahead of it so array
                        // order is kept.
                        if (result == null) {
                            result = new ArrayList<>(5);
                            result.add(oneResult);
                        }
                        result.add(item);
                    }
                }
            }
        }
        if (result != null) {
            return result;
        }
        if (oneResult != null) {
            return Collections.singletonList(oneResult);
        }
        return Collections.emptyList();
    }
}
