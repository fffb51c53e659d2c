/*
 * Supplies an adapter for java.sql.Timestamp only, wrapping the serializer's Date adapter; any
 * other type yields null.
 */
package unnamed;

import java.sql.Timestamp;
import java.util.Date;

public class TimestampAdapterFactory implements hm1 {
    @Override
    public final gm1 a(lh0 serializer, nn1 typeToken) {
        if (typeToken.a != Timestamp.class) {
            return null;
        }
        gm1 dateAdapter = serializer.b(new nn1<>(Date.class));
        return new oe1(dateAdapter);
    }
}
