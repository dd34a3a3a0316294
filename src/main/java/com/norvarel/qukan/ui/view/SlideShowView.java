/*
 * Shows a swipeable carousel of pages from a SlideViewAdapter in a ViewPager, with a row of
 * indicator dots below. setSlideAdapter builds every page holder and dot up front, and
 * SlidePagerAdapter hands those prebuilt views to the pager, by position modulo the holder count
 * in infinite mode. Auto-play posts AutoPlayTask on a Handler; the task advances currentPosition
 * and sends a message whose handler moves the pager, then reposts itself. Touching the pager
 * cancels auto-play and stops the parent and any enclosing CustomRefreshLayout from stealing the
 * gesture; releasing reschedules it. Style and infinite mode must be set before setSlideAdapter,
 * because holders and dots are created there.
 */
package com.norvarel.qukan.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.qukan.ui.R;
import com.norvarel.qukan.ui.imageloader.view.NetworkImageView;
import com.norvarel.qukan.ui.refresh.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout implements View.OnClickListener {
  private ViewPager viewPager;
  private LinearLayout dotsLayout;

  private List<PageHolder> pageHolders;
  private List<View> dotViews;

  /**
   * Read when dots are created in setSlideAdapter; drag-driven bar animation runs only for the
   * value 1.
   */
  private int slideStyle = 0;// 指示器样式：0 为圆点，其他为 SlideItemView

  /**
   * Raw pager index, not reduced modulo the item count in infinite mode; AutoPlayTask advances it
   * and the handler applies it.
   */
  private int currentPosition = 0;

  private ViewPager.OnPageChangeListener pageChangeListener;
  private OnItemClickListener itemClickListener;

  private boolean infiniteScroll;
  private boolean userTouching;
  private CustomRefreshLayout refreshLayout;

  private Point downPoint;
  private Point upPoint;

  private SlideViewAdapter slideAdapter;

  private static final int DEFAULT_PERIOD = 5;

  /**
   * Static, so it is shared by every SlideShowView in the process; a newly constructed instance
   * starts scheduling if any earlier call left it true.
   */
  private static boolean autoPlay = false;
  /**
   * Selects how the task is queued: postDelayed without the token when true, postAtTime with the
   * token when false.
   */
  private static boolean delayedPlay = false;

  private int timePeriod = DEFAULT_PERIOD;

  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (viewPager.getAdapter().getCount() > 0) {
        viewPager.setCurrentItem(currentPosition);
      }
      super.handleMessage(msg);
    }
  };
  private Object token = new Object();  // 用于在消息队列中管理message

  private Runnable autoPlayTask = new AutoPlayTask();

  public SlideViewAdapter getSlideViewAdapter(){
      return this.slideAdapter;
  }

  public SlideShowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initLists();
    initView(context);
    if (autoPlay) {
      scheduleAutoPlay();
    }
  }

  public void setInfiniteScroll(boolean infinite) {
    infiniteScroll = infinite;
  }

  public void setAutoPlay(boolean ap) {
    Logger.warn("slide", "slide setAutoPlay() called");
    autoPlay = ap;
    if (!autoPlay) {
      cancelAutoPlay();
    } else {
      scheduleAutoPlay();
    }
  }

  /**
   * Unlike setAutoPlay, this switches to delayed mode, so the first advance comes a full period
   * from now and later ones are re-posted with postDelayed. Delayed mode stays on until
   * scheduleAutoPlay resets it.
   */
  public void setAutoPlayAndStart(boolean ap) {
    Logger.warn("slide", "slide setAutoPlay() called");
    autoPlay = ap;
    if (!autoPlay) {
      cancelAutoPlay();
    } else {
      // In delayed mode the task is posted without the token; cancelAutoPlay removes it too.
      delayedPlay = true;
      if (handler != null) {
        handler.removeCallbacksAndMessages(token);
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, TimeUnit.SECONDS.toMillis(timePeriod));
      }
    }
  }

  public void setTimePeriod(int period) {
    // Ignores zero, negative and unchanged values; otherwise restarts a running timer so the new
    // period applies right away.
    if (this.timePeriod != period && period > 0) {
      this.timePeriod = period;
      if (autoPlay) {
        setAutoPlay(false);
        setAutoPlay(true);
      }
    }
  }

  /**
   * Resets delayed mode, so the task is queued with the token at now plus the period, e.g. 5000 ms
   * later at the default.
   */
  private void scheduleAutoPlay() {
    delayedPlay = false;
    scheduleAutoPlayAt(SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(timePeriod));
  }

  public void setSlideItemStyle(int style){
    this.slideStyle = style;
  }

  /**
   * t is an absolute uptime in milliseconds; in delayed mode it is ignored and the task runs one
   * full period from now instead.
   */
  private void scheduleAutoPlayAt(long t) {
    if (handler != null) {
      handler.removeCallbacksAndMessages(token);
      if (delayedPlay) {
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, TimeUnit.SECONDS.toMillis(timePeriod));
      } else {
        handler.postAtTime(autoPlayTask, token, t);
      }
    }
  }

  public void setOnPageItemClickListener(OnItemClickListener onItemClickListener) {
    this.itemClickListener = onItemClickListener;
  }

  /**
   * Both removals are needed because the task may be queued either with the token (postAtTime) or
   * without it (postDelayed).
   */
  private void cancelAutoPlay() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(token);
      handler.removeCallbacks(autoPlayTask);
    }
  }

  public int getCurrentItem() {
    return currentPosition;
  }

  /**
   * Stores the index as given, so in infinite mode callers pass a raw pager index; auto-play
   * continues from it.
   */
  public void setCurrentItem(int index) {
    viewPager.setCurrentItem(index);
    currentPosition = index;
  }

  private void initLists() {
    pageHolders = new ArrayList<>();
    dotViews = new ArrayList<>();
  }

  public void setSlideAdapter(SlideViewAdapter adapter) {
    Logger.warn("slide", "slide setSlideAdapter() called");
    // With fewer than two items infinite mode is switched off, and a later adapter does not switch
    // it back on.
    if (adapter != null) {
      if (adapter.getItemCount() < 2) {
        infiniteScroll = false;
      }
    }
    // A replacement adapter is only accepted if the current one declares it compatible; otherwise,
    // or for a null adapter, the call does nothing.
    if (checkAdapter(adapter)) {
      if (autoPlay) {
        cancelAutoPlay();
      }
      slideAdapter = adapter;
      pageHolders.clear();
      dotViews.clear();
      dotsLayout.removeAllViews();
      // Each page view's id is a base plus its item index, and onClick subtracts the same base to
      // recover the index; dots use a separate base.
      for (int i = 0; i < slideAdapter.getItemCount(); i++) {
        PageHolder pageHolder = slideAdapter.createHolder(i, viewPager);
        pageHolder.itemView.setId(0x6f060001 + i);
        pageHolder.itemView.setOnTouchListener(touchListener);
        pageHolder.itemView.setOnClickListener(this);
        pageHolders.add(pageHolder);
        View dot = createDot(0x6f066001 + i);
        dotViews.add(dot);
        dotsLayout.addView(dot);
      }
      // A second set of holders doubles the list to 2n entries, and instantiateItem picks position
      // % 2n. For example, with 3 items position 7 maps to holder 1, which shows item 1. Both
      // copies share ids, so clicks on either report the same item index.
      if (infiniteScroll) {
        for (int i = 0; i < slideAdapter.getItemCount(); i++) {
          PageHolder pageHolder = slideAdapter.createHolder(i, viewPager);
          pageHolder.itemView.setId(0x6f060001 + i);
          pageHolder.itemView.setOnTouchListener(touchListener);
          pageHolder.itemView.setOnClickListener(this);
          pageHolders.add(pageHolder);
        }
      }
      // Marks the first dot to match page 0; a lone dot is hidden because there is nothing to
      // switch between.
      if (!dotViews.isEmpty()) {
        dotViews.get(0).setSelected(true);
      }
      if (dotViews.size() == 1) {
        dotViews.get(0).setVisibility(INVISIBLE);
      }
      // A fresh adapter makes the pager rebuild its pages; getCount reads slideAdapter and
      // infiniteScroll live.
      viewPager.setAdapter(new SlidePagerAdapter());
      viewPager.setCurrentItem(0);
      if (autoPlay) {
        scheduleAutoPlay();
      }
    }
  }

  private boolean checkAdapter(SlideViewAdapter adapter) {
    // With no current adapter, any non-null adapter is accepted.
    return adapter != null && (slideAdapter == null || slideAdapter.isAdapterCompatible(adapter));
  }

  public void setDotLinVisible(boolean isVisible) {
    dotsLayout.setVisibility(isVisible ? VISIBLE : INVISIBLE);
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    pageChangeListener = listener;
  }

  private View createDot(int id) {
    View dot;
    // Default dots are 5 dp squares with a 5 dp left margin; their look comes from the selector
    // drawable and the selected state.
    int size = ScreenUtil.dp2px(getContext(), 5);
    if (slideStyle == 0) {
      dot = new View(getContext());
      dot.setId(id);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
      lp.leftMargin = size;
      dot.setLayoutParams(lp);
      dot.setBackgroundResource(R.drawable.selector_slide_dot);
    } else {
      // Any other style uses a 10x4 dp SlideItemView bar with 1 dp side margins.
      SlideItemView itemView = new SlideItemView(getContext());
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dp2px(getContext(), 10), ScreenUtil.dp2px(getContext(), 4));
      lp.setMargins(ScreenUtil.dp2px(getContext(), 1), 0, ScreenUtil.dp2px(getContext(), 1), 0);
      itemView.setLayoutParams(lp);
      itemView.setId(id);
      itemView.initPaint();
      dot = itemView;
    }
    return dot;
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_slide_view, this, true);

    dotsLayout = (LinearLayout) findViewById(R.id.vslideview_lin_dots);
    viewPager = (ViewPager) findViewById(R.id.vslideview_viewpager);
    viewPager.setFocusable(true);
    viewPager.setAdapter(new SlidePagerAdapter());
    viewPager.addOnPageChangeListener(new PageChangeListener());
    // Returns false so the ViewPager still receives every event. Any action other than up or
    // cancel, such as down or move, marks the touch and stops auto-play.
    viewPager.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        lockParentScroll(true);
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            lockParentScroll(false);
            userTouching = false;
            // After the finger lifts, the next auto-advance comes after half the normal period,
            // for example 2.5 s at the default 5 s, when auto-play is on.
            if (autoPlay) scheduleAutoPlayAt(SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(timePeriod) / 2);
            break;
          default:
            userTouching = true;
            cancelAutoPlay();
            break;
        }
        return false;
      }
    });

    // Posted so the walk runs after the view is attached and has parents. The match is by exact
    // class, so subclasses of CustomRefreshLayout are not found.
    post(new Runnable() {
      @Override
      public void run() {
        ViewParent vp = getParent();
        while (vp != null) {
          if (vp.getClass().equals(CustomRefreshLayout.class)) {
            refreshLayout = (CustomRefreshLayout) vp;
            break;
          }
          vp = vp.getParent();
        }
      }
    });
  }

  /**
   * Keeps ancestors from intercepting the horizontal drag and disables the refresh layout while
   * the pager is held, re-enabling it on release.
   */
  private void lockParentScroll(boolean isLocking) {
    requestDisallowInterceptTouchEvent(isLocking);
    if (refreshLayout != null) {
      refreshLayout.setEnabled(!isLocking);
    }
  }

  @Override
  public void onClick(View v) {
    // For example, a page whose id is the base plus 2 reports position 2.
    int pos = v.getId() - 0x6f060001;
    if (itemClickListener != null) {
      itemClickListener.onItemClick(v, pos);
    }
  }

  @Override
  protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
  }

  @Override
  protected void onDetachedFromWindow() {
    Logger.warn("slide", "slide onDetachedFromWindow() visible");
    // Drawable callbacks on page images are cleared and pending auto-play posts removed, so
    // nothing keeps redrawing or advancing a detached view.
    releaseDrawables();
    cancelAutoPlay();
    super.onDetachedFromWindow();
  }

  /**
   * Records raw screen coordinates of the last down and up on any page for getDownAndUp; returns
   * false so the click listener still fires.
   */
  private OnTouchListener touchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          downPoint = new Point((int) event.getRawX(), (int) event.getRawY());
          break;
        case MotionEvent.ACTION_UP:
          upPoint = new Point((int) event.getRawX(), (int) event.getRawY());
          break;
      }
      return false;
    }
  };

  private void releaseDrawables() {
    for (int i = 0; i < pageHolders.size(); i++) {
      ImageView imageView = pageHolders.get(i).image;
      if (imageView != null) {
        Drawable d = imageView.getDrawable();
        if (d != null) d.setCallback(null);
      }
    }
  }

  private class SlidePagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
      if (!infiniteScroll) {
        return slideAdapter == null ? 0 : slideAdapter.getItemCount();
      } else {
        // Infinite mode reports Integer.MAX_VALUE pages so swiping effectively never reaches an
        // end.
        return slideAdapter == null || slideAdapter.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
      }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
      return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
      Logger.warn("slide", "instantiateItem: position " + position);
      View view;
      if (!infiniteScroll) {
        PageHolder pageHolder = pageHolders.get(position);
        view = pageHolder.itemView;
        ((ViewPager) container).addView(view);
      } else {
        // The same holder can still be attached at another position, so it is detached before
        // being added here.
        int index = position % pageHolders.size();
        PageHolder pageHolder = pageHolders.get(index);
        view = pageHolder.itemView;
        if (view.getParent() != null) {
          ((ViewGroup) view.getParent()).removeView(view);
        }
        ((ViewPager) container).addView(view);
      }
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      if (object != null && container != null) {
        container.removeView((View) object);
      }
    }

    @Override
    public void finishUpdate(View container) {

    }
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * False after a drag starts and true once the pager settles, so an idle state with false means
     * the drag ended without a page change.
     */
    boolean settled = false;

    // 当滑动状态改变时调用
    @Override
    public void onPageScrollStateChanged(int scrollState) {
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(scrollState);
      }
      switch (scrollState) {
        case ViewPager.SCROLL_STATE_IDLE:
          // 不滚动状态
          if (!infiniteScroll) {
            // Without infinite mode, dragging past an end and releasing wraps around: with 3
            // pages, pulling beyond page 2 jumps to 0, and pulling before page 0 jumps to 2.
            if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !settled) {
              viewPager.setCurrentItem(0);
            } else if (viewPager.getCurrentItem() == 0 && !settled) {
              viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
            }
          }
          break;
        case ViewPager.SCROLL_STATE_DRAGGING:
          // 拖动状态
          settled = false;
          break;
        case ViewPager.SCROLL_STATE_SETTLING:
          // 滚动状态
          settled = true;
          break;
      }
    }

    // 当前页面被滑动时调用
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
      if (slideStyle == 1) {
        updateDotsOnScroll(position, positionOffset);
      }
    }

    // 当新的页面被选中时调用
    @Override
    public void onPageSelected(int position) {
      int pos = position;
      if (!infiniteScroll) {

      } else {
        // Maps the pager index to an item index, e.g. position 7 with 3 items gives dot 1.
        pos = pos % slideAdapter.getItemCount();
      }
      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(pos);
      }
      // The raw index is kept so auto-play advances from the pager's real position.
      currentPosition = position;
      for (int i = 0; i < dotViews.size(); i++) {
        if (i == pos) {
          dotViews.get(pos).setSelected(true);
        } else {
          dotViews.get(i).setSelected(false);
        }
      }
    }
  }

  /**
   * Transfers the bar's stretch between the selected dot and its neighbour as the page is dragged.
   * Moving forward from dot 2 with offset 0.3, dot 2 gets 0.7 and dot 3, or dot 0 after the last,
   * gets 0.3. The casts rely on style 1, which makes every dot a SlideItemView.
   */
  private void updateDotsOnScroll(int position, float positionOffset) {
    if (infiniteScroll) {
      position = position % slideAdapter.getItemCount();
    }
    int nowPostion = getNowPostion();

    // Moving backward, or wrapping from dot 0 to the last dot: dragging from dot 2 toward 1 with
    // offset 0.6 gives dot 2 0.6 and dot 1 0.4.
    if (position < nowPostion || (nowPostion == 0 && position == dotViews.size() - 1)) {
      if (nowPostion == 0 && position == dotViews.size() - 1) {
        position = dotViews.size() - 1;
      }
      ((SlideItemView) dotViews.get(nowPostion)).setPercentage(positionOffset);
      ((SlideItemView) dotViews.get(position)).setPercentage(1 - positionOffset);
    } else {
      ((SlideItemView) dotViews.get(nowPostion)).setPercentage(1 - positionOffset);
      if (dotViews.size() > nowPostion + 1) {
        ((SlideItemView) dotViews.get(nowPostion + 1)).setPercentage(positionOffset);
      } else {
        ((SlideItemView) dotViews.get(0)).setPercentage(positionOffset);
      }
    }
    // An offset of 0 means a page sits fully in place, so selection is re-synced; setSelected also
    // snaps each bar to 1 or 0.
    if (positionOffset <= 0) {
      for (int i = 0; i < dotViews.size(); i++) {
        if (i == position) {
          dotViews.get(position).setSelected(true);
        } else {
          dotViews.get(i).setSelected(false);
        }
      }
    }
  }

  /**
   * 获取当前显示的图点
   */
  private int getNowPostion() {
    // Returns the first selected dot, or 0 when none is selected or there are no dots.
    if (!dotViews.isEmpty()) {
      for (int i = 0; i < dotViews.size(); i++) {
        if (dotViews.get(i).isSelected()) {
          return i;
        }
      }
    }
    return 0;
  }

  private class AutoPlayTask implements Runnable {
    @Override
    public void run() {
      // Runs on the handler's thread and locks on the view itself.
      synchronized (SlideShowView.this) {
        Logger.warn("slide", "slide run() called");
        if (handler != null) {
          if (slideAdapter != null && slideAdapter.getItemCount() > 1) {
            if (!infiniteScroll) {
              // Without infinite mode the index wraps, e.g. with 3 items 2 becomes 0.
              currentPosition = (currentPosition + 1) % slideAdapter.getItemCount();
            } else {
              currentPosition = (currentPosition + 1) % Integer.MAX_VALUE;
            }
            handler.obtainMessage().sendToTarget();
            // Posting itself again keeps the cycle going until cancelAutoPlay removes it.
            if (delayedPlay) {
              handler.postDelayed(this, TimeUnit.SECONDS.toMillis(timePeriod));
            } else {
              handler.postAtTime(this, token, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(timePeriod));
            }
          }
        }
      }
    }
  }

  /**
   * Items supply the page count. createHolder builds the page view for one index, and
   * isAdapterCompatible decides whether a replacement adapter is accepted.
   */
  public static abstract class SlideViewAdapter<V, H extends PageHolder> {
    protected List<V> items;

    public int getItemCount() {
      return items == null ? 0 : items.size();
    }

    public abstract H createHolder(int pos, ViewGroup root);

    public abstract boolean isAdapterCompatible(SlideViewAdapter adapter);
  }

  public static abstract class PageHolder {
    protected NetworkImageView image;
    protected View itemView;
  }

  public interface OnItemClickListener {
    void onItemClick(View v, int pos);
  }

  /**
   * Never returns nulls: zero points are returned until a touch is recorded. The array holds the
   * same Point objects the touch listener assigns.
   */
  public Point[] getDownAndUp() {
    if (downPoint == null) downPoint = new Point();
    if (upPoint == null) upPoint = new Point();
    return new Point[]{downPoint, upPoint};
  }
}
