/*
 * Gives read access to a byte range through one PacketReader, and every method forwards to it.
 * Position, remaining count and the bad flag therefore all live in that reader. A nested IPR can
 * be built over len bytes of an existing one, so a sub-chunk can be parsed on its own.
 */
package com.belsanex.ganga.usercenter.utils;

public class IPR {

    /**
     * Public, so callers can use the PacketReader directly; reads made there and through this
     * wrapper move the same position.
     */
    public PacketReader reader;
    /**
     * Limits the new reader to len bytes taken from rd's PacketReader. Where rd's own position
     * ends up is decided by PacketReader.
     */
    public IPR(IPR rd,int len)
    {
        reader = new PacketReader(rd.reader,len);
    }
    /**
     * Covers size bytes of data starting at index off.
     */
    public IPR(byte[] data, int off, int size){
        reader = new PacketReader(data, off, size);
    }
    public IPR(byte[] data, int size){
        reader = new PacketReader(data, 0, size);
    }
    /**
     * Covers the whole array; a null array throws NullPointerException when data.length is read.
     */
    public IPR(byte[] data){
        reader = new PacketReader(data, 0, data.length);
    }
    public int getPos()

    {return reader.getPos();}
    public byte[] byteArray()
    {
        return reader.byteArray();
    }
    public int remain() { return reader.remain(); }

    /**
     * Only passes the flag through to the PacketReader.
     */
    public void setBad(boolean bBad) {
        reader.setBad(bBad);
    }
    public boolean isBad(){
        return reader.isBad();
    }
    public void read(byte[] pBuffer, int sz) { reader.read(pBuffer,sz); }

    public void read(byte[] pBuffer, int off, int sz) {
        reader.read(pBuffer, off, sz);
    }
    public long readU64() {
        return reader.readU64();
    }

    /**
     * Returned as long, so the full unsigned 32-bit range up to 4294967295 fits without turning
     * negative.
     */
    public  long readU32() {
        return reader.readU32();
    }

    /**
     * Returned as int, so values up to 65535 stay positive.
     */
    public  int readU16() {
        return reader.readU16();
    }

    public  int readU8() {
        return reader.readU8();
    }
    public  void skip(int sz){
        reader.skip(sz);
    }
    public  int readI8() {
        return reader.readI8();
    }

    public  long readI64() {
        return  reader.readI64()  ;
    }

    public  int readI32(){
        return  reader.readI32() ;
    }

    public boolean readBoolean(){
        return reader.readBoolean();
    }

    public int readI16(){
        return reader.readI16();
    }

    /**
     * The LE methods mirror the reads above for little-endian data; IPW's writeI32LE writes the
     * matching format.
     */
    public  long readU64LE() {
        return reader.readU64LE();
    }

    public long readU32LE() {
        return reader.readU32LE();
    }

    public int readU16LE() {
        return reader.readU16LE();
    }

    public long readI64LE() {
        return reader.readI64LE();
    }

    public int readI32LE() {
        return reader.readI32LE();
    }

    public int readI16LE() { return reader.readI16LE(); }
    /**
     * maxLen and actualLen are passed on unchanged; PacketReader applies them.
     */
    public String readUTF8AsString(int maxLen, int actualLen){
        return reader.readUTF8AsString(maxLen,actualLen);
    }

    public String readUTF16AsString(int maxLen, int actualLen){
        return reader.readUTF16AsString(maxLen,actualLen);
    }

    /**
     * Skips a length-prefixed string without decoding it; szLen is forwarded as given.
     */
    public void skipWithByteLength(int szLen) { reader.skipWithByteLength(szLen); }
    public void skipWithUTF16Length(int szLen) { reader.skipWithUTF16Length(szLen); }

    public String readUTF16AsStringWithByteLength(int maxLen, int szLen) {
        return reader.readUTF16AsStringWithByteLength(maxLen, szLen);
    }

    public String readUTF16AsStringWithLength(int maxLen, int szLen) {
        return reader.readUTF16AsStringWithLength(maxLen, szLen);
    }

    public String readUTF16AsStringWithLength(int szLen) {
        return reader.readUTF16AsStringWithLength(szLen);
    }

    public String readUTF8AsStringWithLength(int maxLen, int szLen) {
        return reader.readUTF8AsStringWithLength(maxLen, szLen);
    }

    public  String readUTF8AsStringWithLength(int szLen) {
        return reader.readUTF8AsStringWithLength(szLen);
    }

    /**
     * pos and type go straight to PacketReader.seek.
     */
    public void seek(int pos, int type) {
        reader.seek(pos, type);
    }

    /**
     * Reads what IPW.writeVU64 writes.
     */
    public long readVU64() {
        return reader.readVU64();
    }
}
