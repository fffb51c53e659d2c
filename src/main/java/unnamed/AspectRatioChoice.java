/*
 * Which aspect ratio a stream should have; DEFAULT_CHOICE prefers 4:3.
 */
package unnamed;

public final class AspectRatioChoice {
    public static final AspectRatioChoice DEFAULT_CHOICE = new AspectRatioChoice(0);

    // 0 for 4:3, 1 for 16:9.
    public final int ratio;

    public AspectRatioChoice(int ratio) {
        this.ratio = ratio;
    }
}
