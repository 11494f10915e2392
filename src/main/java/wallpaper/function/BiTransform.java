package wallpaper.function;

/**
 * Two arguments function
 *
 * @param <P1> the first arguments type.
 * @param <P2> the second arguments type.
 * @param <R>  the result.
 */
public interface BiTransform<P1, P2, R> extends core.Transform<R> {
    /**
     * Calculate a transormation on the args.
     *
     * @param p1 the first arg.
     * @param p2 the second arg.
     * @return result of the transform.
     */
    R apply(P1 p1, P2 p2);
}
