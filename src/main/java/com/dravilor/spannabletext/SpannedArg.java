/*
 * Pairs an argument for SpannableText.format with span objects and flags, which format attaches to
 * the text produced for that argument.
 */
package com.dravilor.spannabletext;

import android.support.annotation.NonNull;

/**
 * An argument of {@link SpannableText#format(String, Object...)} whose formatted text receives
 * the given spans, with the given flags.
 */
public final class SpannedArg {

    final Object arg;
    final int flags;
    @NonNull final Object[] spans;

    public SpannedArg(Object arg, int flags, @NonNull Object... spans) {
        this.arg = arg;
        this.flags = flags;
        this.spans = spans;
    }
}
