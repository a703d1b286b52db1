/*
 * Fixed file-system paths for configs, histories, logs and images, grouped by test in nested
 * classes. Most paths are PARENTPATH plus a per-test subdirectory and file name, so they resolve
 * as compile-time constant concatenations. IMAGE_PATH, the two log files and TraceRoute.DATAFILE
 * sit outside PARENTPATH. The nested classes are non-static inner classes, but their static final
 * String constants are reached as FilePathConst.X.NAME without any instance.
 */
package com.zz.testengine.constant;

import android.annotation.SuppressLint;

/**
 * Silences Android lint's warning about the hard-coded /sdcard paths below.
 */
@SuppressLint("SdCardPath")
public class FilePathConst {



    /**
     * The trailing slash lets each concatenation below append a relative subpath directly; without
     * it, config plus iptvtest would become configiptvtest.
     */
    public final static String PARENTPATH = "/sdcard/zznew/config/";
    public  final static String IMAGE_PATH = "/sdcard/ponversion/";
    /**
     * Both log files sit directly in zznew, one level above the config directory.
     */
    public  final static String LOGFILE = "/sdcard/zznew/log2.txt";
    public final static String LOGFILE3 = "/sdcard/zznew/log3.txt";



    public class IptvTest {
        public final static String HISTORYFILE = PARENTPATH + "iptvtest/history.txt";
        public final static String DESTFILE = PARENTPATH + "iptvtest/iptvtest";
    }


    public class PppoeDialer {
        public final static String CONFIGFILE = PARENTPATH + "pppoedialer/config.txt";
       //这个是普通pppoe(区分于普通、内网高速、宽带路由三种拨号)
        public final static String FILEPATH_PASSWORD = PARENTPATH + "pppoedialer/password.txt";
    }

    /**
     * HighSpeedPppoeDialer and WanPppoeDialer mirror PppoeDialer's config and password pair, each
     * in its own subdirectory, so the three dial kinds keep separate files.
     */
    public class HighSpeedPppoeDialer {
        public final static String CONFIGFILE = PARENTPATH + "highspeedpppoedialer/config.txt";
        public final static String FILEPATH_PASSWORD = PARENTPATH + "highspeedpppoedialer/password.txt";
    }
    public class WanPppoeDialer {
        public final static String CONFIGFILE = PARENTPATH + "wanpppoedialer/config.txt";
        public final static String FILEPATH_PASSWORD = PARENTPATH + "wanpppoedialer/password.txt";
    }

    public class FtpTest {
        public final static String CONFIGFILE = PARENTPATH + "ftptest/config.txt";
    }
    /**
     * The history and adjust files share the fibretest directory.
     */
    public  class FibreTest{
        public final static String FILEPATH_HISTORY = PARENTPATH + "fibretest/history.txt";
        public final static  String FILEPATH_ADJUST = PARENTPATH + "fibretest/adjust.txt";

    }

    public class HighSpeedTest {
        public final static String HTTP_CONFIGFILE = PARENTPATH + "highspeed/httpconfig.txt";
        public final static String FTP_CONFIGFILE = PARENTPATH + "highspeed/ftpconfig.txt";
    }

    /**
     * HighSpeedTest and SpeedTest use the same file names, httpconfig.txt and ftpconfig.txt, told
     * apart only by the highspeed versus speed directory.
     */
    public class SpeedTest {
        //这个是普通http(特殊HTTP)
        public final static String HTTP_CONFIGFILE = PARENTPATH + "speed/httpconfig.txt";
        //这个是普通ftp(特殊FTP)
        public final static String FTP_CONFIGFILE = PARENTPATH + "speed/ftpconfig.txt";
    }

    public class OpenExplorerTest {
        //用于iexplorertest从attr中获得url地址
        public final static String CONFIGFILE = PARENTPATH + "openiexplorertest/config.txt";
        //用于iexplorertest上次打开网页创建时间
        public final static String LAST_FILE = PARENTPATH + "openiexplorertest/last.txt";
    }



    public class PingTest {

        public final static String CONFIGFILE = PARENTPATH + "pingtest/config.txt";
    }

    public class TraceRouteTest {

        public final static String CONFIGFILE = PARENTPATH + "traceroutetest/config.txt";
    }



    public class ReverseSearch {
        public final static String CONFIGFILE = PARENTPATH + "reversesearch/config.txt";
    }


    public class AppMonitor {

        public final static String CONFIGFILE = PARENTPATH + "appmonitor/config.txt";
        /**
         * HISTORY_PATH carries no file extension, unlike CONFIGFILE.
         */
        public final static String HISTORY_PATH = PARENTPATH + "appmonitor/history";

    }

    public class OnuConfigTest {
        public final static String CONFIGFILE = PARENTPATH + "onuconfig/config.txt";
    }

    public class AdslTest {
        /**
         * DATA_FILE_PATH is DATA_FILE_PREPATH plus /data; PREPATH has no trailing slash, so
         * joining a name to it needs a separator.
         */
        public final static String DATA_FILE_PATH = PARENTPATH + "adsltest/data";
        public final static String DATA_FILE_PREPATH = PARENTPATH + "adsltest";
    }


    public class WirteSnCode {
        /**
         * Uses newUrlConfig.txt rather than the config.txt name used by most other classes here.
         */
        public final static String CONFIGFILE = PARENTPATH + "writesncode/newUrlConfig.txt";
    }

    public class TraceRoute {

        /**
         * Lives at the storage root, not under PARENTPATH, unlike TraceRouteTest.CONFIGFILE.
         */
        public final static String DATAFILE = "/sdcard/traceroutedata.txt";
    }




    public class DeviceMode {
        /**
         * A directory ending in a slash, so a file name can be appended directly.
         */
        public final static String FILEPATH = PARENTPATH + "devicemode/";
    }

}
