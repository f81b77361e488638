package com.calnotor.open.api.sdk.exception;

/**
 * @ClassName:	  JasperReportException    
 *
 */
public class JasperReportException extends Throwable{
	/**
	 * 空构造函数
	 */
	public JasperReportException(){
		
	}
	/**
	 * 用指定详细信息消息构造一个 JasperReportException，并输出该消息
	 * @param msg
	 */
	public JasperReportException(String msg){
		// Besides storing it, this constructor also writes the message to standard output; the
		// other constructors do not.
		super(msg);
		System.out.println(msg);
	}
	/**
	 * 用指定详细信息消息和原因构造一个 JasperReportException
	 * @param msg
	 * @param cause 原因
	 */
	public JasperReportException(String msg,Throwable cause){
		super(msg,cause);
	}
	
	/**
	 * 用指定的原因构造一个 JasperReportException
	 * @param cause 原因
	 */
	public JasperReportException(Throwable cause){
		super(cause);
	}
}
