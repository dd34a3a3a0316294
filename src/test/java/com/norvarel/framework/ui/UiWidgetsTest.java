package com.norvarel.framework.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norvarel.framework.ui.callback.ResultCallback;
import com.norvarel.framework.ui.topbar.IconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void iconViewClickReachesItsCallback() {
        IconView iconView = new IconView(app, null);
        final int[] calls = {0};
        iconView.setCallback(new ResultCallback<Object>() {
            @Override
            public void accept(Object o) {
                calls[0]++;
            }
        });
        iconView.setIconId(android.R.drawable.ic_menu_close_clear_cancel);

        iconView.findViewById(R.id.iv_web_top_icon).performClick();
        assertEquals(1, calls[0]);
    }
}
