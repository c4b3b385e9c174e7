/*
 * Contract for classifying a flow at a given time, reporting whether it is a client record, its
 * direction, and whether it failed the timestamp check.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

public interface FlowSelector {

    public static final int DIRECTION_UNDEF = 0;
    public static final int DIRECTION_INCOMING = 1;
    public static final int DIRECTION_OUTGOING = 2;

    /**
     * Shared results for the common outcomes; only the timestamp-out result has isTimestampOut
     * set.
     */
    public static final Result RESULT_OK_IN = new Result(true, DIRECTION_INCOMING, false);
    public static final Result RESULT_OK_OUT = new Result(true, DIRECTION_OUTGOING, false);
    public static final Result RESULT_ERROR = new Result(false, DIRECTION_UNDEF, false);
    public static final Result RESULT_ERROR_TIMESTAMPOUT = new Result(false, DIRECTION_UNDEF, true);

    static class Result {

        public boolean isClientRecord;
        public int direction;
        public boolean isTimestampOut;

        public Result(boolean isClientRecord, int direction, boolean isTimestampOut) {
            this.isClientRecord = isClientRecord;
            this.direction = direction;
            this.isTimestampOut = isTimestampOut;
        }

        /**
         * Leaves both flags false and sets direction to DIRECTION_UNDEF.
         */
        public Result() {
            this.direction = DIRECTION_UNDEF;
        }
    }

    public Result test(long time, Data flow);
}
