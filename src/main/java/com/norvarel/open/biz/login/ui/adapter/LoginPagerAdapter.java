/*
 * Builds a fixed four-page pager of login forms, with one page each for phone code, account, fast
 * and WeChat login. Each page inflates its own layout and creates a matching view holder, which
 * ButterKnife binds and which gets the listener that is current at that moment, so setListener
 * must run before pages are built. Views and holders are cached by position, so recordSelection
 * can notify the selected page's holder and destroyHolders can unbind every holder built so far.
 * Each selection also bumps a counter that is persisted through SpUtils.
 */
package com.norvarel.open.biz.login.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.error.LoginConfig;
import com.norvarel.open.biz.login.ui.holder.AccountLoginViewHolder;
import com.norvarel.open.biz.login.ui.holder.FastLoginViewHolder;
import com.norvarel.open.biz.login.ui.holder.LoginActionListener;
import com.norvarel.open.biz.login.ui.holder.PhoneLoginViewHolder;
import com.norvarel.open.biz.login.ui.holder.V2BaseLoginViewHolder;
import com.norvarel.open.biz.login.ui.holder.WechatLoginViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Caches filled by instantiateItem and keyed by page position; a position that is instantiated
     * again overwrites its earlier entry.
     */
    private Map<Integer, View> viewMap;
    private Map<Integer, V2BaseLoginViewHolder> holderMap;
    private List<String> items;
    private LoginActionListener listener;
    /**
     * These three values are copied from LoginConfig once, at construction, so later changes to
     * LoginConfig are not seen by this adapter.
     */
    private String configKey;
    private boolean configEnabled;
    private String configValue;
    /**
     * Counts selections made through this adapter instance only; it starts at 0 for every new
     * adapter, so the persisted value restarts too.
     */
    private int selectCount = 0;

    /**
     * Index i of tabKeys and tabTitles describes the same tab, in the same order as the positions
     * in instantiateItem: 0 phone, 1 account, 2 fast, 3 WeChat.
     */
    public static final String[] tabKeys = {"tel_login", "account_login",
                                            "fast_login", "wechat_login"};
    public static final String[] tabTitles = {"手机验证码", "账号密码", "一键登录", "微信登录"};

    public LoginPagerAdapter(Context context) {
        this.context = context;
        this.viewMap = new HashMap<>(4);
        this.holderMap = new HashMap<>(4);
        this.configKey = LoginConfig.configKey;
        this.configEnabled = LoginConfig.configEnabled;
        this.configValue = LoginConfig.configValue;
    }

    /**
     * A null list is replaced by an empty one, so items is never null after this constructor.
     */
    public LoginPagerAdapter(Context context, List items) {
        this(context);
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    public LoginPagerAdapter setListener(LoginActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getCount() {
        // The page count is always 4 and does not depend on items.
        return 4;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        V2BaseLoginViewHolder holder = null;
        // Only positions 1 to 3 are matched explicitly; 0 and any other value fall through to the
        // phone login page.
        if (position == 3) {
            view = inflater.inflate(R.layout.view_wechat_login, container, false);
            holder = new WechatLoginViewHolder(context, view, listener);
        } else if (position == 2) {
            view = inflater.inflate(R.layout.view_fast_login, container, false);
            holder = new FastLoginViewHolder(context, view, listener);
        } else if (position == 1) {
            view = inflater.inflate(R.layout.view_account_login, container, false);
            holder = new AccountLoginViewHolder(context, view, listener);
        } else {
            view = inflater.inflate(R.layout.view_phone_login, container, false);
            holder = new PhoneLoginViewHolder(context, view, listener);
        }

        // Binding comes first so the holder's view fields are filled before showLoginOptions uses
        // them.
        ButterKnife.bind(holder, view);
        holder.showLoginOptions();
        viewMap.put(position, view);
        holderMap.put(position, holder);

        // When the container already has children, page 0 is inserted at index 0 so it stays first
        // in child order; every other page is appended.
        if (container.getChildCount() == 0) {
            container.addView(view);
        } else if (position == 0) {
            container.addView(view, 0);
        } else {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view removed is the one cached for this position, and both cache entries are kept.
        if (position >= 0 && position < viewMap.size()) {
            container.removeView(viewMap.get(position));
        }
    }

    /**
     * 记录选择次数
     */
    public void recordSelection(int position) {
        // For example, the third call on one adapter writes 3 under "key_select_num".
        selectCount++;
        SpUtils.putValue(context, "key_select_num", selectCount);
        // There is no holder yet for a page that has not been instantiated, so selecting it only
        // updates the count.
        if (holderMap != null && position >= 0 && holderMap.get(position) != null) {
            holderMap.get(position).onViewShown();
        }
    }

    /**
     * 解绑定样式
     */
    public void destroyHolders() {
        // After unbinding, the map is cleared, so recordSelection finds no holder until pages are
        // instantiated again.
        if (holderMap != null && holderMap.size() > 0) {
            for (int pos : holderMap.keySet()) {
                holderMap.get(pos).unbindViews();
            }
        }
        holderMap.clear();
    }
}
