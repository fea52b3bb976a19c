/*
 * Keeps a Matcher with the text it ran on. MatchGroups reads groups through the matcher field, and
 * groups starts null.
 */
package unnamed;

import java.util.regex.Matcher;

public final class RegexMatch {
    public final Matcher matcher;
    public final String input;
    // Created by the caller on first use.
    public MatchGroups groups;

    public RegexMatch(Matcher matcher, String input) {
        this.matcher = matcher;
        this.input = input;
    }
}
