/*
 * Builds the shell line that starts hxbox with a settings file and quoted name, password and user
 * id, plus optional type and worknum flags. The three-argument constructor leaves type and worknum
 * null, so getSignal omits their -t and -s flags. The trailing " &" runs the program in the
 * background, so the shell can take further commands.
 */
package com.dalrevex.sdk.service.signal.telnet;

import static com.dalrevex.sdk.util.CommonUtil.quote;

public class TelnetShangHaiMutliSignal extends BaseTelnetSignal {
    private String name;
    private String password;
    private String userid;
    private String type;

    private String worknum;

    public TelnetShangHaiMutliSignal(String name, String password, String userid) {
        this.name = name;
        this.password = password;
        this.userid = userid;
    }

    public TelnetShangHaiMutliSignal(String name, String password, String userid, String type, String worknum) {
        this.name = name;
        this.password = password;
        this.userid = userid;
        this.type = type;
        this.worknum = worknum;
    }

    @Override
    public String getSignal() {
//        最后加一个 ＆ 后台运行

        String cmd = "./hxbox -l 2 -c ./settings.json -n " + quote(name) + " -p " + quote(password) + " -u " + quote(userid);
        // Optional flags are added only when their value is non-null; an empty string still adds
        // the flag.
        if (type!=null) {
            cmd += " -t " + quote(type);
        }
        if (worknum!=null) {
            cmd += " -s " + quote(worknum);
        }
        // The fixed options and the background operator always come last, after any optional
        // flags.
        cmd += " --timeout=10 --web-port=14567 --curl-buffer-size 512 &";

        return cmd;
    }
}
