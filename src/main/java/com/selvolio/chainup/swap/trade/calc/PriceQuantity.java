/*
 * Mutable pair of decimal strings, both starting as "0". ContractCalc reads price as a contract
 * count and amount / price as the average price.
 */
package com.selvolio.chainup.swap.trade.calc;

public class PriceQuantity {
    private String amount = "0";
    private String price = "0";

    public PriceQuantity() {
    }

    public String getAmount() {
        return this.amount;
    }

    public String getPrice() {
        return this.price;
    }

    public void setAmount(String s) {
        this.amount = s;
    }

    public void setPrice(String s) {
        this.price = s;
    }
}
