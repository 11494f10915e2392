package core;

/**
 * Base of the function types in wallpaper.function: a transformation whose result is of type R.
 *
 * @param <R> the result.
 */
public interface Transform<R> {
}
