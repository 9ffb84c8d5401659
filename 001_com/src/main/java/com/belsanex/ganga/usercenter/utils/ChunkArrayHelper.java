/*
 * Turns a String password into key bytes using the platform default charset, and passes them with
 * the data to AESUtils.encrypt1 or decrypt1.
 */
package com.belsanex.ganga.usercenter.utils;

public class ChunkArrayHelper {

    public static byte[] encode(byte[] byteContent, String password){
        byte[] bc = AESUtils.encrypt1(byteContent, password.getBytes());
        return bc;
    }

    public static byte[] decode(byte[] content,String password){
        byte[] dc = AESUtils.decrypt1(content, password.getBytes());
        return dc;
    }
}
