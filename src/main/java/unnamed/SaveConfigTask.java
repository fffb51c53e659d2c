/*
 * Background task chosen by kind. Kind 2 saves a config text for the background update: it writes
 * the text to the config file (through a temporary file, so a reader never sees half of it), tells
 * the service process that the config changed, and answers the reply on the main thread with true,
 * or with the error.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import kotlin.Unit;

public final class SaveConfigTask implements BoxTask {
    public final Context context;
    public final MethodReply reply;
    public final String text;

    public SaveConfigTask(int kind, Context context, MethodReply reply, String text) {
        this.context = context;
        this.reply = reply;
        this.text = text;
    }

    @Override
    public Object startConnectionTest() {
        try {
            File file = AppContextUtils.configFile();
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.getFD().sync();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IllegalStateException("cannot replace " + file);
            }
            BgClient.callOrDefault(context, "configSaved", null, Boolean.FALSE);
            BgClient.mainHandler.post(() -> reply.success(Boolean.TRUE));
        } catch (Throwable error) {
            Log.w("BgUpdate", "saveConfig failed: " + error.getMessage());
            BgClient.mainHandler.post(() -> reply.error("SAVE_FAILED", error.getMessage(), null));
        }
        return Unit.INSTANCE;
    }
}
