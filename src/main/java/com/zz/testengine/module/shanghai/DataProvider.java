/*
 * Builds three fixed lists of step beans once, in the static initializer, with one ProcessBean per
 * description string in array order. Each getter returns the same shared list instance, so
 * anything a caller changes in a list is seen by every later caller.
 */
package com.zz.testengine.module.shanghai;

import com.zz.testengine.module.shanghai.bean.ProcessBean;

import java.util.ArrayList;
import java.util.List;

public class DataProvider {

    private static List<ProcessBean> mProcessList1 = new ArrayList<>();
    private static List<ProcessBean> mProcessList2 = new ArrayList<>();
    private static List<ProcessBean> mProcessList3 = new ArrayList<>();

    private static String[] descs1 = new String[]{"连接光维测速终端", "设置终端测速模式", "获取IP地址", "网络测速"};
    private static String[] descs2 = new String[]{"连接光维测速终端", "设置终端测速模式", "启动测速板", "获取IP地址", "网络测速"};
    private static String[] descs3 = new String[]{"测速板打开", "网络连接", "正在测速"};

    static {
        for (int j = 0; j < descs1.length; j++) {
            mProcessList1.add(new ProcessBean(descs1[j]));
        }

        for (int j = 0; j < descs2.length; j++) {
            mProcessList2.add(new ProcessBean(descs2[j]));
        }

        for (int j = 0; j < descs3.length; j++) {
            mProcessList3.add(new ProcessBean(descs3[j]));
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public static List<ProcessBean> getDatas1() {
        return mProcessList1;
    }

    public static List<ProcessBean> getDatas2() {
        return mProcessList2;
    }

    public static List<ProcessBean> getDatas3() {
        return mProcessList3;
    }
}
