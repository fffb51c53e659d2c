/*
 * Answers a tap in a chooser dialog, chosen by kind. Kind 1 is the Taildrop share screen's
 * endpoint chooser: the tapped item's position picks the endpoint map out of the list the items
 * were made from, and the screen shows that endpoint's peers.
 */
package unnamed;

import android.content.DialogInterface;

import com.zallabex.lxbox.vpn.TaildropShareActivity;

import java.util.List;
import java.util.Map;

public final class ChoiceListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final List items;

    public ChoiceListener(int kind, Object target, List items) {
        this.target = target;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kind 1 is the only kind.
        ((TaildropShareActivity) target).showNode((Map) items.get(which));
    }
}
