/*
 * Builds outgoing packet bytes through one PacketWriter, forwarding every call to it. The writer
 * either uses a region of a caller-supplied array or, with the no-argument constructor, its own
 * buffer. ComReq turns an IPW into bytes with toByteArray. write(IPW) adds another IPW's writer to
 * this one.
 */
package com.belsanex.ganga.usercenter.utils;

import java.io.IOException;
import java.io.OutputStream;

public class IPW {
    /**
     * Public, so callers can write through the PacketWriter directly; this shares the length and
     * position that IPW reports.
     */
    public PacketWriter writer;

    /**
     * The array is handed to PacketWriter as it is, along with off and len; this class copies
     * nothing.
     */
    public IPW(byte[] buffer, int off, int len){
        writer = new PacketWriter(buffer, off, len);
    }

    public IPW(byte[] buffer, int size){
        writer = new PacketWriter(buffer, 0, size);
    }

    public IPW(byte[] buffer){
        writer = new PacketWriter(buffer,0, buffer.length);
    }
    /**
     * Uses the PacketWriter's own buffer, which can be grown with expand or ensureSize.
     */
    public IPW(){
        writer = new PacketWriter();
    }
    /**
     * Forwards to byteArray, which is a separate PacketWriter method from toByteArray below;
     * ComReq uses toByteArray.
     */
    public byte[] byteArray(){
       return writer.byteArray();
    }

    public void expand(int newSize){
        writer.expand(newSize);
    }

    /**
     * Ensure there is at least this many bytes left in the buffer
     *
     * @param needed - number of bytes left in buffer after this call
     */
    public void ensureSize(int needed) {
        writer.ensureSize(needed);
    }

    /**
     * @param b - true to write multi-byte values in big endian format
     */
    public void setBigEndian(boolean b) {
        writer.setBigEndian(b);
    }

    public void write(byte[] buffer, int off, int len){
        writer.write(buffer, off, len);
    }

    public void write(byte[] buffer){
        writer.write(buffer);
    }

    /**
     * The value comes first and the position second.
     */
    public void writeI32At(int i, int pos){
        writer.writeI32At(i, pos);
    }

    public void writeI32(int i) {
        writer.writeI32(i);
    }

    /**
     * Writes a signed, 32 bit little endian number to buffer.
     *
     * @param i - the number
     */
    public void writeI32LE(int i) {
        writer.writeI32LE(i);
    }

    /**
     * Takes an int, so a value above 2147483647 must be passed as its signed bit pattern.
     */
    public void writeU32(int i)
    {
        writer.writeU32(i);
    }

    public void writeBoolean(boolean b) {
        writer.writeBoolean(b);
    }

    /**
     * Forwards to writer.writeI16; there is no separate unsigned 16-bit path here.
     */
    public void writeU16(int i){
        writer.writeI16(i);
    }

    public void writeI16At(int i, int pos){
        writer.writeI16At(i, pos);
    }

    public void writeI16(int i) {
        writer.writeI16(i);
    }

    /**
     * Write one byte.
     *
     * @param i - signed byte
     */
    public void writeI8(int i) {
        writer.writeI8(i);
    }

    /**
     * Write one unsigned byte.
     *
     * @param i - unsigned byte
     */
    public void writeU8(int i) {
        writer.writeU8(i);
    }

    /**
     * Write a signed 64bit integer
     *
     * @param i - number to write
     */
    public void writeI64(long i) {
       writer.writeI64(i);
    }

    /**
     * Write an unsigned 64bit integer
     *
     * @param i - number to write
     */
    public void writeU64(long i) {writer.writeU64(i); }

    /**
     * szSize is passed to PacketWriter unchanged.
     */
    public void writeUTF16WithLength(String text, int szSize){
        writer.writeUTF16WithLength(text,szSize);
    }

    /**
     * lenInChars is passed on unchanged.
     */
    public void writeFixedUTF16Array(String text, int lenInChars){
         writer.writeFixedUTF16Array(text, lenInChars);
    }

    public byte[] toByteArray(){
        return writer.toByteArray();
    }

    public void writeUTF8WithLength(String text, int szSize){
        writer.writeUTF8WithLength(text, szSize);
    }

    public int getLength(){
       return writer.getLength();
    }

    /**
     * Passes the other IPW's PacketWriter itself rather than its bytes.
     */
    public void write(IPW other){
       writer.write(other.writer);
    }

    /**
     * Any IOException from the stream reaches the caller.
     */
    public void writeTo(OutputStream outs) throws IOException
    {
        writer.writeTo(outs);
    }

    public void writeVU64(long value) {
        writer.writeVU64(value);
    }
}
