package com.selvolio.chainup.bean.eventbean;

/**
 * 最新行情Bean
 */
public class NewMarketBean {
}
