/*
 * Drives PrintService end to end against a test template whose RowRecorder scriptlet logs each
 * filled row as "name city". Each data-source style is fed the same two rows, and each must log
 * them in order and leave a preview window open. Other tests cover export to PDF and HTML files,
 * printing to the default printer, and input checks that only print a message. RowRecorder.ROWS
 * and open windows are shared across tests, so they are reset before and after each one.
 */
package com.calnotor.open.api.sdk.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnotor.open.api.sdk.datasource.MyselfDataSource;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

public class PrintServiceTest {
	static final String JRXML = "src/test/resources/rows.jrxml";
	static final List<String> ROWS = List.of("Alice Berlin", "Bob Paris");

	@TempDir
	Path dir;

	/**
	 * The class and its getters are public because the JavaBean data sources read the name and
	 * city fields through those getters.
	 */
	public static class Person {
		private final String name, city;
		Person(String name, String city) { this.name = name; this.city = city; }
		public String getName() { return name; }
		public String getCity() { return city; }
	}

	/**
	 * Copies into a HashMap so each call gets its own mutable map instead of the immutable Map.of
	 * result.
	 */
	static Map<String, Object> params() {
		return new HashMap<String, Object>(Map.of("title", "Rows report"));
	}

	static List<Map<String, Object>> maps() {
		return List.of(Map.of("name", "Alice", "city", "Berlin"), Map.of("name", "Bob", "city", "Paris"));
	}

	static Person[] people() {
		return new Person[] { new Person("Alice", "Berlin"), new Person("Bob", "Paris") };
	}

	static PrintService service() {
		return new PrintService(JRXML, params());
	}

	static boolean previewShown() {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JasperViewer && w.isShowing());
	}

	/**
	 * The rows must match RowRecorder's log exactly, in fill order, and a viewer window must be
	 * showing.
	 */
	static void assertPreviewed(List<String> rows) {
		assertEquals(rows, RowRecorder.ROWS);
		assertTrue(previewShown());
	}

	static String pdfText(File pdf) throws Exception {
		return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
	}

	/**
	 * ROWS is static, so without clearing it would carry rows from earlier tests.
	 */
	@BeforeEach
	void clear() {
		RowRecorder.ROWS.clear();
	}

	/**
	 * Disposing every window keeps a preview from one test from satisfying previewShown in the
	 * next.
	 */
	@AfterEach
	void closeWindows() {
		Arrays.stream(Window.getWindows()).forEach(Window::dispose);
	}

	@Test
	void previewOpensViewerWindow() throws Exception {
		service().print(new MyselfDataSource(maps()), false);
		assertPreviewed(ROWS);
	}

	@Test
	void printSendsReportToDefaultPrinter() throws Exception {
		// Backdated one second so a PDF whose modification time is up to a second earlier still
		// counts.
		long start = System.currentTimeMillis() - 1000;
		service().print(new MyselfDataSource(maps()), true);
		assertFalse(previewShown());
		File[] pdfs = {};
		// Polls the PDF folder under the user's home up to 60 times at 500 ms, about 30 seconds in
		// all. If nothing appears, pdfs[0] below fails with an index error.
		for (int i = 0; i < 60 && pdfs.length == 0; i++) {
			Thread.sleep(500);
			pdfs = new File(System.getProperty("user.home"), "PDF").listFiles(f -> f.lastModified() > start);
		}
		// Waits a further second so the new PDF is fully written before its text is read.
		Thread.sleep(1000);
		assertTrue(pdfText(pdfs[0]).contains("Bob Paris"));
	}

	@Test
	void emptyDataSource() {
		service().reportByEmptyDataSource(false);
		// The empty data source yields one row in which both fields are null.
		assertPreviewed(List.of("null null"));
	}

	@Test
	void mapArrayDataSource() {
		service().reportByMapArrayDataSource(maps().toArray(new Map[0]), false);
		assertPreviewed(ROWS);
	}

	@Test
	void mapCollectionDataSourceReturnsEmptyOnSuccess() {
		// An empty string is the success result; a failure returns a message instead, as the
		// missing-template check shows.
		assertEquals("", service().reportByMapCollectionDataSource(maps(), false));
		assertPreviewed(ROWS);
	}

	@Test
	void javaBeanArrayDataSource() {
		service().reportByJavaBeanArrayDataSource(people(), false);
		assertPreviewed(ROWS);
	}

	@Test
	void javaBeanCollectionDataSource() {
		service().reportByJavaBeanCollectionDataSource(Arrays.asList(people()), false);
		assertPreviewed(ROWS);
	}

	@Test
	void tableModel() {
		service().reportByTableModel(new String[] { "name", "city" },
				new Object[][] { { "Alice", "Berlin" }, { "Bob", "Paris" } });
		assertPreviewed(ROWS);
	}

	@Test
	void xmlDataSourceSelectsRowsByXpath() throws Exception {
		// The skip element sits between the rows, and /rows/row must select only the two row
		// elements, so "No" never reaches the report.
		Path xml = Files.writeString(dir.resolve("rows.xml"), "<rows><row><name>Alice</name><city>Berlin</city></row>"
				+ "<skip><name>No</name></skip><row><name>Bob</name><city>Paris</city></row></rows>");
		service().reportByXmlDataSource(xml.toString(), "/rows/row", false);
		assertPreviewed(ROWS);
	}

	@Test
	void resultSetDataSource() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:rows")) {
			// Rows are inserted out of id order, so it is ORDER BY id that puts Alice first.
			connection.createStatement().execute("CREATE TABLE person(id INT, name VARCHAR, city VARCHAR);"
					+ "INSERT INTO person VALUES (2, 'Bob', 'Paris'), (1, 'Alice', 'Berlin')");
			// The report is filled inside the try because closing the connection would also close
			// the result set.
			service().reportByResultSetDataSource(
					connection.createStatement().executeQuery("SELECT name, city FROM person ORDER BY id"), false);
		}
		assertPreviewed(ROWS);
	}

	@Test
	void customDataSource() {
		service().reportByCustomDataSource(new MyselfDataSource(maps()), false);
		assertPreviewed(ROWS);
	}

	@Test
	void saveCompiledReportAsPdfAndHtmlBesideIt() throws Exception {
		// The template is compiled into the temp folder so that saveAsOtherFile writes rows.pdf
		// and rows.html next to it, where the asserts look.
		String jasper = dir.resolve("rows.jasper").toString();
		JasperCompileManager.compileReportToFile(JRXML, jasper);
		new PrintService(jasper, params()).saveAsOtherFile("pdf", new MyselfDataSource(maps()));
		new PrintService(jasper, params()).saveAsOtherFile("html", new MyselfDataSource(maps()));
		assertTrue(pdfText(dir.resolve("rows.pdf").toFile()).contains("Rows report"));
		assertTrue(Files.readString(dir.resolve("rows.html")).contains("Bob Paris"));
	}

	@Test
	void exportFilledReportMakingMissingFolders() throws Exception {
		JasperPrint jasperPrint = JasperFillManager.fillReport(JasperCompileManager.compileReport(JRXML), params(),
				new MyselfDataSource(maps()));
		// Folders a/b and c do not exist yet, and the export must create them.
		File pdf = dir.resolve("a/b/out.pdf").toFile(), html = dir.resolve("c/out.html").toFile();
		new PrintService().saveAsOtherFile(jasperPrint, "pdf", pdf.getPath());
		new PrintService().saveAsOtherFile(jasperPrint, "html", html.getPath());
		assertTrue(pdfText(pdf).contains("Alice Berlin"));
		assertTrue(Files.readString(html.toPath()).contains("Bob Paris"));
	}

	@Test
	void inputChecksPrintTheirMessageAndProduceNothing() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
		String jasper = dir.resolve("missing.jasper").toString();
		String dest = dir.resolve("d/out.pdf").toString();
		String missing;
		try {
			// An empty path and a path without an extension both give the path message; a .txt
			// path gives the format message.
			new PrintService("", params()).reportByEmptyDataSource(false);
			new PrintService("src/test/resources/rows", params()).reportByEmptyDataSource(false);
			new PrintService("rows.txt", params()).reportByEmptyDataSource(false);
			service().reportByXmlDataSource("rows.xml", " ", false);
			new PrintService(jasper, params()).saveAsOtherFile("", new MyselfDataSource(maps()));
			new PrintService(jasper, params()).saveAsOtherFile("doc", new MyselfDataSource(maps()));
			new PrintService().saveAsOtherFile(new JasperPrint(), "", dest);
			new PrintService().saveAsOtherFile(new JasperPrint(), "doc", dest);
			// The missing .jasper template is reported both as the return value and on standard
			// output.
			missing = new PrintService(jasper, params()).reportByMapCollectionDataSource(maps(), false);
		} finally {
			System.setOut(stdout);
		}
		// Joining with a trailing empty string expects a newline after every message, and one
		// message per call in call order.
		assertEquals(String.join("\n", "请传入的文件路径有误！", "请传入的文件路径有误！",
				"您传入的模板文件格式不对，请传入以.jasper或者是.jrxml为后缀的文件!", "请传入Xpath表达式！",
				"您传入的需要生成的文件类型不能为空!", "您传入的需要生成的文件类型只能为pdf或者html!",
				"您传入的需要生成的文件类型不能为空!", "您传入的需要生成的文件类型只能为pdf或者html!", missing, ""),
				captured.toString(StandardCharsets.UTF_8));
		assertTrue(missing.contains("missing.jasper"));
		assertFalse(previewShown());
		assertTrue(RowRecorder.ROWS.isEmpty());
		// Only regular files count, so this shows that no export wrote output; a created folder
		// would not fail the check.
		assertEquals(0, Files.walk(dir).filter(Files::isRegularFile).count());
		// countStr only tells whether the token occurs, so a path with several dots is not rejected.
		assertEquals(1, service().countStr("a.b.jasper", "."));
	}
}
