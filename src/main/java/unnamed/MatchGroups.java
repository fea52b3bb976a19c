/*
 * Reads capture groups by index from a RegexMatch's Matcher, as of that matcher's latest match.
 */
package unnamed;

public final class MatchGroups {
    private final RegexMatch match;

    public MatchGroups(RegexMatch match) {
        this.match = match;
    }

    public String get(int index) {
        return this.match.matcher.group(index);
    }
}
