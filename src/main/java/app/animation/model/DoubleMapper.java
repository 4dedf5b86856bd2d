package app.animation.model;

/**
 * Each call returns a mapper, so calls can be chained.
 */
public interface DoubleMapper {
   DoubleMapper map(double value);
}
