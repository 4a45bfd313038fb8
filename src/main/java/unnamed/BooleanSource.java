/*
 * Source of a nullable Boolean, with a shared instance that always returns null when a source is
 * needed but no value is.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface BooleanSource {
    Boolean getValue();

    final class NullBooleanSource implements BooleanSource {
        @NotNull
        public static final NullBooleanSource INSTANCE = new NullBooleanSource();

        private NullBooleanSource() {}

        @Override
        public Boolean getValue() { return null; }
    }
}
