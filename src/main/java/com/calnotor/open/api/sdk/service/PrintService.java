/*
 * Fills a JasperReports template with data and either prints the result or shows it in a viewer.
 * The template path and parameter map are fixed at construction. Each reportBy method wraps its
 * input in a data source and passes it to print, which loads or compiles the template by its
 * extension, fills it, then prints or previews. Failures are written to standard output rather
 * than thrown, and only reportByMapCollectionDataSource hands the message back. The
 * saveAsOtherFile variants write PDF or HTML instead, and countStr supports the path check in
 * print.
 */
package com.calnotor.open.api.sdk.service;

import com.calnotor.open.api.sdk.exception.JasperReportException;
import com.calnotor.open.api.sdk.tablemodel.TableModelReport;

import java.io.File;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

public class PrintService {
	/**
	 * The extension of this path decides whether print loads or compiles the template, and
	 * saveAsOtherFile passes it straight to JasperRunManager.
	 */
	private String sourceFileName;
	/**
	 * The same map is passed unchanged to every fill.
	 */
	private Map<String, Object> parameterMap;
	
	/**
	 * With this constructor sourceFileName stays null, so print prints its path message and
	 * returns without filling.
	 */
	public PrintService(){
	}
	
	public PrintService( String sourceFile, Map<String, Object> parameterMap){
		this.sourceFileName = sourceFile;
		this.parameterMap = parameterMap;
	}
	
	/**
	 * Java方式打印: 空数据源
	 * @param justprint true(后台打印) or false(预览)
	 * 
	 */
	public void reportByEmptyDataSource(boolean justprint){
		try {
			// The default empty data source gives a single record with no fields, so a template
			// that uses only parameters still renders one pass.
			JRDataSource jrDataSource = new JREmptyDataSource();
			print(jrDataSource, justprint);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
	}
	
	/**
	 * Java方式打印: 适用于多个map
	 * @param reportRows
	 * @param justprint true(后台打印) or false(预览)
	 * 
	 */
	public void reportByMapArrayDataSource(Map[] reportRows, boolean justprint){
		try {
			JRMapArrayDataSource jrDataSource = new JRMapArrayDataSource(reportRows);
			print(jrDataSource, justprint);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
	}
		
	/**
	 * Java方式打印: 适用于多个map
	 * @param reportRows
	 * @param justprint true(后台打印) or false(预览)
	 * 
	 */
	public String reportByMapCollectionDataSource(Collection reportRows, boolean justprint){
		try {
			JRMapCollectionDataSource jrDataSource = new JRMapCollectionDataSource(reportRows);
			print(jrDataSource, justprint);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// The empty string also comes back when print rejects the path or extension, because
			// print returns normally in those cases.
			return e.getMessage();
		} 
		return "";
	}
	
	/**
	 * Java方式打印: 适用于多个java对象
	 * @param reportRows
	 * @param justprint true(后台打印) or false(预览)
	 * 
	 */
	public void reportByJavaBeanArrayDataSource(Object[] reportRows, boolean justprint){
		try {
			JRBeanArrayDataSource jrDataSource = new JRBeanArrayDataSource(reportRows);
			print(jrDataSource, justprint);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
	}
	
	/**
	 * Java方式打印: 适用于多个java对象
	 * @param reportRows
	 * @param justprint true(后台打印) or false(预览)
	 * 
	 */
	@SuppressWarnings("all")
	public void reportByJavaBeanCollectionDataSource(Collection reportRows, boolean justprint){
		try {
			JRBeanCollectionDataSource jrDataSource = new JRBeanCollectionDataSource(reportRows);
			print(jrDataSource, justprint);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
	}
	
	
	/**
	 * Java方式打印: TableModel 适用于没有报表模板的情况
	 * @param columnNames 	指定列名称
	 * @param data			要输出的data
	 */
	public void reportByTableModel(String[] columnNames, Object[][] data){
		try {
			// The report is produced entirely by constructing TableModelReport, and the instance
			// isn't kept; justprint plays no part here.
			new TableModelReport(this.sourceFileName,
										columnNames, data,this.parameterMap);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
				
	}
		
	/**
	 * Java方式打印: XML文件
	 * @param xmlFileSource  xml文件 
	 * @param selectExpression 匹配Xpath表达式
	 * @param justprint true(后台打印) or false(预览)
	 * 
	 */
	public void reportByXmlDataSource(String xmlFileSource,  String selectExpression, boolean justprint){
		JRXmlDataSource xmlDataSource = null;
		try {
			// A null or blank XPath prints the message and stack trace, then returns before the
			// file is opened.
			if(selectExpression == null || "".equals(selectExpression.trim())){
				try {
					throw new JasperReportException("请传入Xpath表达式！");
				} catch (JasperReportException e) {
					e.printStackTrace();
					return ;
				}
			}
			// Each node matched by selectExpression becomes one record of the fill.
			xmlDataSource = new JRXmlDataSource(new File(xmlFileSource), selectExpression);
			print(xmlDataSource, justprint);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
	}
		
	/**
	 * Java方式打印: ResultSet
	 * @param rs  结果集
	 * @param justprint true(后台打印) or false(预览)
	 * 
	 */
	public void reportByResultSetDataSource(ResultSet rs, boolean justprint){
		try {
			JRResultSetDataSource jrDataSource = new JRResultSetDataSource(rs);
			print(jrDataSource, justprint);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
	}
	
	
	
	/**
	 * Java方式打印: CustomDataSource
	 * @param jrDataSource jrDataSource
	 * @param justprint true(后台打印) or false(预览)
	 * 
	 */
	public void reportByCustomDataSource(JRDataSource jrDataSource, boolean justprint){
		try {
			print(jrDataSource, justprint);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
	}
	
	/**
	 * 根据.jasper或.jrxml模板文件和数据源生成报表，并打印或预览
	 * @param jrDataSource
	 * @param justprint true(后台打印) or false(预览)
	 * 
	 * */
	@SuppressWarnings("deprecation")
	public void print(JRDataSource jrDataSource, boolean justprint) throws Exception{
		JasperPrint jasperPrint = null;
		String suffix = "";
		JasperReport report = null;
		// For example, "reports/a.jasper" passes, while a null, empty or dotless name is rejected
		// with a printed message and an early return.
		if(this.sourceFileName==null || "".equals(this.sourceFileName) || !this.sourceFileName.contains(".")|| 
				countStr(this.sourceFileName, ".") != 1){
			try {
				throw new JasperReportException("请传入的文件路径有误！");
			} catch (JasperReportException e) {
				e.printStackTrace();
				return ;
			}
		}
		// The dot is escaped because split takes a regex; "a.jrxml" splits into "a" and "jrxml",
		// and the last piece becomes the suffix.
		String[] fileNameParts = this.sourceFileName.split("\\.");
		if(fileNameParts.length>1){
			suffix = fileNameParts[fileNameParts.length-1];
		}
		
		// A .jasper file is read as an already compiled report, while a .jrxml file is compiled
		// again on every call.
		if("jasper".equals(suffix)){
			report = (JasperReport)JRLoader.loadObjectFromFile(this.sourceFileName);
		} else if("jrxml".equals(suffix)){
			report = JasperCompileManager.compileReport(this.sourceFileName);
		} else {
			// The exception is caught at once, so any other extension only prints its message and
			// stack trace before returning.
			try {
				throw new JasperReportException("您传入的模板文件格式不对，请传入以.jasper或者是.jrxml为后缀的文件!");
			} catch (JasperReportException e) {
				e.printStackTrace();
				return ;
			}
		}
		//生成jasperPrint
		jasperPrint = JasperFillManager.fillReport(report, this.parameterMap, jrDataSource);
		
		//后台打印
		if(justprint){
			 // Passing false prints without a dialog, and the viewer in the else branch closes
			 // without ending the JVM.
			 JasperPrintManager.printReport(jasperPrint, false);
		} else {
			//预览模式
			JasperViewer.viewReport(jasperPrint, false);
		}
		
	}
	/**
	 * 保存成为pdf或者是html格式的文件
	 * @param suffix
	 * @param jrDataSource
	 * 
	 * */
	public void saveAsOtherFile(String suffix, JRDataSource jrDataSource){
		// This variant fills from sourceFileName itself, and JasperRunManager derives the output
		// file name from that path.
		try{
			if(suffix==null || "".equals(suffix)){
				try {
					throw new JasperReportException("您传入的需要生成的文件类型不能为空!");
				} catch (JasperReportException e) {
					e.printStackTrace();
					return ;
				}
			}	
			if("pdf".equals(suffix)){
				//生成pdf格式文件
				JasperRunManager.runReportToPdfFile(this.sourceFileName, this.parameterMap, jrDataSource);
			} else if("html".equals(suffix)){
				//生成html格式文件
				JasperRunManager.runReportToHtmlFile(this.sourceFileName,this.parameterMap, jrDataSource);
			} else{
				try {
					throw new JasperReportException("您传入的需要生成的文件类型只能为pdf或者html!");
				} catch (JasperReportException e) {
					e.printStackTrace();
				}
				// The return sits outside the catch, so an unsupported suffix ends the method once
				// its message has been printed.
				return ;
			}
		
		} catch(Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存成为pdf或者是html格式的文件
	 * @param jasperPrint
	 * @param suffix pdf或者html
	 * @param destFileName pdf或者html的完整路径
	 * 
	 * */
	@SuppressWarnings("deprecation")
	public void saveAsOtherFile(JasperPrint jasperPrint, String suffix, String destFileName){
		// Unlike the other variant, this one takes an already filled JasperPrint, so the template
		// isn't loaded here.
		try{
			if(suffix==null || "".equals(suffix)){
				try {
					throw new JasperReportException("您传入的需要生成的文件类型不能为空!");
				} catch (JasperReportException e) {
					e.printStackTrace();
					return ;
				}
			}
			File file = new File(destFileName);
			// If the path doesn't exist, mkdirs creates it and any missing parents as directories;
			// the delete below removes that last directory, leaving the parents in place for the
			// export.
			if(!file.getAbsoluteFile().exists()){
				file.mkdirs();
			}
			//如果已经存在，则删除
			if(file.exists()){
				file.delete();
			}
			// Only the exact lowercase strings "pdf" and "html" are accepted; any other suffix
			// prints a message and writes nothing.
			if("pdf".equals(suffix)){
				//生成pdf格式,保存到destFileName
				JasperExportManager.exportReportToPdfFile(jasperPrint, destFileName);
			} else if("html".equals(suffix)){
				//生成html格式，保存到destFileName
				JasperExportManager.exportReportToHtmlFile(jasperPrint, destFileName);
			} else{
				try {
					throw new JasperReportException("您传入的需要生成的文件类型只能为pdf或者html!");
				} catch (JasperReportException e) {
					e.printStackTrace();
				}
				return ;
			}
		
		} catch(Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 判断一个字符串中是否出现某个字符：出现时返回1，否则返回0
	 * @param text 传入的字符串
	 * @param token 某个特定的字符，如'.'
	 * */
	public int countStr(String text, String token){
		// count is local to each call, so it reaches at most 1.
		int count=0;
		if(text.indexOf(token)==-1){
			return 0;
		}else{
			if(text.indexOf(token)!=-1) {
				count++;
			} else{
				return 0;
			}	
			// The recursive call's return value isn't used, so the result is 1 whenever the token
			// occurs at all; "a.b.c" with "." gives 1.
			countStr(text.substring(text.indexOf(token)+token.length()),token);
		}
		return count;
	}	
}
