/**
 * JUnit category of the tests that run under Robolectric: surefire's android-test execution runs
 * only these, the default execution none of them, also when -Dtest names a test.
 */
public interface AndroidTests {
}
