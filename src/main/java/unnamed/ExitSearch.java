/*
 * Finds installed apps by a piece of their label or package name (case-insensitive), for the
 * assistant's app search: at most 20 matches as {package, label}, those whose label starts with
 * the text first, then by label.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ExitSearch {
    public static final int LIMIT = 20;

    public static List find(Context context, String query) {
        PackageManager pm = context.getPackageManager();
        String needle = query.toLowerCase(Locale.ROOT);
        ArrayList<String[]> hits = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            String label = String.valueOf(pm.getApplicationLabel(info));
            if (label.toLowerCase(Locale.ROOT).contains(needle) || info.packageName.toLowerCase(Locale.ROOT).contains(needle)) {
                hits.add(new String[]{info.packageName, label});
            }
        }
        hits.sort((a, b) -> {
            boolean pa = a[1].toLowerCase(Locale.ROOT).startsWith(needle);
            boolean pb = b[1].toLowerCase(Locale.ROOT).startsWith(needle);
            if (pa != pb) {
                return pa ? -1 : 1;
            }
            return a[1].compareToIgnoreCase(b[1]);
        });
        ArrayList out = new ArrayList();
        for (int i = 0; i < hits.size() && i < LIMIT; i++) {
            out.add(MapUtils.mapOf(new ValuePair("package", hits.get(i)[0]), new ValuePair("label", hits.get(i)[1])));
        }
        return out;
    }
}
