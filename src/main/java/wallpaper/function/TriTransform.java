package wallpaper.function;

/**
 * Three arguments function
 *
 * @param <P1> the first arguments type.
 * @param <P2> the second arguments type.
 * @param <P3> the third arguments type.
 * @param <R>  the result.
 */
public interface TriTransform<P1, P2, P3, R> extends core.Transform<R> {
}
