/*
 * Gathers static helpers that build a message and always throw, plain accessors for the sides of
 * an Insets and for the ZSL capture request key, and an instance whose mode picks the collection
 * createCollection returns. Apart from the mode the instances hold no state, so one instance
 * always yields the same kind of collection.
 */
package unnamed;

import android.graphics.Insets;
import android.hardware.camera2.CaptureRequest;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.RejectedExecutionException;

public final class ReflectionHelper implements CollectionFactory, Transformer {
   /**
    * Chooses the branch in createCollection and transform; it is set once, in the constructor.
    */
   public final int mode;

   public ReflectionHelper(int mode) {
      this.mode = mode;
   }

    /** Always throws IllegalStateException with the message. */
    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static CaptureRequest.Key getZSL_ENABLE() {
        CaptureRequest.Key key = CaptureRequest.CONTROL_ENABLE_ZSL;
        return key;
    }

    public static void throwRejectedExecutionException(Object obj) {
        throw new RejectedExecutionException(obj + " is shutting down");
    }

   public static void exception(String message) {
      throw new IllegalStateException(message);
   }

   /**
    * The throwing helpers build their message with StringBuilder.append(Object), so a null
    * argument shows as "null" in the message rather than failing.
    */
   public static void exception(String prefix, Object obj) {
      StringBuilder builder = new StringBuilder(prefix);
      builder.append(obj);
      throw new IllegalStateException(builder.toString());
   }

   public static void failState(String message, Object obj) {
      StringBuilder builder = new StringBuilder(message).append(obj);
      throw new IllegalStateException(builder.toString().toString());
   }

   public static void assertionFailure(String message, Object obj) {
      String text = new StringBuilder(message).append(obj).toString();
      throw new AssertionError(text);
   }

    /**
     * This is the only helper that throws a checked exception, so callers must declare or catch
     * IOException.
     */
    public static void throwIOException(String prefix, Object detail) throws IOException {
        String message = new StringBuilder(prefix).append(detail).toString();
        throw new IOException(message);
    }

   /**
    * ch is cast to char, so passing 'x' as an int appends the character x, not its digits.
    */
   public static void exception(String prefix, Object obj, int ch) {
      StringBuilder builder = new StringBuilder(prefix);
      builder.append(obj);
      builder.append((char) ch);
      throw new IllegalStateException(builder.toString());
   }

   /**
    * Unlike the other exception overloads, this one throws IllegalArgumentException, with the four
    * values appended and no separators.
    */
   public static void exception(String prefix, Object first, Object second, Object third, Object fourth) {
      StringBuilder builder = new StringBuilder(prefix);
      builder.append(first);
      builder.append(second);
      builder.append(third);
      builder.append(fourth);
      throw new IllegalArgumentException(builder.toString());
   }

    public static int getTop(Insets insets) {
        return insets.top;
    }

    /**
     * Throws AssertionError, which is an Error, so catch blocks for Exception do not stop it.
     */
    public static void exception(Object detail) {
        throw new AssertionError(detail);
    }

   public static void illegalArgument(String prefix, Object obj) {
      StringBuilder builder = new StringBuilder(prefix);
      builder.append(obj);
      throw new IllegalArgumentException(builder.toString());
   }

    public static int getRight(Insets insets) {
        return insets.right;
    }

    public static int getBottom(Insets insets) {
        return insets.bottom;
    }

    public static int getLeft(Insets insets) {
        return insets.left;
    }

    @Override
    public final Object transform(Object obj) {
        switch(this.mode) {
            case 7:
                break;
            default:
                List list = (List) obj;
                break;
        }

        return null;
    }

   public static void throwIllegalStateException(String detail, Object obj) {
      String message = new StringBuilder(detail).append(obj).toString();
      throw new IllegalStateException(message);
   }

   @Override
   public final Object createCollection() {
      // Modes 0 to 5 each pick a map, list or set; any other value, negative ones included, gives
      // an ArrayDeque. TreeMap, TreeSet and ConcurrentSkipListMap sort by natural order, so their
      // keys or elements must be mutually comparable.
      switch (this.mode) {
         case 0:
            return new TreeMap();
         case 1:
            return new ConcurrentHashMap();
         case 2:
            return new ConcurrentSkipListMap();
         case 3:
            return new ArrayList();
         case 4:
            return new LinkedHashSet();
         case 5:
            return new TreeSet();
         default:
            return new ArrayDeque();
      }
   }
}
