/*
 * Plain holder for one order-book level; all values stay strings.
 */
package com.selvolio.chainup.bean;

/** One price level of an order book: price, volume and the cumulative volume up to it. */
public class DepthBean {
    public String price;
    public String vol;
    public String sum;
}
