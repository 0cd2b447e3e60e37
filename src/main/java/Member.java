import java.util.Vector;

/**
 * A party member as the game server knows it. list holds the members known before login.
 */
class Member {
    static Vector list = new Vector();
    String id;
    boolean selected;

    Member(String id) {
        this.id = id;
    }
}
