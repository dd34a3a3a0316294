/*
 * Sets a fixed pop policy for login dialogs. buildPop returns null, so showIn for another host
 * only logs a warning. The dialog accepts every event and reports priority 1048577 and
 * interference level 5. In resolveConflict, another pop of the same class is cancelled with event
 * 3, levels 1 to 2 are cancelled and levels 3 to 5 are hidden with event 1, each returning 2.
 * Level Integer.MAX_VALUE is sent event 2 and the method returns 1. Any other level is left alone
 * and the method returns 2.
 */
package com.norvarel.open.biz.login.ui.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norvarel.qukan.pop.Pop;
import com.norvarel.qukan.pop.model.PopData;

public abstract class PopDialog extends LoginBaseDialog {

    public PopDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public Pop buildPop(Context context) {
        return null;
    }

    @Override
    public boolean accept(PopData event) {
        return true;
    }

    @Override
    public int getPriority() {
        return 1048577;
    }

    @Override
    public int getInterferenceLevel() {
        return 5;
    }

    @Override
    public int resolveConflict(Pop pop) {
        int state = 2;
        // The classes must match exactly, so a subclass instance counts as a different pop and
        // goes by its interference level.
        if (pop.getClass().equals(getClass())) {
            pop.onPopEvent(3);
        } else {
            switch (pop.getInterferenceLevel()) {
                case 1:
                case 2:
                    pop.onPopEvent(3);
                    break;
                case 3:
                case 4:
                case 5:
                    pop.onPopEvent(1);
                    break;
                case Integer.MAX_VALUE:
                    pop.onPopEvent(2);
                    state = 1;
                    break;
                default:
                    break;
            }
        }
        return state;
    }

}
