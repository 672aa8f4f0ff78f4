/*
 * Wraps a given Set as a persistent set by handing it to AbstractPersistentSet, and also
 * implements e_2.
 */
package runtime.collections;

import androidx.compose.runtime.external.kotlinx.collections.immutable.e_2;
import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 2)
public final class ImmutableSetWrapper<E> extends AbstractPersistentSet<E> implements e_2<E> {
    public static final int $stable = 0;

    /**
     * The delegate goes straight to the superclass constructor, with no other handling here.
     */
    public ImmutableSetWrapper(@NotNull Set<? extends E> delegate) {
        super(delegate);
    }
}
