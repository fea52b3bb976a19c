/*
 * Joins text pieces. appendAndBuild also leaves the int and the tail appended in the caller's
 * builder, which it does not reset.
 */
package unnamed;

public final class StringConcat {
    private StringConcat() {
    }

    public static String appendAndBuild(StringBuilder builder, int value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String concat(String head, String tail) {
        return head + tail;
    }
}
