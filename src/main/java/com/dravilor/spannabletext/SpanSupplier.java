/*
 * Creates the span object that each pattern match will receive.
 */
package com.dravilor.spannabletext;

import android.support.annotation.NonNull;

public interface SpanSupplier {

    @NonNull
    Object getSpan();
}
