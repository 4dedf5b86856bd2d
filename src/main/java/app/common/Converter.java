/*
 * Function that turns a TSource value into a TDest value.
 */
package app.common;

public interface Converter<TSource, TDest> {
    TDest apply(TSource source);
}
