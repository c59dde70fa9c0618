import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The MIDlet starts once for the whole run: the jobs from its splash on, the rules, then Exit. */
@RunWith(Suite.class)
@Suite.SuiteClasses({JobsTest.class, RulesTest.class, ExitTest.class})
public class AllTests {
}
