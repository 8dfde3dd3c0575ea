/* Stand-in for the maker's licensing library, which is not to be had. */
package com.sytador.licensefx.model;

/** An amount in an ISO 4217 currency. */
public class Price {
    private final String currency;
    private final double value;

    public Price(String currency, double value) {
        this.currency = currency;
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public double getValue() {
        return value;
    }
}
