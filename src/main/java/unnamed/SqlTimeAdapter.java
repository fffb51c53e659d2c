/*
 * A JSON adapter for java.sql.Time that parses 12-hour clock strings such as "01:30:00 PM".
 * SqlTimeFactory returns it only for that exact raw type.
 */
package unnamed;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class SqlTimeAdapter extends Resolver {
    public static final SqlTimeFactory FACTORY = new SqlTimeFactory();
    public final SimpleDateFormat timeFormat;

    public static final class SqlTimeFactory implements AdapterFactory {
        @Override
        public final Resolver create(JsonEngine engine, TypeRef typeRef) {
            if (typeRef.rawType == Time.class) {
                return new SqlTimeAdapter(0);
            }
            // Any other type, including subclasses of Time, gets null from this factory.
            return null;
        }
    }

    private SqlTimeAdapter() {
        this.timeFormat = new SimpleDateFormat("hh:mm:ss a");
    }

    @Override
    public final Object read(JsonTokenReader jsonReader) {
        // On this peeked token kind the reader's null is consumed and null is returned instead of
        // being parsed.
        if (jsonReader.peek() == 9) {
            jsonReader.nextNull();
            return null;
        }
        String currentRaw = jsonReader.nextString();
        // SimpleDateFormat is not thread-safe, so parsing on the shared instance is serialized on
        // the adapter.
        synchronized (this) {
            TimeZone oldTimeZone = this.timeFormat.getTimeZone();
            try {
                Date date = this.timeFormat.parse(currentRaw);
                return new Time(date.getTime());
            } catch (ParseException e) {
                throw new JsonFormatException("Failed parsing '" + currentRaw + "' as SQL Time; at path " + jsonReader.pathString(true), e);
            } finally {
                // The zone is restored even when parsing fails, so any change made during a parse
                // does not carry over to later calls.
                this.timeFormat.setTimeZone(oldTimeZone);
            }
        }
    }

    /**
     * The int argument is ignored. It only provides public access to the private constructor.
     */
    public SqlTimeAdapter(int i) {
        this();
    }
}
