package com.norvarel.qukan.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import com.norvarel.qukan.pop.model.PopData;

import java.util.List;

/**
 * Queued dialog limited to the pages its scopes name ("global": every page).
 */
public class BasePopDialog extends BaseDialog {

    public BasePopDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Activity class names, or "global"; null puts no limit.
     */
    protected List<String> getScopes() {
        return null;
    }

    @Override
    public boolean accept(PopData data) {
        List<String> scopes = getScopes();
        // A null list accepts every page. Otherwise the page's activity class name must be listed,
        // unless "global" is.
        return scopes == null || scopes.contains("global") || scopes.contains(data.page);
    }

    /**
     * Takes over the given dialog's dismiss listener (for a dialog built as its copy).
     */
    public void copyFrom(BasePopDialog dialog) {
        // Only the dismiss listener is taken over. Other state of the given dialog stays with it.
        dismissListener = dialog.dismissListener;
    }
}
