/*
 * Response holder whose only field, data, carries one FuguConversation.
 */
package com.belrolin.mvp.model;

public class ChannelInfoResponse {
    private FuguConversation data;

    public FuguConversation getData() { return data; }
}
