/*
 * Thread configuration of the camera pipe: a is the executor its work runs on.
 */
package unnamed;

import java.util.concurrent.Executor;

public class y9 {
    public final Executor a;

    public y9(Executor a) {
        this.a = a;
    }
}
