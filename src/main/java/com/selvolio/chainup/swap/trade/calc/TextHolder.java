/*
 * Carries a single string result; buildOrderEstimate stores the total order cost through setText
 * for getText to return.
 */
package com.selvolio.chainup.swap.trade.calc;

public class TextHolder {
    private String text;

    public String getText() {
        return this.text;
    }

    public void setHint(String s) {
    }

    public void setText(String s) {
        this.text = s;
    }

    public void setTitle(String s) {
    }
}
