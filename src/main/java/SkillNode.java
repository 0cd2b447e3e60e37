/**
 * Node of a doubly linked list of entries (skills, quests, items); index is the entry it stands for.
 */
class SkillNode {
    int index;
    SkillNode next;
    SkillNode prev;

    SkillNode(int index) {
        this.index = index;
    }

    /**
     * Appends a node after this one and returns it.
     */
    SkillNode link(int index) {
        next = new SkillNode(index);
        next.prev = this;
        return next;
    }

    /**
     * The number of nodes from this one to the end of the list.
     */
    int count() {
        int count = 0;
        for (SkillNode node = this; node != null; node = node.next) {
            ++count;
        }
        return count;
    }
}
