import java.util.Vector;

/**
 * An entry of the friend list; marked is set while the player has it picked.
 */
class ListEntry {
    static Vector all = new Vector();
    String name;
    boolean marked;

    ListEntry(String name) {
        this.name = name;
    }
}
