/*
 * Holds a tab's name, a numeric index and a free-form extras string, all changeable through
 * setters.
 */
package com.selvolio.chainup.contract.data.bean;

public final class TabInfo {
private  int index;
private String name;
private String extras;

public TabInfo(String name, int index, String extras) {
  this.name = name;
  this.index = index;
  this.extras = extras;
}


/**
 * extras stays null with this constructor.
 */
public TabInfo(String name, int index) {
  this.name = name;
  this.index = index;
}


/**
 * index stays 0 with this constructor, so getIndex returns 0 until setIndex is called.
 */
public TabInfo(String name, String extras) {
  this.name = name;
  this.extras = extras;
}

public final String getExtras() {
  return this.extras;
}

public final int getIndex() {
  return this.index;
}

public final String getName() {
  return this.name;
}

public final void setExtras(String extras) {
  this.extras = extras;
}

public final void setIndex(int index) {
  this.index = index;
}

public final void setName(String name) {
  this.name = name;
}
}
