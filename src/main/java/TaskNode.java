/**
 * Pooled task nodes that form trees and advance one step per update() call. initPool() fills a
 * fixed pool of 128 nodes, obtain() pops the top node, and recycle() pushes a node and its whole
 * subtree back. Each node is a state machine: state 0 waits unless subtype is 0, and state 1
 * switches to 2 and calls the GameConfig.handleTaskN action for its type. State 2 steps through
 * GameConfig.stepTaskN or built-in logic until state 3 is set. update() reports done once the node
 * and all its children are in state 3.
 */
public class TaskNode implements ConstantsTable {
    /**
     * At most this many nodes can be out of the pool at once; one more obtain() reads pool[-1] and
     * throws ArrayIndexOutOfBoundsException.
     */
    static final int POOL_SIZE = 128;
    static boolean poolDirty = false;
    static int poolFlag = 0;
    private static TaskNode[] pool = null;
    static int poolTop = 0;
    int priority;
    int type;
    int subtype;
    int x;
    int unusedC;
    int y;
    int unusedA;
    int stage;
    int tick;
    // 0 = idle, 1 = run action, 2 = stepping, 3 = done
    int state;
    int paramCount;
    int unusedB;
    int elapsed;
    int flags;
    TaskNode parent;
    int[] buffer;
    /**
     * Capacity is fixed at 16 children and 10 params; adding beyond either throws
     * ArrayIndexOutOfBoundsException.
     */
    TaskNode[] children = new TaskNode[16];
    int[] params = new int[10];
    int childCount = 0;

    private TaskNode() {
    }

    /**
     * initPool() must have run first. The node keeps the type, position and state of its last use,
     * because reset() clears only counts, parent and buffer; init() sets type, subtype and the
     * counters.
     */
    static TaskNode obtain() {
        TaskNode node = pool[poolTop];
        poolTop--;
        poolDirty = false;
        return node;
    }

    /**
     * Only subtype 0 starts by itself on the next update(). Other subtypes stay idle until start()
     * is called, as a type-1 parent does for its second child.
     */
    private void stepIdle() {
        switch (subtype) {
            case 0:
                state = 1;
            default:
                return;
        }
    }

    /**
     * state is set to 2 before the handler runs, so a handler can overwrite it. An unlisted type
     * simply moves on to stepping.
     */
    private void runAction() {
        state = 2;
        switch (type) {
            case 0:
                GameConfig.handleTask0(this);
                return;
            case 1:
                GameConfig.handleTask1(this);
                return;
            case 2:
                GameConfig.handleTask2(this);
                return;
            case 3:
                GameConfig.handleTask3(this);
                return;
            case 4:
                GameConfig.handleTask4(this);
                return;
            case 5:
                GameConfig.handleTask5(this);
                return;
            case 6:
                GameConfig.handleTask6(this);
                return;
            case 7:
                GameConfig.handleTask7(this);
                return;
            case 8:
                GameConfig.handleTask8(this);
                return;
            case 9:
                GameConfig.handleTask9(this);
                return;
            case 10:
                GameConfig.handleTask10(this);
                return;
            case 11:
                GameConfig.handleTask11(this);
                return;
            case 12:
                GameConfig.handleTask12(this);
                return;
            case 13:
                GameConfig.handleTask13(this);
                return;
            case 14:
                GameConfig.handleTask14(this);
                return;
            case 15:
                GameConfig.handleTask15(this);
                return;
            case 16:
                GameConfig.handleTask16(this);
                return;
            default:
                return;
        }
    }

    /**
     * Types 0 and 8 finish in one step, and types 4 and 10 share stepTask4. The other listed types
     * pass each step to GameConfig, which must set state 3 for the node to finish. Every path adds
     * one to tick per call.
     */
    private void stepAction() {
        switch (type) {
            case 0:
                state = 3;
                break;
            case 1:
                // Type 1 needs at least two children. It waits for every child to reach state 3,
                // restarts children[1], then waits again before finishing. Its returns skip the
                // shared increment below, so each branch counts tick itself.
                switch (stage) {
                    case 0:
                        if (allChildrenDone()) {
                            children[1].start();
                            stage = 1;
                        }
                        tick++;
                        return;
                    case 1:
                        if (allChildrenDone()) {
                            state = 3;
                        }
                        tick++;
                        return;
                    default:
                        tick++;
                        return;
                }

            case 2:
                GameConfig.stepTask2(this);
                break;

            case 3:
                GameConfig.stepTask3(this);
                break;

            case 4:
                GameConfig.stepTask4(this);
                break;

            case 5:
                GameConfig.stepTask5(this);
                break;

            case 6:
                GameConfig.stepTask6(this);
                break;

            case 7:
                GameConfig.stepTask7(this);
                break;

            case 8:
                state = 3;
                break;

            case 9:
                GameConfig.stepTask9(this);
                break;

            case 10:
                GameConfig.stepTask4(this);
                break;

            case 11:
                GameConfig.stepTask11(this);
                break;

            case 12:
                GameConfig.stepTask12(this);
                break;

            case 13:
                GameConfig.stepTask13(this);
                break;

            case 14:
                GameConfig.stepTask14(this);
                break;

            case 15:
                GameConfig.stepTask15(this);
                break;

            case 16:
                GameConfig.stepTask16(this);
                break;
        }
        tick++;
    }

    void addChild(TaskNode node) {
        node.parent = this;
        children[childCount] = node;
        childCount++;
    }

    void init(int type, int subtype) {
        this.type = type;
        this.subtype = subtype;
        state = 0;
        elapsed = 0;
        tick = 0;
        stage = 0;
        flags = 0;
    }

    /**
     * Children go back first, so this node ends on top of the pool and is the next node obtain()
     * returns. Each node must be recycled once per obtain(), or it would sit in the pool twice.
     */
    void recycle() {
        for (int i = 0; i < childCount; i++) {
            children[i].recycle();
            children[i] = null;
        }
        reset();
        poolTop++;
        pool[poolTop] = this;
    }

    void addParam(int value) {
        params[paramCount] = value;
        paramCount++;
    }

    protected void release() {
        recycle();
    }

    static void initPool() {
        if (pool == null) {
            pool = new TaskNode[POOL_SIZE];
            poolTop = POOL_SIZE - 1;
            for (int i = 0; i < POOL_SIZE; i++) {
                pool[i] = new TaskNode();
            }
        }
    }

    void reset() {
        childCount = 0;
        paramCount = 0;
        parent = null;
        buffer = null;
    }

    /**
     * Stores firstParam in params[0] but sets paramCount directly, so addParam() continues after
     * that many slots.
     */
    void setPosition(int x, int y, int priority, int firstParam, int paramCount) {
        this.x = x;
        this.y = y;
        this.priority = priority;
        params[0] = firstParam;
        this.paramCount = paramCount;
    }

    TaskNode getFirstLeaf() {
        TaskNode node = this;
        if (childCount > 0) {
            node = children[0];
            while (node.childCount > 0) {
                node = node.children[0];
            }
        }
        return node;
    }

    void start() {
        state = 1;
        tick = 0;
    }

    /**
     * Returns true for a node with no children; otherwise it returns false at the first child not
     * in state 3.
     */
    boolean allChildrenDone() {
        boolean allDone = false;
        for (int i = 0; i < childCount; i++) {
            if (children[i].state != 3) {
                return allDone;
            }
        }
        allDone = true;
        return allDone;
    }

    /**
     * Every child is updated even when done is already false, because &= does not short-circuit. A
     * node that reaches state 3 during this call still returns false until the next call.
     */
    boolean update() {
        boolean done = false;
        switch (state) {
            case 0:
                stepIdle();
                break;
            case 1:
                runAction();
            default:
                break;
            case 2:
                stepAction();
                break;
            case 3:
                done = true;
                break;

        }
        for (int i = 0; i < childCount; i++) {
            done &= children[i].update();
        }
        if (!done) {
            poolDirty = false;
        }
        return done;
    }

    void allocBuffer() {
        // Allocates a fresh, zeroed 199-int array on each call; reset() drops it when the node is
        // recycled.
        buffer = new int[199];
    }
}
