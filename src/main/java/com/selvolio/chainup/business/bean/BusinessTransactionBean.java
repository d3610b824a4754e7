package com.selvolio.chainup.business.bean;

/** A business-transaction answer that no screen here reads. */
public class BusinessTransactionBean {
}
