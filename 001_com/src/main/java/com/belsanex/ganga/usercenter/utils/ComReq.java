/*
 * Hands requests to one SFCommonHttpRequest that this instance owns. An IPW is first turned into
 * bytes with toByteArray and written into a new PacketWriter. A ChunkBuilder is passed through as
 * it is. The type, the two chunk types and the listener reach the request unchanged.
 */
package com.belsanex.ganga.usercenter.utils;

import android.content.Context;

public class ComReq {

    private SFCommonHttpRequest request = new SFCommonHttpRequest();

    public void request(final Context context, final int type, IPW w,int reqChunkType,final  int respChunkType,IHttpListener listener){
        PacketWriter pw = new PacketWriter();
        pw.write(w.toByteArray());
        request.request(context, type, pw, reqChunkType, respChunkType, listener);
    }
    public void request(final Context context, final int type, ChunkBuilder chunk,int reqChunkType,final  int respChunkType,IHttpListener listener){
        request.request(context, type, chunk, reqChunkType, respChunkType, listener);
    }
}
