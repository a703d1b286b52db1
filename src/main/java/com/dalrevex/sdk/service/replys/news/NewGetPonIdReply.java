/*
 * Decodes the reply to the get-PON-id command. The hex byte tokens after the first comma become a
 * byte array: the first byte holds type flags, bytes 1-7 hold the PON id and bytes 8-9 hold the
 * transmit power, all stored in a PonIdReply.
 */
package com.dalrevex.sdk.service.replys.news;

import com.blankj.utilcode.util.ConvertUtils;
import com.dalrevex.sdk.pojo.onu.PonIdReply;
import com.dalrevex.sdk.util.StringUtils;

public class NewGetPonIdReply extends NewReplyBase {
    private PonIdReply ponIdReply;

    public PonIdReply getPonIdReply(){
        return ponIdReply;
    }
    @Override
    public void initData(String msg) {
        super.initData(msg);
        try {
            // An INFO:1 reply yields an empty PonIdReply instead of parsed fields.
            if (!msg.contains("INFO:1")) {
                int index = msg.indexOf(",");
                if (index > 0) {
                    String tmpInfo = msg.substring(index);
                    String[] infos = tmpInfo.split(" ");
                    byte[] data = new byte[infos.length];
                    // Tokens 0 and 1 of the split are skipped, so token 2 lands in data[0], and
                    // the last two slots of data stay zero.
                    for (int i = 2; i < data.length; i++) {
                        if (infos[i].contains("\n")) {
                            infos[i] = infos[i].replace("\n", "");
                        }
                        data[i - 2] = (byte) ConvertUtils.hexString2Int(infos[i].toUpperCase().trim());
                    }

                    ponIdReply = new PonIdReply();
                    //oltType
                    ponIdReply.oltType = (data[0] & 0xFF) >> 7;
                    // This yields bits 4-6, e.g. 0x30 << 1 = 0x60, and 0x60 >> 5 = 3.
                    ponIdReply.classicType = (data[0] << 1) & 0xFF;
                    ponIdReply.classicType = ponIdReply.classicType >> 5;
                    byte[] ponId = new byte[7];
                    System.arraycopy(data, 1, ponId, 0, ponId.length);
                    ponIdReply.ponId = StringUtils.bytesToString(ponId);
                    ponIdReply.ponIdHex = StringUtils.bytesToHexString(ponId);
                    byte[] txPower = new byte[2];
                    System.arraycopy(data, 8, txPower, 0, txPower.length);
                    ponIdReply.txPower = StringUtils.byteArrayToInt2(txPower);
                }
            } else {
                ponIdReply = new PonIdReply();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // This is reached even after a caught parse exception, so isSuccess is true for every
        // message and ponIdReply may be null or only partly filled.
        isSuccess = true;
    }
}
