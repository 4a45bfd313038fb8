/*
 * Separator iterator driven by a regex matcher: findStart searches from the given index and
 * returns the match start, and findEnd returns the end of that same match.
 */
package unnamed;

final class MatcherSpan extends SeparatorIterator {
    final PatternMatcher matcherHolder;

    MatcherSpan(TextSplitter splitter, CharFilter trimmer, CharSequence charSequence, PatternMatcher matcherHolder) {
        super(trimmer, charSequence);
        this.matcherHolder = matcherHolder;
    }

    @Override
    public final int findEnd(int i) {
        // Ignores its argument and relies on the match left by the preceding successful findStart.
        return ((RegexMatcherHolder) this.matcherHolder).matcher.end();
    }

    @Override
    public final int findStart(int i) {
        if (((RegexMatcherHolder) this.matcherHolder).matcher.find(i)) {
            return ((RegexMatcherHolder) this.matcherHolder).matcher.start();
        }
        // -1 means no further separator from that index.
        return -1;
    }
}
