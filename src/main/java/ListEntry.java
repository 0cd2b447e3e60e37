import java.util.Vector;

/**
 * An entry of the friend list; marked is set while the player has it picked. The ranking, the
 * history and the reply lists hold entries too (score is 0 where a list has none).
 */
class ListEntry {
    static Vector all = new Vector();
    String name;
    int score;
    boolean marked;

    ListEntry(String name) {
        this.name = name;
    }
}
