import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the brace text that the game server replies with and that SaveRecord writes: records in
 * braces with unquoted keys, strings in single quotes, numbers, and lists in brackets, for example
 * {c:[{md:1,te:'A',gp:20,im:[[1203,5]]}]}. A record becomes a Hashtable, a list a Vector, a number
 * an Integer and a string a String.
 */
class ReplyParser {
    private final String text;
    private int pos;

    private ReplyParser(String text) {
        this.text = text;
    }

    /**
     * Parses the reply and stores each key's value where the game keeps it. Returns the record,
     * or null when the text is not one.
     */
    static Hashtable parseResponse(String text, int start) {
        ReplyParser parser = new ReplyParser(text);
        parser.pos = start;
        Object value = parser.value();
        if (!(value instanceof Hashtable)) {
            return null;
        }
        Hashtable reply = (Hashtable) value;
        for (Enumeration keys = reply.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            GameConfig.applyReply(key, reply.get(key));
        }
        return reply;
    }

    /**
     * Writes an int array as a named list in the same format, for example {ob:[1,2]}.
     */
    static String formatNamedIntArray(int[] values) {
        StringBuffer sb = new StringBuffer("{ob:[");
        for (int i = 0; values != null && i < values.length; i++) {
            sb.append(i > 0 ? "," : "").append(values[i]);
        }
        return sb.append("]}").toString();
    }

    private void skipSpace() {
        while (pos < text.length() && (text.charAt(pos) <= ' ' || text.charAt(pos) == ',')) {
            ++pos;
        }
    }

    private Object value() {
        skipSpace();
        if (pos >= text.length()) {
            return null;
        }
        char c = text.charAt(pos);
        if (c == '{') {
            ++pos;
            Hashtable record = new Hashtable();
            for (skipSpace(); pos < text.length() && text.charAt(pos) != '}'; skipSpace()) {
                int colon = text.indexOf(':', pos);
                String key = text.substring(pos, colon).trim();
                pos = colon + 1;
                Object fieldValue = value();
                if (fieldValue != null) {
                    record.put(key, fieldValue);
                }
            }
            ++pos;
            return record;
        }
        if (c == '[') {
            ++pos;
            Vector list = new Vector();
            for (skipSpace(); pos < text.length() && text.charAt(pos) != ']'; skipSpace()) {
                list.addElement(value());
            }
            ++pos;
            return list;
        }
        if (c == '\'') {
            int end = text.indexOf('\'', pos + 1);
            String s = text.substring(pos + 1, end);
            pos = end + 1;
            return s;
        }
        int begin = pos;
        while (pos < text.length() && ",}]".indexOf(text.charAt(pos)) < 0) {
            ++pos;
        }
        String word = text.substring(begin, pos).trim();
        try {
            return Integer.valueOf(word);
        } catch (NumberFormatException e) {
            return word.equals("null") ? null : word;
        }
    }
}
