/*
 * Applies one or more span objects to a wrapped Spannable: over a given range, over the whole
 * text, or over each literal or regex match. The shorter overloads pass on to the fuller ones,
 * with the whole text and SPAN_EXCLUSIVE_EXCLUSIVE as defaults. The match-based methods ask every
 * supplier for a new span at each match.
 */
package com.dravilor.spannabletext;

import android.support.annotation.NonNull;
import android.text.Spannable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MultiSpannableImpl implements MultiSpannable {

    /**
     * Every call reads and writes this object itself, so span changes show up in the caller's
     * Spannable.
     */
    @NonNull private final Spannable spannable;

    public MultiSpannableImpl(@NonNull Spannable spannable) {
        this.spannable = spannable;
    }

    @Override
    public void setSpans(int start, int end, int flags, @NonNull Object... spans) {
        // Every object gets the same range and flags, in the order given.
        for (Object o : spans) spannable.setSpan(o, start, end, flags);
    }

    @Override
    public void setSpans(int start, int end, @NonNull Object... spans) {
        setSpans(start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, spans);
    }

    @Override
    public void setSpans(int flags, @NonNull Object... spans) {
        setSpans(0, spannable.length(), flags, spans);
    }

    @Override
    public void setSpans(@NonNull Object... spans) {
        setSpans(0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, spans);
    }

    @Override
    public void removeSpans(@NonNull Object... spans) {
        for (Object o : spans) spannable.removeSpan(o);
    }

    @Override
    public void putSpans(@NonNull CharSequence s, int flags, @NonNull SpanSupplier... suppliers) {
        String sStr = s.toString();
        // Indexes come from a String snapshot. Setting spans leaves the text unchanged, so they
        // stay valid. For "abab" and "ab" the starts are 0 and 2.
        for (int start : listOccurrences(spannable.toString(), sStr)) {
            int end = start + sStr.length();
            for (SpanSupplier supplier : suppliers) {
                // A new span is fetched for each match because one span object holds only one
                // range. Reusing it would leave it on a single match.
                spannable.setSpan(supplier.getSpan(), start, end, flags);
            }
        }
    }

    @Override
    public void putSpans(@NonNull CharSequence s, @NonNull SpanSupplier... suppliers) {
        putSpans(s, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, suppliers);
    }

    @Override
    public void putSpansAll(@NonNull Pattern pattern, int flags, @NonNull SpanSupplier... spans) {
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            for (SpanSupplier supplier : spans) {
                spannable.setSpan(supplier.getSpan(), start, end, flags);
            }
        }
    }

    @Override
    public void putSpansAll(@NonNull String regex, int flags, @NonNull SpanSupplier... spans) {
        // The regex is compiled on every call. Invalid syntax throws PatternSyntaxException.
        putSpansAll(Pattern.compile(regex), flags, spans);
    }

    @Override
    public void putSpansAll(@NonNull Pattern pattern, @NonNull SpanSupplier... spans) {
        putSpansAll(pattern, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, spans);
    }

    @Override
    public void putSpansAll(@NonNull String regex, @NonNull SpanSupplier... spans) {
        putSpansAll(regex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, spans);
    }

    /**
     * Lists start indexes of every non-overlapping occurrence of {@code string} within {@code source}.
     */
    @NonNull
    static List<Integer> listOccurrences(@NonNull String source, @NonNull String string) {
        List<Integer> indexes = new ArrayList<>();
        // an empty string would never advance the search index
        if (string.isEmpty()) {
            return indexes;
        }
        int index = 0;
        while (index != -1) {
            index = source.indexOf(string, index);
            if (index != -1) {
                indexes.add(index);
                // Skipping past the whole match keeps results non-overlapping: in "aaaa",
                // searching for "aa" gives 0 and 2, not 0, 1 and 2.
                index += string.length();
            }
        }
        return indexes;
    }
}
