/*
 * The pixel format a render pipeline takes its input in.
 */
package unnamed;

public enum InputFormat {
    DEFAULT,
    YUV
}
