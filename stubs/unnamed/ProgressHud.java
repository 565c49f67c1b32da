/*
 * Builder-style setters return the same dialog; setStyle ignores its argument, so the spinner
 * never changes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Stand-in for a progress HUD library: a dialog with a spinner and a label. */
public class ProgressHud extends Dialog {
    public enum Style {SPIN_INDETERMINATE}

    private final TextView label;

    private ProgressHud(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        label = new TextView(context);
        layout.addView(label);
        setContentView(layout);
    }

    public static ProgressHud create(Context context) {
        return new ProgressHud(context);
    }

    public ProgressHud setStyle(Style style) {
        return this;
    }

    public ProgressHud setLabel(String text) {
        label.setText(text);
        return this;
    }

    public ProgressHud setCancellable(boolean cancellable) {
        setCancelable(cancellable);
        return this;
    }
}
