/*
 * Checked exception a ChunkParser throws on malformed chunk bytes; toString returns only the
 * stored message, not the class name.
 */
package com.belsanex.ganga.usercenter.protocol;

public class BadChunkFormatException extends Exception {
	private static final long serialVersionUID = 1L;
	
	String iMessage;
	public BadChunkFormatException(String str){
		super(str);
		this.iMessage = str;
	}
	public BadChunkFormatException(){
		super();
		this.iMessage = "";
	}
	public String toString(){
		return this.iMessage;
	}
}
