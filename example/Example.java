import java.util.HashMap;
import java.util.Map;

import com.calnotor.open.api.sdk.service.PrintService;

/**
 * 示例: fills example/list.jrxml with a few rows through PrintService and previews it, or, run with
 * the argument "print", sends it straight to the default printer.
 */
public class Example {
	public static void main(String[] args) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("title", "Example report");
		Map[] rows = { row("Alice", "Berlin"), row("Bob", "Paris"), row("Chen", "Shanghai") };
		boolean justprint = args.length > 0 && "print".equals(args[0]);
		new PrintService("example/list.jrxml", parameterMap).reportByMapArrayDataSource(rows, justprint);
	}

	private static Map<String, Object> row(String name, String city) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("name", name);
		row.put("city", city);
		return row;
	}
}
