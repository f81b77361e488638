package com.calnotor.open.api.sdk.service;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

/**
 * Scriptlet of the test template: records each filled row as "name city", in order.
 */
public class RowRecorder extends JRDefaultScriptlet {
	public static final List<String> ROWS = new ArrayList<String>();

	@Override
	public void afterDetailEval() throws JRScriptletException {
		ROWS.add(getFieldValue("name") + " " + getFieldValue("city"));
	}
}
