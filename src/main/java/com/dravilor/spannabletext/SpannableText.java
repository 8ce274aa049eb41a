package com.dravilor.spannabletext;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A mutable expansion of {@link SpannableString} with span management APIs similar to {@link SpannableStringBuilder}.
 * It is designed to have identical use cases of common {@link SpannableString}.
 * In the other words, when you had doubt on which API to use, it's just safer to find {@link SpannableString} counterpart.
 * Example : using {@link android.text.style.StyleSpan} on whole text, just go ahead and use {@code setSpan(Object, int, int, int)}.
 */
public final class SpannableText extends SpannableString implements MultiSpannable {

    /**
     * Field initializers run after super(), so impl is ready before any constructor body calls
     * setSpans.
     */
    @NonNull private final MultiSpannableImpl impl = new MultiSpannableImpl(this);

    public SpannableText(@NonNull CharSequence source) {
        super(source);
    }

    /**
     * The spans cover the whole source with SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public SpannableText(@NonNull CharSequence source, @NonNull Object... spans) {
        this(source);
        setSpans(spans);
    }

    public SpannableText(@NonNull CharSequence source, int flags, @NonNull Object... spans) {
        this(source);
        setSpans(flags, spans);
    }

    @Override
    public void setSpans(int start, int end, int flags, @NonNull Object... spans) {
        impl.setSpans(start, end, flags, spans);
    }

    @Override
    public void setSpans(int start, int end, @NonNull Object... spans) {
        impl.setSpans(start, end, spans);
    }

    @Override
    public void setSpans(int flags, @NonNull Object... spans) {
        impl.setSpans(flags, spans);
    }

    @Override
    public void setSpans(@NonNull Object... spans) {
        impl.setSpans(spans);
    }

    @Override
    public void removeSpans(@NonNull Object... spans) {
        impl.removeSpans(spans);
    }

    @Override
    public void putSpans(@NonNull CharSequence s, int flags, @NonNull SpanSupplier... spans) {
        impl.putSpans(s, flags, spans);
    }

    @Override
    public void putSpans(@NonNull CharSequence s, @NonNull SpanSupplier... spans) {
        impl.putSpans(s, spans);
    }

    @Override
    public void putSpansAll(@NonNull Pattern pattern, int flags, @NonNull SpanSupplier... spans) {
        impl.putSpansAll(pattern, flags, spans);
    }

    @Override
    public void putSpansAll(@NonNull String regex, int flags, @NonNull SpanSupplier... spans) {
        impl.putSpansAll(regex, flags, spans);
    }

    @Override
    public void putSpansAll(@NonNull Pattern pattern, @NonNull SpanSupplier... spans) {
        impl.putSpansAll(pattern, spans);
    }

    @Override
    public void putSpansAll(@NonNull String regex, @NonNull SpanSupplier... spans) {
        impl.putSpansAll(regex, spans);
    }

    @NonNull
    public Builder toBuilder() {
        return new Builder(this);
    }

    @NonNull
    public static SpannableText format(@NonNull String format, @NonNull Object... args) {
        // Example: in "%d%% of %s", '%' sits at 0, 2, 3 and 8. "%%" is found at 2, which removes 2
        // and 3 and leaves 0 and 8 for two args.
        List<Integer> offsets = MultiSpannableImpl.listOccurrences(format, "%");
        // escaped percent signs are not format specifiers
        for (int i : MultiSpannableImpl.listOccurrences(format, "%%")) {
            // The Integer cast selects List.remove(Object), which removes by value. remove(int)
            // would drop an entry by index instead.
            offsets.remove((Integer) i);
            offsets.remove((Integer) (i + 1));
        }
        // Every remaining '%' must pair with exactly one argument, otherwise
        // IllegalArgumentException is thrown.
        if (offsets.size() != args.length) {
            throw new IllegalArgumentException("Expected argument " + offsets.size() + ", was " + args.length);
        }

        Builder builder = new Builder();
        // Ranges of the formatted arguments. Their spans go on once all text is appended, so that
        // an inclusive end does not spread over the text appended after them.
        int[] starts = new int[args.length];
        int[] ends = new int[args.length];
        int previousOffset = 0;
        String rest = format;
        // Each specifier is taken as exactly two characters, '%' plus one letter. For "Hi %s!"
        // with "Bob", substring is "Hi %s". "Hi " is appended as is, "Bob" comes from
        // String.format("%s"), and "!" remains in rest.
        for (int i = 0; i < args.length; i++) {
            String substring = format.substring(previousOffset, offsets.get(i) + 2);
            previousOffset = offsets.get(i) + 2;
            // rest holds the text not yet consumed, which is appended after the last
            // argument. With no specifiers it is the whole format.
            rest = rest.substring(substring.length());
            // An escaped "%%" of the literal text comes out as one '%', as from String.format.
            builder.append(substring.substring(0, substring.length() - 2).replace("%%", "%"));
            Object arg = args[i];
            // Only the formatted argument text receives the SpannedArg's spans and flags. The
            // surrounding literal text gets none.
            if (arg instanceof SpannedArg) {
                starts[i] = builder.length();
                builder.append(String.format(substring.substring(substring.length() - 2), ((SpannedArg) arg).arg));
                ends[i] = builder.length();
            } else {
                builder.append(String.format(substring.substring(substring.length() - 2), arg));
            }
        }
        builder.append(rest.replace("%%", "%"));
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof SpannedArg) {
                builder.setSpans(starts[i], ends[i], ((SpannedArg) args[i]).flags, ((SpannedArg) args[i]).spans);
            }
        }
        return builder.build();
    }

    /**
     * Returns a {@code SpannableText} containing the entire contents of a CharSequence.
     * Returns {@code CharSequence} itself casted if it is already a {@code SpannableText}, returns new simple {@code SpannableText} otherwise.
     */
    @NonNull
    public static SpannableText valueOf(@NonNull CharSequence source) {
        // Returns the same instance when possible, so changes to the result also change the
        // argument.
        return source instanceof SpannableText ? (SpannableText) source : new SpannableText(source);
    }

    /**
     * Mutable counterpart whose MultiSpannable calls act on the builder's text as it is at the
     * time of each call.
     */
    public static final class Builder extends SpannableStringBuilder implements MultiSpannable {

        @NonNull private final MultiSpannableImpl impl = new MultiSpannableImpl(this);

        public Builder() {
            this("");
        }

        public Builder(@NonNull CharSequence source) {
            this(source, 0, source.length());
        }

        public Builder(@NonNull CharSequence source, int start, int end) {
            super(source, start, end);
        }

        @Override
        public void setSpans(int start, int end, int flags, @NonNull Object... spans) {
            impl.setSpans(start, end, flags, spans);
        }

        @Override
        public void setSpans(int start, int end, @NonNull Object... spans) {
            impl.setSpans(start, end, spans);
        }

        @Override
        public void setSpans(int flags, @NonNull Object... spans) {
            impl.setSpans(flags, spans);
        }

        @Override
        public void setSpans(@NonNull Object... spans) {
            impl.setSpans(spans);
        }

        @Override
        public void removeSpans(@NonNull Object... spans) {
            impl.removeSpans(spans);
        }

        @Override
        public void putSpans(@NonNull CharSequence s, int flags, @NonNull SpanSupplier... spans) {
            impl.putSpans(s, flags, spans);
        }

        @Override
        public void putSpans(@NonNull CharSequence s, @NonNull SpanSupplier... spans) {
            impl.putSpans(s, spans);
        }

        @Override
        public void putSpansAll(@NonNull Pattern pattern, int flags, @NonNull SpanSupplier... spans) {
            impl.putSpansAll(pattern, flags, spans);
        }

        @Override
        public void putSpansAll(@NonNull String regex, int flags, @NonNull SpanSupplier... spans) {
            impl.putSpansAll(regex, flags, spans);
        }

        @Override
        public void putSpansAll(@NonNull Pattern pattern, @NonNull SpanSupplier... spans) {
            impl.putSpansAll(pattern, spans);
        }

        @Override
        public void putSpansAll(@NonNull String regex, @NonNull SpanSupplier... spans) {
            impl.putSpansAll(regex, spans);
        }

        /**
         * Overridden to return Builder, so chained calls keep access to setSpans, putSpans and
         * build.
         */
        @Override
        @NonNull
        public Builder append(char text) {
            super.append(text);
            return this;
        }

        @Override
        @NonNull
        public Builder append(@NonNull CharSequence text) {
            super.append(text);
            return this;
        }

        @Override
        @NonNull
        public Builder append(@NonNull CharSequence text, int start, int end) {
            super.append(text, start, end);
            return this;
        }

        /**
         * The super method is only available from API 21 on.
         */
        @Override
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        @NonNull
        public Builder append(@NonNull CharSequence text, @NonNull Object what, int flags) {
            super.append(text, what, flags);
            return this;
        }

        @NonNull
        public Builder append(@NonNull CharSequence text, @NonNull Object... spans) {
            return append(text, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, spans);
        }

        @NonNull
        public Builder append(@NonNull CharSequence text, int flags, @NonNull Object... spans) {
            // Text always goes at the end, so its range is the last text.length() characters. For
            // "ab" followed by "cd", end is 4 and start is 2. Empty text gives a zero-length range
            // at the end.
            super.append(text);
            int end = length();
            int start = end - text.length();
            for (Object what : spans) setSpan(what, start, end, flags);
            return this;
        }

        @NonNull
        public SpannableText build() {
            // The result is a separate SpannableString object built from this text and its spans.
            return new SpannableText(this);
        }

        /**
         * Returns a {@code SpannableText.Builder} containing the entire contents of a CharSequence.
         * Returns {@code CharSequence} itself casted if it is already a {@code SpannableText.Builder}, returns new simple {@code SpannableText.Builder} otherwise.
         */
        @NonNull
        public static Builder valueOf(@NonNull CharSequence source) {
            // Returns the same instance when possible, so changes to the result also change the
            // argument.
            return source instanceof Builder ? (Builder) source : new Builder(source);
        }
    }
}
