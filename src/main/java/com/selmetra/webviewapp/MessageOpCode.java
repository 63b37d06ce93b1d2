/*
 * Codes carried in Message.arg1. fromInt maps an ordinal back to its constant, so reordering
 * constants changes every sent code.
 */
package com.selmetra.webviewapp;

public enum MessageOpCode {
    SERVICE_ADDED,
    SERVICE_REMOVED,
    ON_PAGE_FINISHED,
    ON_PAGE_LOAD_ERROR,
    ON_NODE_DISCONNECTED,
    ON_PAGE_STARTED,
    ON_NODE_DISCONNECTED_BY_USER,
    ON_PAGE_FINISHED_INTERCEPTED,
    ON_APP_FINISHED_LOADING;
    
    public static MessageOpCode fromInt(int i) {
        return MessageOpCode.values()[i];
    }
}
