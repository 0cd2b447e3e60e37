/*
 * Reads one reward from a JSON object: t is the kind's ordinal, n is the amount, and i is the item
 * id, which money and tokens do not read. parse then calls init. For items and trigrams, init
 * finds the id's row index in the matching table and takes the icon size from it; money and tokens
 * get index -1 and fixed sizes. grant passes the amount, or the row index, to the GameConfig grant
 * call for that kind, so init must have run before it. A JSONException is printed and leaves
 * whichever fields were already set.
 */
import org.json.JSONException;
import org.json.JSONObject;

public class Reward
        implements ConstantsTable {
    RewardType type;
    Integer itemId;
    Integer amount;
    Integer index;
    int iconWidth;
    int iconHeight;
    int extra;

    void parse(JSONObject jsonData) {
        try {
            // An ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException, which this catch
            // does not handle.
            this.type = RewardType.copyValues()[jsonData.getInt("t")];
            this.amount = Integer.valueOf(jsonData.getInt("n"));
            if (this.type != RewardType.MONEY && this.type != RewardType.TOKEN) {
                this.itemId = Integer.valueOf(jsonData.getInt("i"));
            }
            init();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    void grant() {
        switch (this.type) {
        case MONEY:
            GameConfig.grantResource(0, 0, this.amount.intValue(), null);
            break;
        case TOKEN:
            GameConfig.grantResource(0, 1, this.amount.intValue(), null);
            break;
        case ITEM:
            GameConfig.grantItem(this.index.intValue(), this.amount.intValue());
            break;
        case TRIGRAM:
            GameConfig.grantTrigram(this.index);
            break;
        }
    }

    void init() {
        switch (this.type) {
        case MONEY:
            this.index = Integer.valueOf(-1);
            this.iconWidth = 0;
            this.iconHeight = 23;
            break;
        case TOKEN:
            this.index = Integer.valueOf(-1);
            this.iconWidth = 0;
            this.iconHeight = 24;
            break;
        case ITEM:
            this.index = Integer.valueOf(GameConfig.findRow(
                    this.itemId.intValue(), GameConfig.itemTable, 33));
            this.iconWidth = GameConfig.itemTable[this.index.intValue()][9];
            this.iconHeight = GameConfig.itemTable[this.index.intValue()][10];

            break;
        case TRIGRAM:
            this.index = Integer.valueOf(GameConfig.findRow(
                    this.itemId.intValue(), GameConfig.trigramTable, 11));
            this.iconWidth = 14;
            this.iconHeight = GameConfig.trigramTable[this.index.intValue()][
                    10];
        }
    }
}
