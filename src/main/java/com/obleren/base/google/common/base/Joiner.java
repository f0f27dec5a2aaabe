/*
 * Joins values into one string with a fixed separator, converting each part with toString and
 * placing the separator only between parts. Every public join and appendTo overload ends up in the
 * appendTo that takes an Appendable and an Iterator. useForNull returns a copy whose toString puts
 * fixed text in place of nulls; otherwise a null part fails checkNotNull.
 */
package com.obleren.base.google.common.base;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

public class Joiner {

    private final String separator;

    private Joiner(String separator) {
        this.separator = Preconditions.checkNotNull(separator);
    }

    private Joiner(Joiner prototype) {
        separator = prototype.separator;
    }

    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    public static Joiner on(char separator) {
        return new Joiner(String.valueOf(separator));
    }

    @Deprecated
    public final <A extends Appendable, I extends Object & Iterable<?> & Iterator<?>> A appendTo(A appendable, I parts) throws IOException {
        return this.appendTo(appendable, (Iterator) parts);
    }

    public <A extends Appendable> A appendTo(A appendable, Iterator<?> parts) throws IOException {
        Preconditions.checkNotNull(appendable);
        // Writing the first part before the loop keeps a separator off the front. For example,
        // parts a, b, c with ", " give "a, b, c", and no parts give an empty result.
        if (parts.hasNext()) {
            appendable.append(this.toString(parts.next()));

            while (parts.hasNext()) {
                appendable.append(this.separator);
                appendable.append(this.toString(parts.next()));
            }
        }

        return appendable;
    }

    @Deprecated
    public final <I extends Object & Iterable<?> & Iterator<?>> StringBuilder appendTo(
        StringBuilder builder, I parts) {
        return this.appendTo(builder, (Iterator) parts);
    }

    public final StringBuilder appendTo(StringBuilder builder, Iterator<?> parts) {
        try {
            this.appendTo((Appendable) builder, parts);
            return builder;
        } catch (IOException e) {
            // StringBuilder's append does not throw IOException, so this branch is not expected to
            // run. The checked exception comes only from the Appendable signature.
            throw new AssertionError(e);
        }
    }

    @Deprecated
    public final <I extends Object & Iterable<?> & Iterator<?>> String join(I parts) {
        return this.join((Iterator) parts);
    }

    public final String join(Iterable<?> parts) {
        return this.join(parts.iterator());
    }

    public final String join(Iterator<?> parts) {
        return this.appendTo(new StringBuilder(), parts).toString();
    }

    public final String join(Object[] parts) {
        return this.join(Arrays.asList(parts));
    }

    public Joiner useForNull(String nullText) {
        Preconditions.checkNotNull(nullText);
        // The copy shares this separator, and Joiner.this.toString keeps the original conversion
        // for non-null parts.
        return new Joiner(this) {
            @Override
            CharSequence toString(Object part) {
                return part == null ? nullText : Joiner.this.toString(part);
            }

            @Override
            public Joiner useForNull(String nullText) {
                Preconditions.checkNotNull(nullText);
                throw new UnsupportedOperationException("already specified useForNull");
            }
        };
    }

    CharSequence toString(Object part) {
        Preconditions.checkNotNull(part);
        // CharSequence parts are appended as they are, without calling toString.
        return part instanceof CharSequence ? (CharSequence) part : part.toString();
    }
}
