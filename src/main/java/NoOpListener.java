/**
 * Declares no members of its own and only implements ConstantsTable.
 */
public class NoOpListener implements ConstantsTable {
}
