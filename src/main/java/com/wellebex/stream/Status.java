package com.wellebex.stream;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP状态码对应的状态描述
 */
public class Status {
    public static final String UNKNOWN_STATUS = "unknown status";

    private static final Map<String, String> STATUS_TEXT = new HashMap<>();

    static {
        STATUS_TEXT.put("100", "Continue");
        STATUS_TEXT.put("101", "Switching Protocol");
        STATUS_TEXT.put("200", "OK");
        STATUS_TEXT.put("201", "Created");
        STATUS_TEXT.put("202", "Accepted");
        STATUS_TEXT.put("203", "Non-Authoritative Information");
        STATUS_TEXT.put("204", "No Content");
        STATUS_TEXT.put("205", "Reset Content");
        STATUS_TEXT.put("206", "Partial Content");
        STATUS_TEXT.put("300", "Multiple Choice");
        STATUS_TEXT.put("301", "Moved Permanently");
        STATUS_TEXT.put("302", "Found");
        STATUS_TEXT.put("303", "See Other");
        STATUS_TEXT.put("304", "Not Modified");
        STATUS_TEXT.put("305", "Use Proxy");
        STATUS_TEXT.put("306", "unused");
        STATUS_TEXT.put("307", "Temporary Redirect");
        STATUS_TEXT.put("308", "Permanent Redirect");
        STATUS_TEXT.put("400", "Bad Request");
        STATUS_TEXT.put("401", "Unauthorized");
        STATUS_TEXT.put("402", "Payment Required");
        STATUS_TEXT.put("403", "Forbidden");
        STATUS_TEXT.put("404", "Not Found");
        STATUS_TEXT.put("405", "Method Not Allowed");
        STATUS_TEXT.put("406", "Not Acceptable");
        STATUS_TEXT.put("407", "Proxy Authentication Required");
        STATUS_TEXT.put("408", "Request Timeout");
        STATUS_TEXT.put("409", "Conflict");
        STATUS_TEXT.put("410", "Gone");
        STATUS_TEXT.put("411", "Length Required");
        STATUS_TEXT.put("412", "Precondition Failed");
        STATUS_TEXT.put("413", "Payload Too Large");
        STATUS_TEXT.put("414", "URI Too Long");
        STATUS_TEXT.put("415", "Unsupported Media Type");
        STATUS_TEXT.put("416", "Requested Range Not Satisfiable");
        STATUS_TEXT.put("417", "Expectation Failed");
        STATUS_TEXT.put("418", "I'm a teapot");
        STATUS_TEXT.put("421", "Misdirected Request");
        STATUS_TEXT.put("426", "Upgrade Required");
        STATUS_TEXT.put("428", "Precondition Required");
        STATUS_TEXT.put("429", "Too Many Requests");
        STATUS_TEXT.put("431", "Request Header Fields Too Large");
        STATUS_TEXT.put("500", "Internal Server Error");
        STATUS_TEXT.put("501", "Not Implemented");
        STATUS_TEXT.put("502", "Bad Gateway");
        STATUS_TEXT.put("503", "Service Unavailable");
        STATUS_TEXT.put("504", "Gateway Timeout");
        STATUS_TEXT.put("505", "HTTP Version Not Supported");
        STATUS_TEXT.put("506", "Variant Also Negotiates");
        STATUS_TEXT.put("507", "Insufficient Storage");
        STATUS_TEXT.put("511", "Network Authentication Required");
    }

    public static String getStatusText(String code) {
        if (!STATUS_TEXT.containsKey(code)) {
            return UNKNOWN_STATUS;
        }
        return STATUS_TEXT.get(code);
    }
}
