/*
 * Marks the words a news widget filters on in a headline: every whole-word occurrence of a coin
 * name or of a symbol or search text is set in bold, ignoring case. The result keeps the title's
 * text, so it can go straight into a RemoteViews text.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TitleHighlighter {

    private TitleHighlighter() {
    }

    public static CharSequence highlight(String title, Set<String> names, Set<String> queries) {
        if (title == null) {
            return "";
        }
        SpannableString text = new SpannableString(title);
        mark(text, names);
        mark(text, queries);
        return text;
    }

    private static void mark(SpannableString text, Set<String> terms) {
        for (String term : terms) {
            if (term == null || term.trim().isEmpty()) {
                continue;
            }
            Matcher matcher = Pattern.compile("(?<!\\w)" + Pattern.quote(term.trim()) + "(?!\\w)", Pattern.CASE_INSENSITIVE).matcher(text);
            while (matcher.find()) {
                text.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
