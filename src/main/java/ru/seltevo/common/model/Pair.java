/*
 * Mutable holder of two values of any type, nulls allowed; it defines no equals or hashCode, so
 * two pairs with equal contents are still different map keys.
 */
package ru.seltevo.common.model;

/**
 * Two values kept together.
 */
public class Pair<A, B>
{
    private A first;
    private B second;

    public Pair()
    {
    }

    public Pair( A first, B second )
    {
        this.first = first;
        this.second = second;
    }

    public A getFirst()
    {
        return first;
    }

    public void setFirst( A first )
    {
        this.first = first;
    }

    public B getSecond()
    {
        return second;
    }

    public void setSecond( B second )
    {
        this.second = second;
    }

    @Override
    public String toString()
    {
        return "(" + first + ", " + second + ")";
    }
}
