package com.dalrevex.sdk.service.replys.ext;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to OpenDslSignal, "EXT:4,INFO:0". INFO 0 is success.
 */
public class OpenDslReply extends CMDReplyBase {
}
