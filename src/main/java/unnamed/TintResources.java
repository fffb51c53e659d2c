/*
 * Loads drawables and tints them from the theme, caching results per Context. getDrawable and
 * loadDrawable first check once that the vector test drawable inflates as a platform
 * VectorDrawable. They then try loadDrawableFromCache, which reuses weakly held constant states
 * keyed by resource cookie and data and builds only the layered cab background itself, before
 * falling back to Context.getDrawable. tintDrawable then applies either a ColorStateList, taken
 * from the cache or loaded by the delegate, or a PorterDuff color filter chosen by which
 * TintDelegate id table holds the resource. Tint lists live in per-Context sorted int maps and
 * filters in a shared six-entry cache; most entry points synchronize on the singleton.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;

import com.zallabex.lxbox.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.WeakHashMap;

public final class TintResources {
   public static final PorterDuff.Mode TINT_MODE = PorterDuff.Mode.SRC_IN;
   /**
    * Shared by all callers; holds up to six filters, keyed by the hash combination computed in
    * getPorterDuffColorFilter.
    */
   public static final LruCacheCompat colorFilterCache = new LruCacheCompat(6);
   public static TintResources instance;
   /**
    * Maps each Context, held weakly so it can be collected, to a WeakLongSparseArray of weak
    * constant-state references keyed by the long built in loadDrawableFromCache.
    */
   public final WeakHashMap constantStateCache = new WeakHashMap(0);
   /**
    * When null, no tint lists are loaded, no resource-specific tinting happens and the cab
    * background is never built here.
    */
   public TintDelegate tintDelegate;
   /**
    * Scratch TypedValue reused across lookups; every loadDrawableFromCache call overwrites its
    * contents.
    */
   public TypedValue typedValue;
   /**
    * Set before the vector test so that the nested getDrawable call does not repeat the check;
    * reset to false if the check fails, so the next call tries again.
    */
   public boolean vectorCheckDone;
   /**
    * Created on first insert; maps each weakly held Context to a SparseIntMap from resource id to
    * ColorStateList.
    */
   public WeakHashMap tintListCache;

   /**
    * Lazily creates the single shared instance; the class lock ensures that concurrent first calls
    * get the same object.
    */
   public static synchronized TintResources getInstance() {
      if (instance == null) {
         instance = new TintResources();
      }
      return instance;
   }

   public final Drawable loadDrawableFromCache(Context context, int resId) {
      if (this.typedValue == null) {
         this.typedValue = new TypedValue();
      }

      TypedValue value = this.typedValue;
      // Resolves references (resolveRefs is true), so the cookie and data describe the final
      // resource rather than an alias.
      context.getResources().getValue(resId, value, true);
      // The cache key combines the asset cookie and the resource data.
      long key = (long) value.assetCookie << 32 | value.data;
      Drawable drawable = null;
      Drawable cached = null;
      // Lookup and stale-entry marking run under the instance monitor; the calling loadDrawable
      // already holds it, and Java monitors are reentrant.
      synchronized (this) {
         WeakLongSparseArray states = (WeakLongSparseArray) this.constantStateCache.get(context);
         if (states != null) {
            int index = PluginHelpers.binarySearchLongs(states.keys, states.size, key);
            Object entry;
            // A negative search result means the key is absent, and a DELETED marker is treated
            // the same way.
            if (index < 0 || (entry = states.values[index]) == SparseArrayMarkers.DELETED) {
               entry = null;
            }
            Reference reference = (WeakReference) entry;
            if (reference != null) {
               Drawable.ConstantState state = (Drawable.ConstantState) reference.get();
               if (state != null) {
                  // Each hit gets a fresh Drawable from the shared constant state, so a caller can
                  // mutate it without affecting other users.
                  cached = state.newDrawable(context.getResources());
               } else {
                  // The state was collected, so its entry is marked as deleted.
                  int staleIndex = PluginHelpers.binarySearchLongs(states.keys, states.size, key);
                  if (staleIndex >= 0) {
                     Object[] values = states.values;
                     if (values[staleIndex] != SparseArrayMarkers.DELETED) {
                        values[staleIndex] = SparseArrayMarkers.DELETED;
                        // Records that the array now holds a DELETED slot.
                        states.garbage = true;
                     }
                  }
               }
            }
         }
      }

      if (cached != null) {
         return cached;
      }

      // Only this resource is built here, as two layers loaded through getDrawable; for any other
      // id drawable stays null and the method returns null, leaving inflation to loadDrawable.
      if (this.tintDelegate != null && resId == R.drawable.abc_cab_background_top_material) {
         drawable = new LayerDrawable(new Drawable[]{this.getDrawable(context, R.drawable.abc_cab_background_internal_bg),
                 this.getDrawable(context, R.drawable.abc_cab_background_top_mtrl_alpha)});
      }

      if (drawable != null) {
         // Copies the resource's configuration mask so the drawable reports which configuration
         // changes invalidate it.
         drawable.setChangingConfigurations(value.changingConfigurations);
         synchronized (this) {
            Drawable.ConstantState constantState = drawable.getConstantState();
            // A drawable without a constant state cannot be shared, so it is returned without
            // being cached.
            if (constantState == null) {
               return drawable;
            }

            WeakLongSparseArray states = (WeakLongSparseArray) this.constantStateCache.get(context);
            if (states == null) {
               states = new WeakLongSparseArray();
               // Smallest allocation size of at least 80 bytes.
               int bytes = 80;
               // Worked example: the candidates for shifts 4 to 7 are 4, 20, 52 and 116; 116 is
               // the first that is at least 80, so capacity is 116 / 8 = 14 slots.
               for (int shift = 4; shift < 32; shift++) {
                  int candidate = (1 << shift) - 12;
                  if (80 <= candidate) {
                     bytes = candidate;
                     break;
                  }
               }
               int capacity = bytes / 8;
               states.keys = new long[capacity];
               states.values = new Object[capacity];
               this.constantStateCache.put(context, states);
            }
            // Stores only a weak reference, so the state can be collected and is then marked
            // DELETED by the lookup above.
            states.put(key, new WeakReference<>(constantState));
         }
         return drawable;
      }

      return drawable;
   }

   /**
    * Keeps each Context's keys sorted in ascending order so that getTintList can binary search
    * them. An existing key is overwritten, so duplicate ids never pile up.
    */
   public final void addTintListToCache(Context context, int resId, ColorStateList tintList) {
      if (this.tintListCache == null) {
         this.tintListCache = new WeakHashMap();
      }

      SparseIntMap entries = (SparseIntMap) this.tintListCache.get(context);
      if (entries == null) {
         entries = new SparseIntMap();
         // Smallest allocation size of at least 40 bytes.
         int bytes = 40;
         // Worked example: 52 is the first candidate that is at least 40, which gives 52 / 4 = 13
         // initial slots.
         for (int shift = 4; shift < 32; shift++) {
            int candidate = (1 << shift) - 12;
            if (40 <= candidate) {
               bytes = candidate;
               break;
            }
         }
         int capacity = bytes / 4;
         entries.keys = new int[capacity];
         entries.values = new Object[capacity];
         this.tintListCache.put(context, entries);
      }

      int size = entries.size;
      if (size != 0) {
         int[] keys = entries.keys;
         // Ids larger than the last key skip the search and fall through to the append path below,
         // as does the first insert into an empty map.
         if (resId <= keys[size - 1]) {
            int index = PluginHelpers.binarySearchInts(keys, size, resId);
            if (index >= 0) {
               entries.values[index] = tintList;
               return;
            }

            // On a miss the search returns the bitwise complement of the insertion point; for
            // example, -3 becomes slot 2.
            int insertAt = ~index;
            int currentSize = entries.size;
            if (insertAt < currentSize) {
               Object[] values = entries.values;
               // A slot holding the sentinel is free, so the new pair can be written in place
               // without shifting anything.
               if (values[insertAt] == CapabilityUtil.SENTINEL) {
                  entries.keys[insertAt] = resId;
                  values[insertAt] = tintList;
                  return;
               }
            }

            // Worked example: with all 13 slots full, bytes is 56 and the first candidate of at
            // least 56 is 116, so the arrays grow to 29 slots.
            if (currentSize >= entries.keys.length) {
               int bytes = (currentSize + 1) * 4;
               for (int shift = 4; shift < 32; shift++) {
                  int candidate = (1 << shift) - 12;
                  if (bytes <= candidate) {
                     bytes = candidate;
                     break;
                  }
               }
               int capacity = bytes / 4;
               entries.keys = Arrays.copyOf(entries.keys, capacity);
               entries.values = Arrays.copyOf(entries.values, capacity);
            }

            int newSize = entries.size;
            // Moves the entries from insertAt onward one slot to the right to open the gap; this
            // is skipped when inserting at the end.
            if (newSize - insertAt != 0) {
               int[] movedKeys = entries.keys;
               ArrayCopyUtils.copyIntRange(movedKeys, movedKeys, insertAt + 1, insertAt, newSize);
               Object[] movedValues = entries.values;
               ArrayCopyUtils.copyObjectRange(insertAt + 1, insertAt, entries.size, movedValues, movedValues);
            }

            entries.keys[insertAt] = resId;
            entries.values[insertAt] = tintList;
            ++entries.size;
            return;
         }
      }

      // Append path: grows with the same rounding as above, then writes at index size.
      if (size >= entries.keys.length) {
         int bytes = (size + 1) * 4;
         for (int shift = 4; shift < 32; shift++) {
            int candidate = (1 << shift) - 12;
            if (bytes <= candidate) {
               bytes = candidate;
               break;
            }
         }
         int capacity = bytes / 4;
         entries.keys = Arrays.copyOf(entries.keys, capacity);
         entries.values = Arrays.copyOf(entries.values, capacity);
      }

      entries.keys[size] = resId;
      entries.values[size] = tintList;
      entries.size = size + 1;
   }

   /**
    * Uses one of three exclusive strategies: a tint list when one exists, explicit per-layer
    * filters for seekbar and rating bar drawables, or a single color filter chosen from the
    * delegate's id tables. Where DrawableUtils says so, the drawable is mutated first so the tint
    * does not leak into other drawables that share its state.
    */
   public final Drawable tintDrawable(Context context, int resId, Drawable drawable) {
      ColorStateList tintList = this.getTintList(context, resId);
      if (tintList != null) {
         if (DrawableUtils.shouldMutate(drawable)) {
            drawable = drawable.mutate();
         }

         drawable.setTintList(tintList);
         TintDelegate delegate = this.tintDelegate;
         PorterDuff.Mode mode = null;
         // The switch thumb blends its tint with MULTIPLY instead of the default tint mode.
         if (delegate != null && resId == R.drawable.abc_switch_thumb_material) {
            mode = PorterDuff.Mode.MULTIPLY;
         }

         if (mode != null) {
            drawable.setTintMode(mode);
         }

         return drawable;
      }

      TintDelegate delegate = this.tintDelegate;
      int colorAttr = R.attr.colorControlNormal;
      if (delegate != null) {
         // Seekbar track: background and secondary progress get colorControlNormal, while progress
         // gets colorControlActivated. These layers are filtered in place without calling mutate.
         if (resId == R.drawable.abc_seekbar_track_material) {
            LayerDrawable layers = (LayerDrawable) drawable;
            Drawable background = layers.findDrawableByLayerId(android.R.id.background);
            int color = ThemeUtils.resolveThemeColor(context, R.attr.colorControlNormal);
            PorterDuff.Mode mode = TintModeHolder.DEFAULT;
            TintDelegate.applyColorFilter(background, color, mode);
            TintDelegate.applyColorFilter(layers.findDrawableByLayerId(android.R.id.secondaryProgress),
                    ThemeUtils.resolveThemeColor(context, R.attr.colorControlNormal), mode);
            TintDelegate.applyColorFilter(layers.findDrawableByLayerId(android.R.id.progress),
                    ThemeUtils.resolveThemeColor(context, R.attr.colorControlActivated), mode);
            return drawable;
         }

         // Rating bars differ from the seekbar in giving secondary progress the activated color;
         // their background color comes from resolveColorAttr instead of resolveThemeColor.
         if (resId == R.drawable.abc_ratingbar_material || resId == R.drawable.abc_ratingbar_indicator_material
                 || resId == R.drawable.abc_ratingbar_small_material) {
            LayerDrawable layers = (LayerDrawable) drawable;
            Drawable background = layers.findDrawableByLayerId(android.R.id.background);
            int color = ThemeUtils.resolveColorAttr(context, R.attr.colorControlNormal);
            PorterDuff.Mode mode = TintModeHolder.DEFAULT;
            TintDelegate.applyColorFilter(background, color, mode);
            TintDelegate.applyColorFilter(layers.findDrawableByLayerId(android.R.id.secondaryProgress),
                    ThemeUtils.resolveThemeColor(context, R.attr.colorControlActivated), mode);
            TintDelegate.applyColorFilter(layers.findDrawableByLayerId(android.R.id.progress),
                    ThemeUtils.resolveThemeColor(context, R.attr.colorControlActivated), mode);
            return drawable;
         }
      }

      TintDelegate filterDelegate = this.tintDelegate;
      if (filterDelegate != null) {
         PorterDuff.Mode mode = TintModeHolder.DEFAULT;
         // The tables are checked in this order: normal, activated, multiply, then two single ids.
         // The first hit fixes the theme attribute, the blend mode and the alpha; an alpha of -1
         // leaves the drawable's alpha unchanged.
         boolean isNormal = TintDelegate.containsResId(resId, (int[]) filterDelegate.normalIds);
         int shouldTint = 1;
         int alpha;
         if (!isNormal) {
            if (TintDelegate.containsResId(resId, (int[]) filterDelegate.activatedIds)) {
               colorAttr = R.attr.colorControlActivated;
               alpha = -1;
            } else {
               boolean isMultiply = TintDelegate.containsResId(resId, (int[]) filterDelegate.multiplyIds);
               colorAttr = android.R.attr.colorBackground;
               if (isMultiply) {
                  mode = PorterDuff.Mode.MULTIPLY;
                  alpha = -1;
               } else if (resId == R.drawable.abc_list_divider_mtrl_alpha) {
                  // Dividers take colorForeground at alpha round(40.8) = 41 out of 255.
                  alpha = Math.round(40.8F);
                  colorAttr = android.R.attr.colorForeground;
               } else {
                  // The dialog background keeps colorBackground with the default mode; any other
                  // unlisted id is left untinted.
                  if (resId != R.drawable.abc_dialog_material_background) {
                     colorAttr = 0;
                     shouldTint = 0;
                  }
                  alpha = -1;
               }
            }
         } else {
            alpha = -1;
         }

         if (shouldTint != 0) {
            Drawable target;
            if (DrawableUtils.shouldMutate(drawable)) {
               target = drawable.mutate();
            } else {
               target = drawable;
            }

            int color = ThemeUtils.resolveThemeColor(context, colorAttr);
            PorterDuffColorFilter filter;
            // The filter lookup runs under the TintModeHolder class lock as well as the static
            // lock that getPorterDuffColorFilter takes on TintResources.
            synchronized (TintModeHolder.class) {
               filter = getPorterDuffColorFilter(color, mode);
            }
            target.setColorFilter(filter);
            if (alpha != -1) {
               target.setAlpha(alpha);
            }
         }
      }

      return drawable;
   }

   /**
    * Synchronized entry point that hands all the work to loadDrawable.
    */
   public final synchronized Drawable getDrawable(Context context, int resId) {
      return this.loadDrawable(context, resId);
   }

   /**
    * Returns the cached list when one is present; otherwise it asks the delegate and caches only a
    * non-null result, so a miss with no delegate or a null load is retried on every call.
    */
   public final synchronized ColorStateList getTintList(Context context, int resId) {
      WeakHashMap cacheMap = this.tintListCache;
      ColorStateList loaded = null;
      SparseIntMap entries;
      ColorStateList tintList;
      if (cacheMap != null && (entries = (SparseIntMap) cacheMap.get(context)) != null) {
         int index = PluginHelpers.binarySearchInts(entries.keys, entries.size, resId);
         Object entry;
         if (index < 0 || (entry = entries.values[index]) == CapabilityUtil.SENTINEL) {
            entry = null;
         }
         tintList = (ColorStateList) entry;
      } else {
         tintList = null;
      }

      if (tintList == null) {
         TintDelegate delegate = this.tintDelegate;
         if (delegate != null) {
            loaded = delegate.loadTintList(context, resId);
         }

         if (loaded != null) {
            this.addTintListToCache(context, resId, loaded);
         }

         tintList = loaded;
      }

      return tintList;
   }

   public final synchronized Drawable loadDrawable(Context context, int resId) {
      // On the first call, loads the vector test drawable through getDrawable and requires its
      // class name to be exactly the platform VectorDrawable; otherwise it throws
      // IllegalStateException.
      if (!this.vectorCheckDone) {
         this.vectorCheckDone = true;
         Drawable drawable = this.getDrawable(context, R.drawable.abc_vector_test);
         if (drawable == null || !"android.graphics.drawable.VectorDrawable".equals(drawable.getClass().getName())) {
            this.vectorCheckDone = false;
            throw new IllegalStateException("This app has been built with an incorrect configuration. Please configure your build for VectorDrawableCompat.");
         }
      }

      // Drawables built or cached here come first, Context.getDrawable covers every other id, and
      // tinting applies to either source.
      Drawable drawable = this.loadDrawableFromCache(context, resId);
      if (drawable == null) {
         drawable = context.getDrawable(resId);
      }

      if (drawable != null) {
         drawable = this.tintDrawable(context, resId, drawable);
      }

      if (drawable != null) {
         // Reads DrawableUtils state; the value itself is unused.
         int flags = DrawableUtils.flags;
      }

      return drawable;
   }

   /**
    * For color 0 the key is 31 * 31 = 961 plus the mode's hashCode; on a miss a new filter is
    * created, stored under that key and returned.
    */
   public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
      LruCacheCompat cache = colorFilterCache;
      int colorHash = (31 + color) * 31;
      PorterDuffColorFilter filter = (PorterDuffColorFilter) cache.get(mode.hashCode() + colorHash);
      if (filter == null) {
         filter = new PorterDuffColorFilter(color, mode);
         PorterDuffColorFilter old = (PorterDuffColorFilter) cache.put(mode.hashCode() + colorHash, filter);
      }

      return filter;
   }
}
