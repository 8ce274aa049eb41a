package com.dravilor.spannabletext;

import android.support.annotation.NonNull;

import java.util.regex.Pattern;

/**
 * An expansion of {@link SpannableString} API that had add-ons for easier spans management.
 */
interface MultiSpannable {
    /**
     * Attaches every span object to the same range. A span object holds one range at a time, so
     * passing an object that is already attached moves it.
     */
    void setSpans(int start, int end, int flags, @NonNull Object... spans);

    void setSpans(int start, int end, @NonNull Object... spans);

    void setSpans(int flags, @NonNull Object... spans);

    void setSpans(@NonNull Object... spans);

    /**
     * Detaches the given span objects themselves, so callers must keep the instances they
     * attached. Spans added through putSpans come from suppliers and are never returned.
     */
    void removeSpans(@NonNull Object... spans);

    /**
     * Put span on every occurrence of given String, with insertion flags.
     * The String is static text in the whole text, not using regex by any means.
     */
    void putSpans(@NonNull CharSequence s, int flags, @NonNull SpanSupplier... spans);

    /**
     * Put span on every occurrence of given String.
     * The String is static text in the whole text, not using regex by any means.
     */
    void putSpans(@NonNull CharSequence s, @NonNull SpanSupplier... spans);

    /**
     * Put span on every recognized regex pattern within whole text, with insertion flags.
     */
    void putSpansAll(@NonNull Pattern pattern, int flags, @NonNull SpanSupplier... spans);

    /**
     * Put span on every recognized regex pattern within whole text, with insertion flags.
     */
    void putSpansAll(@NonNull String regex, int flags, @NonNull SpanSupplier... spans);

    /**
     * Put span on every recognized regex pattern within whole text.
     */
    void putSpansAll(@NonNull Pattern pattern, @NonNull SpanSupplier... spans);

    /**
     * Put span on every recognized regex pattern within whole text.
     */
    void putSpansAll(@NonNull String regex, @NonNull SpanSupplier... spans);
}
