// Stand-in for the image compressor library (not served): the strategy factory.
package me.shouheng.compress.strategy;

/**
 * Hands out compression strategies.
 */
public final class Strategies {

    public static final Strategies INSTANCE = new Strategies();

    private Strategies() {
    }

    public Compressor compressor() {
        return new Compressor();
    }
}
