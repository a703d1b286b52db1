package com.dalrevex.sdk.service.replys;

/**
 * The speed-test server reported a database error: board text containing "database" or "数据库".
 */
public class DatabaseExceptionReply extends CMDReplyBase {
}
