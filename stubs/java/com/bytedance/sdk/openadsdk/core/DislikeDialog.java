// Part of the ad SDK stand-in: the dislike dialog (core type "n"), a list of the ad's reasons, in
// the app's own layout when it gave one.
package com.bytedance.sdk.openadsdk.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.d;
import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.x;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog implements n {
    private final Context context;
    private final List<d> reasons;
    private final x layout;
    private n.a callback;

    public DislikeDialog(Context context, List<d> reasons, x layout) {
        this.context = context;
        this.reasons = reasons;
        this.layout = layout;
    }

    /** The reasons a placeholder ad offers. */
    static List<d> placeholderReasons() {
        List<d> reasons = new ArrayList<>();
        reasons.add(new d("1", "不感兴趣"));
        return reasons;
    }

    @Override
    public void a(n.a callback) {
        this.callback = callback;
    }

    @Override
    public void a() {
        final String[] names = new String[reasons.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = reasons.get(i).b();
        }
        final Dialog dialog;
        if (layout == null) {
            dialog = new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (callback != null) callback.a(which, names[which]);
                }
            }).create();
        } else {
            dialog = new Dialog(context);
            View content = LayoutInflater.from(context).inflate(layout.a(), null);
            for (int id : layout.b()) {
                ListView list = content.findViewById(id);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        if (callback != null) callback.a(position, names[position]);
                    }
                });
            }
            if (layout.c() != null) {
                dialog.setContentView(content, layout.c());
            } else {
                dialog.setContentView(content);
            }
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) callback.a();
            }
        });
        dialog.show();
    }
}
