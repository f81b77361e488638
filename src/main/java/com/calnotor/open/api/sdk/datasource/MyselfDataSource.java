/*
 * Feeds a JasperReports fill from a list of maps, each map being one row keyed by field name. next
 * advances an iterator over the list and remembers the row it returned, and getFieldValue reads
 * from that remembered row. moveFirst builds a fresh iterator over the same list so the rows can
 * be read again.
 */
package com.calnotor.open.api.sdk.datasource;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * @ClassName:	  MyselfDataSource    
 *
 */
public class MyselfDataSource  implements JRRewindableDataSource  {

	private int index;
	private Iterator iterator;
	@SuppressWarnings("unused")
	private String[] fieldNames;
	private List<Map<String, Object>> records;
	
	private Map<String, Object> currentRecord;
	
	/**
	 * A null list leaves the iterator null, so next reports no rows and getFieldValue returns
	 * null.
	 */
	public MyselfDataSource(List<Map<String, Object>> records) {
		this.records = records;
		if(records != null){
			this.iterator = records.iterator();
		}
	}
	
	@Override
	public Object getFieldValue(JRField field) throws JRException {
		Object value = null;
		if (this.currentRecord != null)
		{
			value = this.currentRecord.get(field.getName());
		}
		return value;
	}

	@Override
	public boolean next() throws JRException {
		boolean hasNext = false;
		if(iterator != null){
			hasNext = this.iterator.hasNext();
			if (hasNext){
				// When the list is exhausted the last row stays in currentRecord, because only a
				// successful step replaces it.
				this.currentRecord = (Map<String, Object>)this.iterator.next();
			}
		}
		return hasNext;
	}

	@Override
	public void moveFirst() throws JRException {
		// Only the iterator is rebuilt, so the first next after a rewind returns the list's first
		// map again.
		this.index = -1;
		if(records != null){
			this.iterator = records.iterator();
		}
	}
	
	public List<Map<String, Object>> getData(){
		return this.records;
	}
	
	public int getRecordCount(){
		return (records != null) ? records.size(): 0;
	}
	
	/**
	 * The copy shares the same list but starts with its own iterator at the first row.
	 */
	public MyselfDataSource cloneDataSource() {
        return new MyselfDataSource(records);
    }
	
	public void setFieldNames(String[] fieldNames){
		this.fieldNames = fieldNames;
	}
}
