/*
 * Puts a prefix before an int's decimal text: "#" and 5 give "#5".
 */
package unnamed;

public final class NumberText {
    private NumberText() {
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }
}
