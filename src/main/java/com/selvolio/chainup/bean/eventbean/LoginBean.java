package com.selvolio.chainup.bean.eventbean;

/**
 * 登录消息广播Bean
 */
public class LoginBean {
}
