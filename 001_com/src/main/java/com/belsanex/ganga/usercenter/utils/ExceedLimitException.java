/*
 * Checked exception that keeps its message in its own field.
 */
package com.belsanex.ganga.usercenter.utils;

public class ExceedLimitException extends Exception {
	private static final long serialVersionUID = 1L;

	String message;
	
	public ExceedLimitException() {
	    super();
	  }

	  public ExceedLimitException(String msg) {
	    super(msg);
	    this.message = msg;
	  }

	  public ExceedLimitException(Throwable e) {
	    super(e);
	  }

	  public ExceedLimitException(String msg, Throwable e) {
	    super(msg, e);
	    this.message = msg;
	  }
	  
	  /**
	   * Gives only that stored message, not the class name. It is null when the exception was
	   * built with no message or with only a cause.
	   */
	  public String toString() {
	    return message;
	  }
}
