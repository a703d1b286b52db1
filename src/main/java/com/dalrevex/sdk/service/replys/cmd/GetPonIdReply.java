/*
 * Parses a PON-ID reply into a list whose element type depends on the static
 * OnuEverionment.ponType at the moment of parsing: LLidInfo records for type 2, TCout records
 * otherwise. The raw text is split on '|' and each piece is searched by key, so the first piece,
 * which still carries the CMD and INFO prefix, is read like the rest. getObject returns the list
 * as a plain Object, so its element type is fixed by the PON type that was current when initData
 * ran.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.LLidInfo;
import com.dalrevex.sdk.pojo.onutest.TCout;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to GetPonIdSignal, one '|'-separated record per entry: for EPON
 * "CMD:50,INFO:0,LLID:..|LLID:..", for GPON "CMD:50,INFO:0,TCONT:..,ALLOCID:..,VALID:..|TCONT:..".
 */
public class GetPonIdReply extends CMDReplyBase {
    private Object object;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // A null source gives no records and so an empty list; "CMD:50,INFO:0,LLID:1|LLID:2" gives
        // two records, read as LLID 1 and LLID 2.
        String[] records = sourceData == null ? new String[0] : sourceData.split("\\|");
        // The element type follows the current PON type, as the screens cast it: LLidInfo for
        // EPON (2), TCout otherwise. Records without the key are skipped.
        if (OnuEverionment.ponType == 2) {
            List<LLidInfo> lLidInfos = new ArrayList<>();
            for (String record : records) {
                String llid = CommonUtil.getValue("LLID", record);
                if (llid == null) {
                    continue;
                }
                LLidInfo info = new LLidInfo();
                info.setInfo(llid);
                lLidInfos.add(info);
            }
            object = lLidInfos;
        } else {
            List<TCout> tcouts = new ArrayList<>();
            for (String record : records) {
                String tcont = CommonUtil.getValue("TCONT", record);
                if (tcont == null) {
                    continue;
                }
                TCout tCout = new TCout();
                tCout.setTcont(tcont);
                tCout.setAllocid(CommonUtil.getValue("ALLOCID", record));
                tCout.setValid(CommonUtil.getValue("VALID", record));
                tcouts.add(tCout);
            }
            object = tcouts;
        }
    }

    /**
     * A List of LLidInfo (EPON) or TCout (GPON), empty when the reply has no records.
     */
    public Object getObject() {
        return object;
    }
}
