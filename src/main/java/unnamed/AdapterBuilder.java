/*
 * Collects adapter factories, instance creators and engine options, then build assembles them into
 * a JsonEngine. build combines two factory lists with optional styled date factories in a fixed
 * priority order. It passes copies of the mutable collections, so later changes to the builder do
 * not reach an engine that was already built.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public final class AdapterBuilder {
    public final ArrayList factories;
    public final ArrayList lastFactories;
    public final HashMap instanceCreators;
    public final boolean lenient;
    public final ClassExclusionFactory lookupPolicy;
    public final ArrayDeque pending;
    public final int maxDepth;
    public final int dateStyle;
    public final int timeStyle;
    public final int indentSize;
    public final int datePrecision;
    public final int timePrecision;


    public AdapterBuilder() {
        this.lookupPolicy = ClassExclusionFactory.DEFAULT;


        // These defaults and the style value 2 are passed to the engine as they are. A style of 2
        // means build adds no styled date factories.
        this.datePrecision = 1;
        this.timePrecision = 1;
        this.instanceCreators = new HashMap();
        this.factories = new ArrayList();
        this.lastFactories = new ArrayList();
        this.dateStyle = 2;
        this.timeStyle = 2;
        this.lenient = true;
        this.maxDepth = JsonEngine.DEFAULT_MAX_DEPTH;
        this.indentSize = JsonEngine.DEFAULT_INDENT_SIZE;
        this.pending = new ArrayDeque<>();
    }

    public final JsonEngine build() {
        ArrayList first = this.factories;
        int size = first.size();
        ArrayList last = this.lastFactories;
        int size2 = last.size();
        // The 3 extra slots leave room for the Date factory and up to two SQL date factories added
        // below.
        ArrayList combined = new ArrayList(size2 + size + 3);
        combined.addAll(first);
        // Later-added factories take precedence. For example, after addAdapter(A) and then
        // addAdapter(B), combined starts [B, A], followed by lastFactories in reverse order.
        Collections.reverse(combined);
        ArrayList lastReversed = new ArrayList(last);
        Collections.reverse(lastReversed);
        combined.addAll(lastReversed);
        int style = this.dateStyle;
        int style2 = this.timeStyle;
        boolean sqlSupported = SqlDateSupport.SUPPORTED;
        // Styled date factories are added only when either style differs from the default of 2.
        // The SQL variants are added only when SqlDateSupport reports support.
        if (style != 2 || style2 != 2) {
            PlainDateKind plainKind = DateKind.DATE;
            StyledDateAdapter dateAdapter = new StyledDateAdapter(plainKind, style, style2);
            ClassAdapterFactory dateFactory = new ClassAdapterFactory(Date.class, dateAdapter, 0);
            ClassAdapterFactory firstSqlFactory = null;
            ClassAdapterFactory secondSqlFactory = null;
            if (sqlSupported) {
                DateKind firstKind = SqlDateSupport.FIRST_KIND;
                firstKind.getClass();
                StyledDateAdapter firstAdapter = new StyledDateAdapter(firstKind, style, style2);
                Class firstType = firstKind.type;
                firstSqlFactory = new ClassAdapterFactory(firstType, firstAdapter, 0);
                DateKind secondKind = SqlDateSupport.SECOND_KIND;
                secondKind.getClass();
                StyledDateAdapter secondAdapter = new StyledDateAdapter(secondKind, style, style2);
                Class secondType = secondKind.type;
                secondSqlFactory = new ClassAdapterFactory(secondType, secondAdapter, 0);
            }
            combined.add(dateFactory);
            if (sqlSupported) {
                combined.add(firstSqlFactory);
                combined.add(secondSqlFactory);
            }
        }
        // The creators map and the pending queue are copied, so the engine is not affected by
        // later builder changes.
        HashMap creators = new HashMap(this.instanceCreators);
        return new JsonEngine(this.lookupPolicy, this.timePrecision, creators, this.lenient, this.datePrecision, combined, this.maxDepth, this.indentSize, new ArrayList(this.pending));
    }

    public final void addAdapter(Class cls, TypeHandler handler) {
        // Object.class is refused through Errors.invalidArgument, and no factory is added for it.
        if (cls == Object.class) {
            Errors.invalidArgument("Cannot override built-in adapter for ", cls);
            return;
        }
        TypeRef typeRef = new TypeRef(cls);
        // The flag is true when the type is a plain class, meaning its type equals its raw type.
        this.factories.add(new TypeMatchFactory(handler, typeRef, typeRef.type == typeRef.rawType));
    }

}
