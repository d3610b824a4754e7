/*
 * Carries two switches, new-market and grid, in a settings broadcast.
 */
package com.selvolio.chainup.bean.eventbean;

/**
 * 设置广播Bean
 */
public class WhiteBean {
    public boolean isNewMarket;
    public boolean isGrid;
}
