/*
 * Camera interop configuration: j holds the camera opener (ol), k the camera status monitor (wu).
 */
package unnamed;

public class wu {
    public Object j;
    public Object k;
}
