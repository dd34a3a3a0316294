/*
 * Shows a splash ad over the game, with a progress bar and status text that advance while the game
 * loads. show() reads the server config held by RequestConfigHolder, takes its timing values,
 * resets state and starts the ad through AdSdk; with no config the view hides at once.
 * refreshProgress() polls every 100 ms, moving the bar toward 95 and changing the text, until
 * loading is marked finished or 15 seconds pass, and then calls enableSkip(). enableSkip() waits
 * until minShowTime has elapsed and then closes the view after skipDelay or at once, and dismiss()
 * fills the bar and hides the view 300 ms later.
 */
package com.norvarel.game.words.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.game.ad.AdSdk;
import com.norvarel.game.words.R;
import com.norvarel.game.words.RequestConfigHolder;
import com.norvarel.game.words.request.model.AppConfig;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ADSplashView extends RelativeLayout {
    //开屏广告开始加载的时间
    private long startTime = 0;
    //开屏广告展示时长
    private long skipDelay = 8 * 1000;
    //预计开屏广告加载时长，用做进度条计算
    private long expectedLoadTime = 15 * 1000;
    //开屏广告最短展示时长
    private long minShowTime = 6 * 1000;
    //标识开屏广告是否加载完毕
    private boolean loadFinished = false;
    //标识开屏广告是否准备消失
    private boolean pendingSkip = false;

    /**
     * Last target passed to setProgress, from 0 to 100; each new animation starts from this value.
     */
    private int progress = 0;

    public ADSplashView(Context context) {
        this(context, null);
    }

    public ADSplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Every constructor ends here, so startTime is first set at inflation; resetState() later
     * moves it to the moment the ad is bound.
     */
    public ADSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        startTime = System.currentTimeMillis();
        LayoutInflater.from(context).inflate(R.layout.view_ad_splash, this);
        // Tapping the close label dismisses the view; resetState() hides this label until
        // enableSkip() shows it.
        findViewById(R.id.ad_splash_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setProgress(0, false);
    }


    /**
     * 展示开屏广告
     */
    public void show() {
        if (RequestConfigHolder.getInstance().hasRequestConfig()) {
            bindAd(RequestConfigHolder.getInstance().getRequestConfig());
        } else {
            dismiss();
        }
    }

    /**
     * 绑定广告数据
     *
     * @param config 服务端下发的配置
     */
    private void bindAd(AppConfig config) {
        if (config == null || config.adConfig == null) {
            return;
        }
        // Server values replace the defaults. A load time or minimum show time of 0 falls back to
        // 6000 ms, but a skipTime of 0 is kept and later makes enableSkip() close the view at
        // once.
        skipDelay = config.adConfig.skipTime;
        minShowTime = config.adConfig.minShowTime;
        expectedLoadTime = config.adConfig.loadTime;
        if (expectedLoadTime == 0L)
            expectedLoadTime = 6 * 1000;
        if (minShowTime == 0L)
            minShowTime = 6 * 1000;

        // The reset runs before the ad starts, so the minimum-show and progress timings count from
        // this moment.
        resetState();
        LinearLayout adView = findViewById(R.id.ad_splash_view);
        // The slot id is built from the config's gameId; the rest of the string is fixed text.
        String adSlotId = "gmc.gapp." + config.adConfig.gameId + ".YOUR_AD_KEY.kp.YOUR_AD_SLOT_ID";
        AdSdk.showAd(getContext(), config.adConfig.adAppId, config.adConfig.adCodeId, adSlotId, adView, new AdSdk.AdListener() {
            @Override
            public void onAdShow() {

            }

            // Closing the ad hides the whole splash; onAdShow does nothing here.
            @Override
            public void onAdClose() {
                dismiss();
            }

        });
    }

    /**
     * 设置进度条
     *
     * @param newProgress 新的进度
     * @param smooth      是否需要平滑过渡
     */
    public void setProgress(int newProgress, boolean smooth) {
        // The animator starts from the last stored target, and the new target is stored before the
        // animation ends, so a call made mid-animation starts from the old target rather than from
        // the width on screen.
        ValueAnimator animator = ValueAnimator.ofInt(progress, newProgress);
        progress = newProgress;
        animator.setDuration(300);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                View progressView = findViewById(R.id.ad_splash_progress);
                // Only exactly 100 switches to the full-bar image; any other value uses the
                // regular one.
                if (currentValue == 100) {
                    progressView.setBackgroundResource(R.mipmap.q_progress_con_100);
                } else {
                    progressView.setBackgroundResource(R.mipmap.q_progress_con);
                }
                RelativeLayout.LayoutParams params = (LayoutParams) progressView.getLayoutParams();
                // Width scales linearly with 280 dp: 50 gives half of dp2px(280), and 100 gives
                // the full width.
                params.width = currentValue * DensityUtil.dp2px(280) / 100;
                progressView.setLayoutParams(params);
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * 允许开屏广告自动退出
     */
    public void enableSkip() {
        // Before minShowTime has passed, the request is only recorded; refreshProgress() keeps
        // polling and calls this method again once the time is reached.
        if (System.currentTimeMillis() - startTime < minShowTime) {
            pendingSkip = true;
        } else {
            pendingSkip = false;
            TextView closeView = findViewById(R.id.ad_splash_close);
            closeView.setText("跳过");
            // Setting loadFinished stops refreshProgress() from rescheduling itself through its
            // unfinished branch.
            loadFinished = true;
            setProgress(100, true);
            // A positive skipDelay shows the skip label and closes after that delay; zero or a
            // negative value hides the label and closes right away.
            if (skipDelay > 0) {
                closeView.setVisibility(VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, skipDelay);
            } else {
                closeView.setVisibility(GONE);
                dismiss();
            }
        }
    }

    /**
     * 重置开屏广告相关状态
     */
    private void resetState() {
        // Called only from bindAd. It restores the hidden label, the empty bar and the visible
        // view, then starts the polling loop.
        pendingSkip = false;
        startTime = System.currentTimeMillis();
        loadFinished = false;
        findViewById(R.id.ad_splash_close).setVisibility(GONE);
        setProgress(0, false);
        setVisibility(VISIBLE);
        refreshProgress();
    }

    private void dismiss() {
        // Marking the load finished ends the polling loop, and the 300 ms delay lets the 300 ms
        // bar animation reach 100 before the view is hidden.
        loadFinished = true;
        setProgress(100, true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 300);
    }

    @SuppressLint("SetTextI18n")
    private void refreshProgress() {
        if (pendingSkip && System.currentTimeMillis() - startTime >= minShowTime) {
            enableSkip();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling ends when loading is marked finished or after a fixed 15 seconds,
                // whatever expectedLoadTime is.
                if (!(loadFinished || System.currentTimeMillis() - startTime >= 15 * 1000))
                    refreshProgress();
                else {
                    enableSkip();
                    // A skip deferred for minShowTime keeps the polling going until it runs.
                    if (pendingSkip)
                        refreshProgress();
                }
            }
        }, 100);
        // The bar target is elapsed time scaled so that expectedLoadTime maps to 95. With 6000 ms
        // expected and 3000 ms elapsed, 3000*95/6000 gives 47. The cap at 95 means only a finished
        // load shows 100.
        int currentProgress = (int) ((System.currentTimeMillis() - startTime) * 95 / expectedLoadTime);
        currentProgress = currentProgress > 95 ? 95 : currentProgress;
        setProgress(loadFinished ? 100 : currentProgress, true);
        final long time = System.currentTimeMillis() - startTime;
        String text;
        // The status text follows elapsed-time bands: before 0.5 s, 0.5 to 2.5 s, 2.5 to 4 s, 4 to
        // 5.5 s, 5.5 to 7 s, and from 7 s on.
        if (time < 500) {
            text = "正在连接服务器";
        } else if (time < 2500) {
            text = "游戏正在努力加载...";
        } else if (time < 4000) {
            text = "努力加载中，看看广告休息一会儿~";
        } else if (time < 5500) {
            text = "游戏正在努力加载...";
        } else if (time < 7000) {
            text = "努力加载中，看看广告休息一会儿~";
        } else {
            text = "游戏正在努力加载...";
        }
        ((TextView) findViewById(R.id.ad_splash_text)).setText(text);
    }

}
