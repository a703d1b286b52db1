/*
 * A row bean that holds one fixed step description and returns it unchanged as its display text.
 */
package com.zz.testengine.module.shanghai.bean;

public class ProcessBean extends BaseDataBean {

    private String desc;

    public ProcessBean(String desc) {
        this.desc = desc;
    }

    @Override
    public String getDescription() {
        return desc;
    }

}
