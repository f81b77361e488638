package com.calnotor.open.api.sdk.tablemodel;

import java.util.Map;

import javax.swing.table.DefaultTableModel;

import com.calnotor.open.api.sdk.service.PrintService;

import net.sf.jasperreports.engine.data.JRTableModelDataSource;

/**
 * @ClassName:	  TableModelReport    
 *
 */
public class TableModelReport {
	/**
	 * 将data按columnNames放入TableModel，填充模板并预览
	 * @param sourceFileName	.jasper或.jrxml模板文件
	 * @param columnNames		列名称，即模板中的字段名
	 * @param data				要输出的data
	 * @param parameterMap		模板参数
	 */
	public TableModelReport(String sourceFileName, String[] columnNames, Object[][] data,
			Map<String, Object> parameterMap) throws Exception {
		// Each template field reads the column of the same name.
		DefaultTableModel tableModel = new DefaultTableModel(data, columnNames);
		new PrintService(sourceFileName, parameterMap).print(new JRTableModelDataSource(tableModel), false);
	}
}
