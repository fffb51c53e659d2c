/*
 * Which aspect ratio a stream should have; DEFAULT_CHOICE prefers 4:3.
 */
package unnamed;

public final class AspectRatioChoice {
    public static final AspectRatioChoice DEFAULT_CHOICE = new AspectRatioChoice(0);

    public AspectRatioChoice(int ratio) {
    }
}
