/*
 * Converts JSON strings in the pattern MMM d, yyyy into java.sql.Date values. FACTORY creates an
 * adapter only when the requested raw type is java.sql.Date and returns null for any other type.
 */
package unnamed;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class SqlDateAdapter extends Resolver {
    public static final ResolverFactory FACTORY = new ResolverFactory() {
        @Override
        public final Resolver create(JsonMapper mapper, TypeRef type) {
            if (type.rawType == Date.class) {
                return new SqlDateAdapter(0);
            }
            return null;
        }
    };
    public final SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateAdapter() {
    }

    @Override
    public final Object read(JsonInput reader) {
        // When peekToken returns 9, the token is consumed with nextNull and the result is null.
        if (reader.peekToken() == 9) {
            reader.nextNull();
            return null;
        }
        String value = reader.nextString();
        // SimpleDateFormat keeps mutable parse state, so use of the shared format is serialized on
        // this adapter. The time zone saved first is restored in finally, so a change made during
        // parsing does not carry over.
        synchronized (this) {
            TimeZone timeZone = this.format.getTimeZone();
            try {
                try {
                    return new Date(this.format.parse(value).getTime());
                } catch (ParseException e) {
                    throw new JsonReadException("Failed parsing '" + value + "' as SQL Date; at path " + reader.path(true), e);
                }
            } finally {
                this.format.setTimeZone(timeZone);
            }
        }
    }

    public SqlDateAdapter(int unused) {
        this();
    }
}
