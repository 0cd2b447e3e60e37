/**
 * Four reward kinds. copyValues hands out a cloned array indexed by ordinal.
 */
enum RewardType {
    MONEY,
    TOKEN,
    ITEM,
    TRIGRAM;

    public static RewardType fromName(String name) {
        return Enum.valueOf(RewardType.class, name);
    }

    public static RewardType[] copyValues() {
        return values().clone();
    }
}
