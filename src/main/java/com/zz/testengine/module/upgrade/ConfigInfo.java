/*
 * Plain holder of one image entry's name, description, rename and check flag, filled through
 * setters; check is false until it is set.
 */
package com.zz.testengine.module.upgrade;

/**
 * One image of the PON image list (androidfileconfig.xml), read by PullXMLReader.readXML.
 */
public class ConfigInfo {
    private String name;
    private String desc;
    private String rename;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRename() {
        return rename;
    }

    public void setRename(String rename) {
        this.rename = rename;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
