/*
 * Checks that MyselfDataSource yields list rows in order, restarts from the first row on clone and
 * on moveFirst, reports the list's size and contents, and treats a null list as having no rows.
 */
package com.calnotor.open.api.sdk.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.design.JRDesignField;

public class MyselfDataSourceTest {
	/**
	 * Drains the source with next(), collecting each row's "name", so the source is left past its
	 * last row.
	 */
	static List<Object> names(MyselfDataSource source) throws JRException {
		JRDesignField name = new JRDesignField();
		name.setName("name");
		List<Object> names = new ArrayList<Object>();
		while (source.next()) {
			names.add(source.getFieldValue(name));
		}
		return names;
	}

	@Test
	void rowsInOrderAndRewound() throws JRException {
		List<Map<String, Object>> rows = List.of(Map.of("name", "Alice"), Map.of("name", "Bob"));
		MyselfDataSource source = new MyselfDataSource(rows);
		assertNull(source.getFieldValue(new JRDesignField()));
		assertEquals(List.of("Alice", "Bob"), names(source));
		// The clone starts at the first row even though the source was just drained.
		assertEquals(List.of("Alice", "Bob"), names(source.cloneDataSource()));
		source.moveFirst();
		assertEquals(List.of("Alice", "Bob"), names(source));
		assertEquals(2, source.getRecordCount());
		assertEquals(rows, source.getData());
	}

	@Test
	void nullListGivesNoRows() throws JRException {
		// A null list acts as empty: moveFirst and cloning succeed and yield nothing.
		MyselfDataSource source = new MyselfDataSource(null);
		assertFalse(source.next());
		source.moveFirst();
		assertEquals(0, source.getRecordCount());
		assertEquals(List.of(), names(source.cloneDataSource()));
	}
}
