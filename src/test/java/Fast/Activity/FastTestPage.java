package Fast.Activity;

/**
 * Test application for the framework tests: a BasePage configured the way the app configures it
 * (database in the system directory).
 */
public class FastTestPage extends BasePage {
	@Override
	protected void _OnInit() {
		setConfigAppName("fasttest");
		setSqliteDbFrom(0);
	}
}
