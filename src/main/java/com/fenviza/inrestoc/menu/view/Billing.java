package com.fenviza.inrestoc.menu.view;

/**
 * One bill line: a charge or tax name with its value (a percentage or an amount, by name).
 * Two lines are equal when both name and value are equal.
 */
public class Billing {
    public String name;
    public double value;

    public Billing(String name, double value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Billing)) return false;
        Billing other = (Billing) o;
        return Double.compare(value, other.value) == 0
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(value);
        return 31 * (name == null ? 0 : name.hashCode()) + (int) (bits ^ (bits >>> 32));
    }
}
