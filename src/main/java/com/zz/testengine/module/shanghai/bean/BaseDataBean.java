/*
 * The abstract row type for the adapter; each subclass supplies the text its row shows.
 */
package com.zz.testengine.module.shanghai.bean;

public abstract class BaseDataBean {
    public abstract String getDescription();
}
