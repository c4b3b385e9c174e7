/*
 * Pairs a session-time range with a quantum. isCoinside tests whether a session time falls in the
 * range, and getQuantum returns the quantum.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

class RoundRule
{
    private int from;
    private int to;
    private int quantum;

    public RoundRule(int from, int to, int quantum)
    {
        this.from = from;
        this.to = to;
        this.quantum = quantum;
    }

    public boolean isCoinside(int sessionTime)
    {
        // Both bounds are inclusive, and to == 0 means no upper bound: with from=60 and to=0,
        // times 60 and 100000 match but 59 does not.
        return sessionTime >= from && (sessionTime <= to || to == 0);
    }

    public int getQuantum()
    {
        return quantum;
    }
}
