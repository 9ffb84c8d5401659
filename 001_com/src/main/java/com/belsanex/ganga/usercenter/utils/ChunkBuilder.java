/*
 * Base type for packet chunks; subclasses override write and buildContent, and each header written
 * here is a 16-bit tag followed by a 32-bit size.
 */
package com.belsanex.ganga.usercenter.utils;

public abstract class ChunkBuilder {
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    int tag;
    public int getType(){return tag;}

    public ChunkBuilder(){};
    public ChunkBuilder(int tag)
    {
        this.tag = tag;
    };

    public void writeHeader(PacketWriter w, int size)
    {
        writeHeader(w, tag, size);
    };

    public void writeHeader(PacketWriter w, int tag, int size)
    {
        w.writeI16(tag);
        w.writeI32(size);
    };

    public void write(PacketWriter w) {}

    public void buildContent() {}

};
