/*
 * Declares a create step that builds a non-null MapperFactory from mappers, a result mapper and
 * one keyed option.
 */
package unnamed;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface MapperFactory extends BaseFactory {
    @NotNull
    MapperFactory create(Mapper mapper,
                         @NotNull List<Mapper> mappers,
                         @NotNull Mapper resultMapper,
                         Pair<Options.Key<?>, ?> option);
}
