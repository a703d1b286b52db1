package com.dalrevex.sdk.service.replys.ext;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * Other console output of the test board, which no more specific reply recognises.
 */
public class BoardReply extends CMDReplyBase {
}
