/*
 * Builds analytics events for the offline-package life cycle: webview page loads, package
 * download, unzip and delete. Each event is a map tagged with a "channel" and a numeric "status"
 * whose meaning depends on that channel. All events go to DataTracker under one fixed topic, cmd,
 * action and metric. Page-load events look up the URL's cache entry and drop untracked URLs, and
 * load start and end share a LoadTimer keyed by URL to measure load time. Dispatch first leaves
 * the main looper, then sends at once in test mode or otherwise samples by sampleRate out of 100.
 */
package com.norvarel.open.offline.tracker;

import android.os.Looper;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.ThreadPool;
import com.norvarel.open.offline.H5CacheManager;
import com.norvarel.open.offline.OfflineInterceptor;
import com.norvarel.open.h5cache.CacheManager;
import com.norvarel.open.offline.data.CacheEntry;
import com.norvarel.open.offline.data.DownloadTask;
import com.norvarel.platform.datatracker.DataTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 负责离线包相关的事件跟踪
 */

public class OfflineStatsReporter {
  private static OfflineStatsReporter instance;
  /**
   * Static so the per-URL start times survive across all callers of the singleton.
   */
  private static LoadTimer loadTimer;
  /**
   * Percentage of events kept outside test mode; 10 holds only until the first getInstance call
   * replaces it with the config's max count.
   */
  private static int sampleRate = 10;
  private Random random = new Random();

  /**
   * The first call creates the instance and timer and reads the sample rate; later calls return
   * the same instance without rereading the config.
   */
  public static OfflineStatsReporter getInstance() {
    if (instance == null) {
      instance = new OfflineStatsReporter();
      loadTimer = new LoadTimer();
      sampleRate = H5CacheManager.getInstance().getConfig().getMaxCount();
    }
    return instance;
  }

  /**
   * 页面开始加载
   *
   * @param url 页面地址
   */
  public void reportLoadStart(String url) {
    if (!TextUtils.isEmpty(url)) {
      CacheEntry entry = CacheManager.getInstance().findEntry(url);
      // URLs without a cache entry produce no event and start no timer.
      if (entry == null) {
        return;
      }

      boolean offline = OfflineInterceptor.isCached(H5CacheManager.getInstance().getContext(), url);
      // Recreated on demand so a start can always be recorded.
      if (loadTimer == null) {
        loadTimer = new LoadTimer();
      }
      loadTimer.start(url);

      Map<String, Object> map = new HashMap<>();
      // For the webview channel, 1 marks load start, 2 load end and 3 load error.
      map.put("status", 1);
      map.put("url", url);
      map.put("offlineId", entry.getOfflineId());
      // True only when the interceptor reports the URL as cached and the entry has not disabled
      // offline use.
      map.put("offline", offline && !entry.isOfflineDisabled());
      map.put("type", entry.getType());
      // Concatenation turns the version into a string, so the field is always text.
      map.put("version", "" + entry.getVersion());
      map.put("isDownloaded", entry.isDownloaded() ? 1 : 0);
      map.put("channel", "webview");
      trackEvent(map);
    }
  }

  /**
   * 页面加载结束
   *
   * @param url 页面地址
   */
  public void reportLoadEnd(String url) {
    if (!TextUtils.isEmpty(url)) {
      CacheEntry entry = CacheManager.getInstance().findEntry(url);
      if (entry == null) {
        return;
      }

      boolean offline = OfflineInterceptor.isCached(H5CacheManager.getInstance().getContext(), url);
      // Elapsed milliseconds are now minus the start recorded by reportLoadStart; for example, a
      // start of 1000 and a current time of 1450 give 450. The URL is then removed from the timer.
      long loadTime = loadTimer.getStartTime(url);
      loadTime = System.currentTimeMillis() - loadTime;
      loadTimer.remove(url);

      Map<String, Object> map = new HashMap<>();
      map.put("status", 2);
      map.put("url", url);
      map.put("offlineId", entry.getOfflineId());
      map.put("offline", offline && !entry.isOfflineDisabled());
      map.put("type", entry.getType());
      map.put("version", "" + entry.getVersion());
      map.put("isDownloaded", entry.isDownloaded() ? 1 : 0);
      map.put("loadTime", loadTime);
      map.put("channel", "webview");
      trackEvent(map);
    }
  }

  /**
   * 页面加载失败
   *
   * @param url 页面地址
   * @param msg 错误信息
   */
  public void reportLoadError(String url, String msg) {
    if (!TextUtils.isEmpty(url)) {
      CacheEntry entry = CacheManager.getInstance().findEntry(url);
      if (entry == null) {
        return;
      }

      boolean offline = OfflineInterceptor.isCached(H5CacheManager.getInstance().getContext(), url);
      Map<String, Object> map = new HashMap<>();
      map.put("status", 3);
      map.put("url", url);
      map.put("offlineId", entry.getOfflineId());
      map.put("offline", offline && !entry.isOfflineDisabled());
      map.put("type", entry.getType());
      map.put("version", "" + entry.getVersion());
      map.put("isDownloaded", entry.isDownloaded() ? 1 : 0);
      map.put("msg", msg);
      map.put("channel", "webview");
      trackEvent(map);
    }
  }

  /**
   * 离线包开始下载
   *
   * @param task 下载任务
   */
  public void reportDownloadStart(DownloadTask task) {
    if (task == null) {
      return;
    }

    Map<String, Object> map = new HashMap<>();
    // For the download channel, 0 is start, 1 success and 2 failure; a null task sends nothing.
    map.put("status", 0);
    map.put("offlineId", task.getOfflineId());
    map.put("version", "" + task.getVersion());
    map.put("bagUrl", task.getBagUrl());
    map.put("channel", "download");
    trackEvent(map);
  }

  /**
   * 离线包下载成功
   *
   * @param task         下载任务
   * @param downloadTime 下载耗时
   */
  public void reportDownloadSuccess(DownloadTask task, long downloadTime) {
    if (task == null) {
      return;
    }

    Map<String, Object> map = new HashMap<>();
    map.put("status", 1);
    map.put("offlineId", task.getOfflineId());
    map.put("version", "" + task.getVersion());
    map.put("bagUrl", task.getBagUrl());
    // Reported exactly as the caller measured it.
    map.put("downloadTime", downloadTime);
    map.put("channel", "download");
    trackEvent(map);
  }

  /**
   * 离线包下载失败
   *
   * @param task 下载任务
   * @param msg  错误信息
   */
  public void reportDownloadFailure(DownloadTask task, String msg) {
    if (task == null) {
      return;
    }

    Map<String, Object> map = new HashMap<>();
    map.put("status", 2);
    map.put("offlineId", task.getOfflineId());
    map.put("version", "" + task.getVersion());
    map.put("bagUrl", task.getBagUrl());
    map.put("msg", msg);
    map.put("channel", "download");
    trackEvent(map);
  }

  /**
   * 离线包解压成功
   *
   * @param entry      离线包
   * @param unzipTime  解压耗时
   */
  public void reportUnzipSuccess(CacheEntry entry, long unzipTime) {
    if (entry == null) {
      return;
    }

    Map<String, Object> map = new HashMap<>();
    // For unzip and delete, 1 is success and 2 failure.
    map.put("status", 1);
    map.put("offlineId", entry.getOfflineId());
    map.put("version", "" + entry.getVersion());
    map.put("unzipTime", unzipTime);
    map.put("channel", "unzip");
    trackEvent(map);
  }

  /**
   * 离线包解压失败
   *
   * @param entry 离线包
   * @param msg  错误信息
   */
  public void reportUnzipFailure(CacheEntry entry, String msg) {
    if (entry == null) {
      return;
    }

    Map<String, Object> map = new HashMap<>();
    map.put("status", 2);
    map.put("offlineId", entry.getOfflineId());
    map.put("version", "" + entry.getVersion());
    map.put("msg", msg);
    map.put("channel", "unzip");
    trackEvent(map);
  }

  /**
   * 离线包删除成功
   *
   * @param entry 离线包
   * @param msg  信息
   * @param type 删除类型
   */
  public void reportDeleteSuccess(CacheEntry entry, String msg, String type) {
    if (entry == null) {
      return;
    }

    Map<String, Object> map = new HashMap<>();
    map.put("status", 1);
    // The caller's deletion category; it is written under the same "type" key that load events use
    // for the entry type.
    map.put("type", type);
    map.put("offlineId", entry.getOfflineId());
    map.put("version", "" + entry.getVersion());
    map.put("msg", msg);
    map.put("channel", "delete");
    trackEvent(map);
  }

  /**
   * 离线包删除失败
   *
   * @param entry 离线包
   * @param msg  错误信息
   * @param type 删除类型
   */
  public void reportDeleteFailure(CacheEntry entry, String msg, String type) {
    if (entry == null) {
      return;
    }

    Map<String, Object> map = new HashMap<>();
    map.put("status", 2);
    map.put("type", type);
    map.put("offlineId", entry.getOfflineId());
    map.put("version", "" + entry.getVersion());
    map.put("msg", msg);
    map.put("channel", "delete");
    trackEvent(map);
  }

  // 离线包事件 -> cmd: 5998  topic:qukan_client_collect_v2  action:4 metric:1100
  private void trackEvent(Map<String, Object> map) {
    // Every event shares these routing values and differs only in its map.
    DataTracker.CmdDataTrackerRequest request = DataTracker.newCmdEvent()
            .topic("qukan_client_collect_v2")
            .cmd(5998)
            .action("4")
            .metric("1100")
            .map(map);

    dispatchRequest(request);
  }

  /**
   * On the main looper the request is re-dispatched from a ThreadPool thread through sendRequest.
   * That second pass is off the main looper, so it reaches the send branch. The sampling decision
   * is made per event.
   */
  private void dispatchRequest(final DataTracker.CmdDataTrackerRequest request) {
    if (request != null) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        // 离开主线程后再上报
        ThreadPool.getInstance().execute(new Runnable() {
          @Override
          public void run() {
            sendRequest(request);
          }
        });
      } else {
        // Test mode sends immediately and skips sampling.
        if (H5CacheManager.getInstance().getConfig().isTestMode()) {
          request.trackImmediate();
        } else {
          // nextInt(100) yields 0 to 99, so with sampleRate 10 the values 0 to 9 pass, about one
          // event in ten. A rate of 100 or more keeps all events, and 0 or less keeps none.
          if (random.nextInt(100) < sampleRate) {
            request.track();
          }
        }
      }
    }
  }

  private void sendRequest(DataTracker.CmdDataTrackerRequest request) {
    dispatchRequest(request);
  }
}
