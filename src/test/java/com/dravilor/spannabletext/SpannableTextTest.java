/*
 * Uses Robolectric to check that SpannableText and its Builder place, move, copy and remove spans
 * as expected. Each check reads back a span's start, end and flags. The helpers range and ranges
 * turn spans into "start-end/flags" strings, sorted by start, so each assertion compares plain
 * text. Android flag constants appear in those strings as numbers: 33 for SPAN_EXCLUSIVE_EXCLUSIVE
 * (what the library uses when no flags are given), 17 for inclusive-exclusive, 34 for
 * exclusive-inclusive and 18 for inclusive-inclusive.
 */
package com.dravilor.spannabletext;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
import static android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
import static android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
import static android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@RunWith(RobolectricTestRunner.class)
public class SpannableTextTest {

    /**
     * Plain objects serve as spans, and span queries look them up by identity, so the tests can
     * tell a, b and c apart.
     */
    private final Object a = new Object();
    private final Object b = new Object();
    private final Object c = new Object();

    @Test
    public void constructorSpansCoverWholeText() {
        SpannableText text = new SpannableText("hello", a, b);
        assertEquals("hello", text.toString());
        assertEquals("0-5/33", range(text, a));
        assertEquals("0-5/33", range(text, b));

        SpannableText flagged = new SpannableText("hi", SPAN_INCLUSIVE_INCLUSIVE, new Object[]{c});
        assertEquals("0-2/18", range(flagged, c));
    }

    @Test
    public void setSpansPutsEveryObjectOnOneRangeAndMovesAttachedOnes() {
        SpannableText text = new SpannableText("abcdef");
        text.setSpans(1, 3, new Object[]{a, b});
        text.setSpans(2, 4, SPAN_INCLUSIVE_EXCLUSIVE, new Object[]{c});
        assertEquals("1-3/33", range(text, a));
        assertEquals("1-3/33", range(text, b));
        assertEquals("2-4/17", range(text, c));

        // Setting a span that is already attached moves it and replaces its flags rather than
        // adding a second copy, so the count below stays three.
        text.setSpans(SPAN_INCLUSIVE_INCLUSIVE, new Object[]{a});
        text.setSpans(b);
        assertEquals("0-6/18", range(text, a));
        assertEquals("0-6/33", range(text, b));
        assertEquals(3, text.getSpans(0, text.length(), Object.class).length);
    }

    @Test
    public void removeSpansDetachesExactlyTheGivenObjects() {
        SpannableText text = new SpannableText("abc", a, b, c);
        text.removeSpans(a, c);
        assertEquals(Arrays.asList(b), Arrays.asList(text.getSpans(0, text.length(), Object.class)));
    }

    @Test
    public void putSpansMarksEveryLiteralOccurrence() {
        SpannableText.Builder builder = new SpannableText.Builder("aaaa a+b ab");
        // Matches of "aa" in "aaaa" do not overlap, so they start at 0 and 2. Each factory runs
        // once per match, so every match gets its own span objects.
        builder.putSpans("aa", () -> new StyleSpan(Typeface.BOLD), UnderlineSpan::new);
        // The search text is literal, not a regular expression, so only "a+b" at 5 to 8 matches.
        builder.putSpans("a+b", SPAN_INCLUSIVE_EXCLUSIVE, StrikethroughSpan::new);
        // An empty search string places no span at all, which the zero SuperscriptSpan count
        // checks.
        builder.putSpans("", SuperscriptSpan::new);
        assertEquals(Arrays.asList("0-2/33", "2-4/33"), ranges(builder, StyleSpan.class));
        assertEquals(Arrays.asList("0-2/33", "2-4/33"), ranges(builder, UnderlineSpan.class));
        assertEquals(Arrays.asList("5-8/17"), ranges(builder, StrikethroughSpan.class));
        assertEquals(0, builder.getSpans(0, builder.length(), SuperscriptSpan.class).length);
    }

    @Test
    public void putSpansAllMarksEveryMatch() {
        SpannableText text = new SpannableText("a1 b22 c333");
        text.putSpansAll(Pattern.compile("\\d+"), UnderlineSpan::new);
        text.putSpansAll(Pattern.compile("b"), SPAN_INCLUSIVE_INCLUSIVE, StrikethroughSpan::new);
        // The string overload treats its text as a regex: [a-c]\d matches a1, b2 and c3, at 0-2,
        // 3-5 and 7-9.
        text.putSpansAll("[a-c]\\d", () -> new StyleSpan(Typeface.BOLD));
        // 3{2} takes the first two of the three 3s (8-10); the single 3 left over gives no second
        // match.
        text.putSpansAll("3{2}", SPAN_EXCLUSIVE_INCLUSIVE, SuperscriptSpan::new);
        assertEquals(Arrays.asList("1-2/33", "4-6/33", "8-11/33"), ranges(text, UnderlineSpan.class));
        assertEquals(Arrays.asList("3-4/18"), ranges(text, StrikethroughSpan.class));
        assertEquals(Arrays.asList("0-2/33", "3-5/33", "7-9/33"), ranges(text, StyleSpan.class));
        assertEquals(Arrays.asList("8-10/34"), ranges(text, SuperscriptSpan.class));
        assertThrows(PatternSyntaxException.class, () -> text.putSpansAll("(", UnderlineSpan::new));
    }

    @Test
    public void formatSpansOnlyTheSpannedArgs() {
        // %% yields one percent sign, so "50% of " is seven characters and x lands at 7-8; the
        // plain argument 50 gets no span.
        SpannableText percent = SpannableText.format("%d%% of %s", 50, new SpannedArg("x", SPAN_EXCLUSIVE_EXCLUSIVE, a));
        assertEquals("50% of x", percent.toString());
        assertEquals("7-8/33", range(percent, a));
        assertEquals("100%", SpannableText.format("100%%").toString());

        SpannableText text = SpannableText.format("Hi %s and %s!",
                new SpannedArg("Bob", SPAN_INCLUSIVE_INCLUSIVE, b),
                new SpannedArg("Ann", SPAN_EXCLUSIVE_INCLUSIVE, c));
        assertEquals("Hi Bob and Ann!", text.toString());
        assertEquals("3-6/18", range(text, b));
        // Offsets count in the formatted output: "Hi " puts Bob at 3-6, and "Hi Bob and " is
        // eleven characters, so Ann lands at 11-14.
        assertEquals("11-14/34", range(text, c));

        assertThrows(IllegalArgumentException.class, () -> SpannableText.format("%s and %s", "one"));
    }

    @Test
    public void valueOfReturnsTheSameInstanceOrACopy() {
        SpannableText text = new SpannableText("ab");
        SpannableText.Builder builder = new SpannableText.Builder("ab");
        // valueOf returns its argument unchanged when it already has the wanted type.
        assertSame(text, SpannableText.valueOf(text));
        assertSame(builder, SpannableText.Builder.valueOf(builder));

        SpannableString source = new SpannableString("xyz");
        source.setSpan(a, 1, 2, SPAN_INCLUSIVE_EXCLUSIVE);
        // Any other Spanned is copied together with its spans' ranges and flags.
        SpannableText copy = SpannableText.valueOf(source);
        SpannableText.Builder builderCopy = SpannableText.Builder.valueOf(source);
        assertNotSame(source, builderCopy);
        assertEquals("xyz", copy.toString());
        assertEquals("xyz", builderCopy.toString());
        assertEquals("1-2/17", range(copy, a));
        assertEquals("1-2/17", range(builderCopy, a));
    }

    @Test
    public void toBuilderAndBuildCarryTextAndSpansAcross() {
        SpannableText text = new SpannableText("abc", a);
        SpannableText.Builder builder = text.toBuilder().append("d");
        // toBuilder copies, so removing a from text leaves the builder's span. Appending d does
        // not stretch it, because its end is exclusive.
        text.removeSpans(a);
        assertEquals("abcd", builder.toString());
        assertEquals("0-3/33", range(builder, a));

        SpannableText built = builder.build();
        // build also copies, so later edits to the builder do not reach built.
        builder.append("e").removeSpans(a);
        assertEquals("abcd", built.toString());
        assertEquals("0-3/33", range(built, a));
    }

    @Test
    public void appendSpansJustTheAppendedPart() {
        Object what = new Object();
        SpannableText.Builder builder = new SpannableText.Builder()
                .append('x')
                .append("yz")
                .append("0123", 1, 3)
                .append("W", what, SPAN_INCLUSIVE_EXCLUSIVE)
                .append("AB", a, b)
                .append("C", SPAN_EXCLUSIVE_INCLUSIVE, new Object[]{c});
        // The (text, 1, 3) append takes "12" from "0123". Each spanned append covers only its new
        // characters, and W stays 5-6 because its end is exclusive.
        assertEquals("xyz12WABC", builder.toString());
        assertEquals("5-6/17", range(builder, what));
        assertEquals("6-8/33", range(builder, a));
        assertEquals("6-8/33", range(builder, b));
        assertEquals("8-9/34", range(builder, c));
    }

    /**
     * Start, end and flags of one span, as "start-end/flags".
     */
    @NonNull
    private static String range(@NonNull Spanned text, @NonNull Object span) {
        // A span that is not attached reads as -1-(-1)/0.
        return text.getSpanStart(span) + "-" + text.getSpanEnd(span) + "/" + text.getSpanFlags(span);
    }

    /**
     * Ranges of every span of the given kind, in order of their start.
     */
    @NonNull
    private static List<String> ranges(@NonNull Spanned text, @NonNull Class<?> kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        // getSpans promises no order, so sorting by start makes the lists comparable; the starts
        // are never negative, so subtracting them cannot overflow.
        Arrays.sort(spans, (x, y) -> text.getSpanStart(x) - text.getSpanStart(y));
        List<String> list = new ArrayList<>();
        for (Object span : spans) list.add(range(text, span));
        return list;
    }
}
