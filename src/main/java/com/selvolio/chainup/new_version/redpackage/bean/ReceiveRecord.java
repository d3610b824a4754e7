package com.selvolio.chainup.new_version.redpackage.bean;

/** A red-packet answer that no screen here reads. */
public class ReceiveRecord {
}
