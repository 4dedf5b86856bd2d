package common.util.collections;

import app.common.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public final class ListTransforms {

    /**
     * Converts each item in order and keeps only the non-null results.
     */
    public static <S, D> ArrayList<D> mapNonNull(List<? extends S> items, Converter<S, ? extends D> converter) {
        ArrayList<D> result = new ArrayList<>();
        for (S item : items) {
            D converted = converter.apply(item);
            if (converted != null) {
                result.add(converted);
            }
        }
        return result;
    }
}
