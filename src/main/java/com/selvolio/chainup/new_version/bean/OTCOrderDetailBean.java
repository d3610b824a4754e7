package com.selvolio.chainup.new_version.bean;

/** An OTC answer that no screen here reads. */
public class OTCOrderDetailBean {
}
