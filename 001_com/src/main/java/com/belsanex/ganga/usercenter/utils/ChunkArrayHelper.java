/*
 * Turns a String password into key bytes using the platform default charset, and passes them with
 * the data to AESUtils.encrypt1 or decrypt1.
 */
package com.belsanex.ganga.usercenter.utils;

public class ChunkArrayHelper {

    public static byte[] encode(byte[] byteContent, String password){
        return AESUtils.encrypt1(byteContent, password.getBytes());
    }

    public static byte[] decode(byte[] content,String password){
        return AESUtils.decrypt1(content, password.getBytes());
    }
}
