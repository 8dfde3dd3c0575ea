/* Stand-in for the maker's licensing library, which is not to be had. */
package com.sytador.licensefx.model;

import java.net.URL;

/** A licence on sale: its type, its price where the user is, and where to buy it. */
public class License {
    private final LicenseType type;
    private final Price localPrice;
    private final URL purchaseURL;

    public License(LicenseType type, Price localPrice, URL purchaseURL) {
        this.type = type;
        this.localPrice = localPrice;
        this.purchaseURL = purchaseURL;
    }

    public LicenseType getType() {
        return type;
    }

    public Price getLocalPrice() {
        return localPrice;
    }

    public URL getPurchaseURL() {
        return purchaseURL;
    }
}
