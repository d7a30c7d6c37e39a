/**
 * Counts nesting depth in one shared static counter, which enter raises and leave lowers.
 */
public final class Trace {
    private static int nesting = 0;

    public static void enter(String tag) {
        nesting += 1;
    }

    public static void leave(String tag) {
        nesting -= 1;
    }
}
