/*
 * Downloads, checks and unpacks a zip of native player libraries, and records where the unpacked
 * set lives so the player can load it. startDownload queues one DownloadTask on a single
 * background thread. The task fetches the zip or reuses a saved one, checks its MD5, unzips it
 * into a fresh folder under the app files directory, and checks each library against its .md5
 * file. Results are kept in shared preferences: the zip path, the folder name and the MD5 of the
 * last good package. The task then posts to a main-thread Handler, which frees the task slot and,
 * on success, runs the registered PlayerInit.
 */
package com.norvarel.open.qbase.player;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.framework.core.crypto.FileHashUtil;
import com.norvarel.framework.http.napi.Configure;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.HttpResponse;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.StreamBody;
import com.norvarel.framework.http.napi.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Desc: 播放器so包下载管理类
 */

public class PlayerSoManager {

	private static final String TAG = PlayerSoManager.class.getSimpleName();

	private volatile static PlayerSoManager instance;

	/**
	 * soUrl and soMd5 hold the last non-empty pair given to startDownload, which retryDownload
	 * reuses.
	 */
	private String soUrl;

	private String soMd5;

	private PlayerSoManager() {
	}

	public static PlayerSoManager getInstance() {

		if (instance == null) {
			synchronized (PlayerSoManager.class) {
				if (instance == null) {
					instance = new PlayerSoManager();
				}
			}
		}

		return instance;
	}

	/**
	 * One worker thread, so download tasks run one after another, never in parallel.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Holds the running player task under TASK_IDX_PLAYER; needDownload refuses while an entry
	 * exists, and the Handler removes it when the task reports back.
	 */
	private Map<Integer, DownloadTask> downloadTasks = new ConcurrentHashMap<>();

	private static final int TASK_IDX_PLAYER = 7;//播放器的taskIdx为7

	/**
	 * Incremented once per created task and passed on as its taskId; retryDownload stops once it
	 * passes 8.
	 */
	private AtomicInteger retryCount = new AtomicInteger();

	private String getSoUrl() {
		PlayerConfig config = getPlayerConfig();
		return config == null ? "" : config.getSoUrl();

	}

	private String getSoMd5() {
		PlayerConfig config = getPlayerConfig();
		return config == null ? "" : config.getSoMd5();
	}

	private PlayerConfig getPlayerConfig() {
		return ServiceManager.getService(PlayerConfig.class);
	}

	public void downloadConfigured() {
		startDownload(getSoUrl(), getSoMd5());
	}

	/**
	 * Params are saved before the checks, so a later retryDownload can reuse them even when this
	 * call returns early, for example when the network is down.
	 */
	public void startDownload(String url, String md5) {
		saveParams(url, md5);
		if (!needDownload(url, md5)) {
			return;
		}

		if (!NetworkUtil.isNetworkConnected(App.get())) {
			report("before_down_network", "network not connected");
			return;
		}

		// incrementAndGet gives each task a number one higher than the last, starting at 1.
		DownloadTask task = new DownloadTask(url, md5, retryCount.incrementAndGet(), handler);

		try {
			executor.execute(task);
			downloadTasks.put(TASK_IDX_PLAYER, task); // 防止同一时间同一个模块的task多次执行
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	//当初始化失败时进行重试下载
	public void retryDownload() {
		// Every task created by startDownload raises retryCount, so after nine tasks in total,
		// counting the first configured download, this returns without doing anything.
		if (retryCount.get() > 8) {
			return;
		}

		// When no pair has been saved, fresh values are fetched from PlayerConfig; they may still
		// be empty, in which case needDownload turns the call into a no-op.
		if (TextUtils.isEmpty(soUrl) || TextUtils.isEmpty(soMd5)) {
			if (App.get() == null) {
				return;
			}
			soUrl = getSoUrl();
			soMd5 = getSoMd5();
			PlayerSoManager.report("retryDownload_params", "url:" + soUrl + "--md5:" + soMd5);
		}
		startDownload(soUrl, soMd5);
	}

	private void saveParams(String url, String md5) {
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
			this.soUrl = url;
			this.soMd5 = md5;
		}
	}

	/**
	 * True only for a non-empty url and md5, no pending task and a live Application, and only when
	 * the package differs from the last verified one or its folder is gone.
	 */
	private boolean needDownload(String url, String md5) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
			return false;
		}

		if (downloadTasks.containsKey(TASK_IDX_PLAYER)) return false;
		Application application = App.get();
		if (application == null) return false;

		if (TextUtils.equals(md5, SpUtils.getString(application, "key_player_so_zip_md5_success", ""))
				&& isSoReady()) {//检查是否已经下载了该版本的so包
			return false;
		}

		return true;
	}

	public boolean isSoReady() {//所有的so是全部下载成功了
		return !TextUtils.isEmpty(getSoFilePath());
	}

	/**
	 * Returns the unpacked folder path, or null when the ABI folder, the saved folder name or the
	 * folder itself is missing; callers treat empty as not ready.
	 */
	public static String getSoFilePath() {
		String out = null;
		File file = getSoFile();
		if (file != null && file.exists()) {
			out = file.getPath();
			com.norvarel.framework.core.log.Logger.debug(TAG, "--SoFilePath:" + out);
		}
		return out;
	}

	/**
	 * Resolves filesDir/player_all_so_libs/<cpu abi>/<name saved under key_player_so_path>, where
	 * the name is the timestamp folder created by unzip.
	 */
	public static File getSoFile() {
		File data = null;
		File dir = getSoRootDir();
		if (dir != null && dir.exists() && dir.isDirectory()) {
			Application application = App.get();
			if (application != null) {
				String saveName = SpUtils.getString(application, "key_player_so_path", "");
				if (!TextUtils.isEmpty(saveName)) {
					File file = new File(dir, saveName);
					if (file.exists()) {
						data = file;
					}
				}
			}
		}
		return data;
	}

	private static String getCpuAbi() {
		return ApkInstaller.getCpuAbi();
	}

	private static File getSoRootDir() {
		File data = null;
		if (App.get() != null) {
			String cpuAbi = getCpuAbi();

			if (!TextUtils.isEmpty(cpuAbi)) {
				data = ensureDir("player_all_so_libs/" + cpuAbi);
			}
		}
		return data;
	}

	private static File ensureDir(String path) {
		File dir = getFilesFile(path);
		if (dir != null) {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}

	/**
	 * Returns a File under the app files directory after making sure its parent exists; if the
	 * parent cannot be created the result is null, and ensureDir then has nothing to create.
	 */
	private static File getFilesFile(String name) {
		File target = null;
		Context context = App.get();
		if (context != null && !TextUtils.isEmpty(name)) {
			File cache = context.getFilesDir();
			if (cache != null) {
				target = new File(cache, name);
				File targetDir = target.getParentFile();
				if (!targetDir.exists() || !targetDir.isDirectory()) {
					if (!targetDir.mkdirs()) {
						target = null;
						com.norvarel.framework.core.log.Logger.debug(TAG, "getFiles[" + name + "] file mkdirs failure");
					}
				}
			}
		}
		return target;
	}

	private static void deleteFile(File file) {
		if (file != null && file.exists()) {
			try {
				file.delete();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void prepare() {
	}

	public static void report(String action, String msg) {
	}

	/**
	 * Runs on the main thread; the slot is freed for every message before the switch, so a failed
	 * download also allows the next startDownload.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			downloadTasks.remove(TASK_IDX_PLAYER);
			switch (message.what) {
			case 1: {
				if (message.obj instanceof Boolean) {
					boolean success = (boolean) message.obj;
					if (success) {
						onDownloadSuccess();
					}
				}
				break;
			}
			}
		}
	};

	private void onDownloadSuccess() {
		try {
			ServiceManager.getService(PlayerInit.class).init();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the executor thread; url and md5 are fixed per task, taskId is the retryCount value
	 * at creation, and attempts counts failed tries.
	 */
	private static class DownloadTask implements Runnable {

		public String url;

		public String md5;

		private int taskId;

		private int attempts;

		private Handler handler;

		public DownloadTask(String url, String md5, int taskId, Handler handler) {
			this.url = url;
			this.md5 = md5;
			this.taskId = taskId;
			this.handler = handler;
		}

		@Override
		public void run() {
			boolean downloadSuccess = false;
			// Up to ten tries with a 3 s pause after each failure, the last one included. A
			// success breaks before attempts++, so attempts equals the number of failures: success
			// on the third try reports 2, and all tries failing reports 10.
			do {
				try {
					downloadSuccess = tryDownload();
					if (downloadSuccess) break;

				} catch (Exception e) {
					e.printStackTrace();
					com.norvarel.framework.core.log.Logger.error(TAG, e.getMessage());
				}

				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				attempts++;
			} while (attempts < 10);

			PlayerSoManager.reportResult("download_result", downloadSuccess ? "1" : "0", attempts, taskId);//上报下载结果
			com.norvarel.framework.core.log.Logger.info(TAG, "downloadSuccess:" + downloadSuccess + "--url:" + url + "md5:" + md5);
			if (handler != null) {
				try {
					// Sent for success and failure alike, so the Handler frees the task slot
					// either way.
					handler.obtainMessage(1, downloadSuccess).sendToTarget();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Each stage either stops with false after clearing the saved zip or moves on: download,
		 * zip MD5 check, unzip, then the per-library check. Only the last stage can keep the zip,
		 * which lets a later task skip the network.
		 */
		private boolean tryDownload() {
			Application app = App.get();
			boolean result = false;
			if (!NetworkUtil.isNetworkConnected(app)) {
				report("pre_down_network", "network not connected");
				return result;
			}

			report("pre_down", "1");

			com.norvarel.framework.core.log.Logger.debug(TAG, "pre_down--url: " + url);

			DownloadResult downloadResult = downloadToFile(url);
			File sozip = downloadResult != null ? downloadResult.file : null;//下载的zip包

			int downloadCode = (sozip != null && sozip.exists()) ? 1 : 0;//是否下载成功
			int code = downloadResult != null ? downloadResult.code : 0;
			String msg = downloadResult != null ? downloadResult.message : "";
			PlayerSoManager.report("after_down", downloadCode != 0 ? "1" : ("fail:" + code + "--message:" + msg));//上报下载结果

			if (downloadCode == 0) { //下载失败
				saveZipPath(sozip, false);// 清空本地已保存的zip包，重新下
				return result;
			}

			boolean sozipMd5 = verifyZipMd5(sozip, md5);//检验下载的zip包的md5
			PlayerSoManager.report("verify_zip", sozipMd5 ? "1" : "0");
			if (!sozipMd5) {//md5校验失败
				saveZipPath(sozip, false);// 清空本地已保存的zip包，重新下
				return result;
			}

			File savedir = unzip(sozip);
			int unzipResult = (savedir != null && savedir.exists()) ? 1 : 0;//解压是否成功
			PlayerSoManager.report("unzip", unzipResult != 0 ? "1" : "0");

			if (unzipResult == 0) {
				saveZipPath(sozip, false);// 清空本地已保存的zip包，重新下
				return result;
			}

			result = verifySoFiles(savedir);//校验解压的so文件

			PlayerSoManager.report("verify_so", result ? "1" : "0");

			saveZipPath(sozip, result);//保存zip包路径，方便下次再用
			return result;
		}

		/**
		 * A saved zip that still matches md5 is returned first with code 0. Otherwise the body is
		 * streamed into the cache directory under a name hashed from the URL and current time,
		 * falling back to the bare time when the hash is empty. Any failure returns a result with
		 * a null file, the HTTP code or -1, and the cause's message when there is one.
		 */
		protected DownloadResult downloadToFile(String url) {

			File file = getSavedZip();
			if (file != null && file.exists() && file.isFile()) {
				return new DownloadResult(file, 0, null, null);//找到保存的zip包，直接返回
			}

			String fileName = FileHashUtil.getStringMd5(url + System.currentTimeMillis());
			if (TextUtils.isEmpty(fileName)) fileName = "" + System.currentTimeMillis();

			file = new File(App.get().getCacheDir(), fileName);

			HttpResponse response = null;
			StreamBody body = null;

			FileOutputStream fos = null;
			InputStream is = null;

			try {
				response = HttpClient.getInstance().request(Method.Get, url, null, null, new HttpConfigure());

				body = response.body();
				if (response == null || body == null) {
					throw new IOException("Cannot get http response!");
				}

				is = body.inputStream();
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[16 * 1024];
				int len;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				return new DownloadResult(file, response.code(), response.message(), null);

			} catch (Throwable e) {
				int code = response != null ? response.code() : -1;
				String msg = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
				return new DownloadResult(null, code, msg, e);
			} finally {
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(body);
				IOUtils.closeQuietly(response);
				IOUtils.closeQuietly(fos);
			}
		}

		/**
		 * A saved path whose file fails the MD5 check is cleared and the file is deleted, so it is
		 * not offered again.
		 */
		private File getSavedZip() {
			File result = null;

			Application application = App.get();
			if (application != null) {
				String soPath = SpUtils.getString(application, "key_player_so_zip_path", null);
				if (!TextUtils.isEmpty(soPath)) {
					File file = new File(soPath);
					if (verifyZipMd5(file, md5)) {
						result = file;
					} else {
						SpUtils.putValue(application, "key_player_so_zip_path", "");
						PlayerSoManager.deleteFile(file);
					}
				}
			}

			return result;
		}

		/**
		 * False for a missing file or a null md5; the hex comparison ignores case, and a mismatch
		 * is reported with both values.
		 */
		private boolean verifyZipMd5(File file, String md5) {
			boolean result = false;
			if (file != null && file.exists()) {
				if (md5 != null) {
					String fileMD5 = FileHashUtil.getFileMd5(file.getAbsolutePath());
					if (!md5.equalsIgnoreCase(fileMD5)) {
						PlayerSoManager.report("zip_md5", "--zipMD5:" + fileMD5 + "--md5:" + md5);
					} else {
						result = true;
					}
				}
			}
			return result;
		}

		private File unzip(File sozip) {
			File savedir = null;
			if (sozip != null && sozip.exists() && sozip.isFile()) {
				// Each unzip goes to a new folder named by the current time in ms under the ABI
				// folder, so an older unpacked set is not overwritten.
				savedir = new File(getSoRootDir(), System.currentTimeMillis() + "");

				if (!com.norvarel.framework.core.utils.ZipUtils.unzip(sozip.getAbsolutePath(), savedir.getAbsolutePath())) {
					com.norvarel.framework.core.log.Logger.debug(TAG, "unZip: 解压zip失败");
					PlayerSoManager.report("un_zip_fai", sozip.exists() ? "1" : "0");
					savedir = null;
				} else {
					com.norvarel.framework.core.log.Logger.debug(TAG, "unZip: to file Dir\n\t" + savedir.getAbsolutePath());
				}
			} else {
				com.norvarel.framework.core.log.Logger.debug(TAG, "unZip: soZip not exist");
				PlayerSoManager.report("un_zip_fai", "soZip not exist");
			}
			return savedir;
		}

		/**
		 * Passes only for a non-empty folder in which every entry is a regular file and every
		 * non-.md5 file, such as a.so, has a sibling a.so.md5 with matching content. Missing or
		 * odd entries return false at once; only an MD5 mismatch reaches the block that clears the
		 * preferences and deletes the folder.
		 */
		private boolean verifySoFiles(File savedir) {
			boolean result = false;
			Application application = App.get();
			if (application != null && savedir != null && savedir.exists() && savedir.isDirectory()) {
				//校验每个so和相应的md5是否匹配
				File[] soList = savedir.listFiles();
				if (soList != null && soList.length != 0) {
					result = true;
					for (File soFile : soList) {
						if (soFile == null || !soFile.exists() || !soFile.isFile()) {
							return false;
						}
						if (!soFile.getName().endsWith(".md5")) {
							File soMd5 = new File(savedir, soFile.getName() + ".md5");
							if (!soMd5.exists() || !soMd5.exists()) {
								return false;
							}
							if (!verifyMd5(soFile, soMd5)) {
								result = false;
								break;
							}
						}
					}

					if (!result) {
						SpUtils.putValue(application, "key_player_so_path", "");//清空要用的so包路径
						SpUtils.putValue(application, "key_player_so_zip_md5_success", "");//so也校验失败，清空MD5
						FileUtil.deleteDirectory(savedir.getAbsolutePath(), true);//移除so包
					} else {
						// Stores only the folder name; getSoFile rebuilds the full path from the
						// current ABI folder.
						SpUtils.putValue(application, "key_player_so_path", savedir.getName());//记录要用的so包路径
						SpUtils.putValue(application, "key_player_so_zip_md5_success", md5);
					}
				}
			}

			return result;
		}

		private boolean verifyMd5(File soFile, File soMd5) {
			boolean result = false;
			if (soFile == null || !soFile.exists() || !soFile.isFile() || soMd5 == null || !soMd5.exists() || !soMd5.isFile()) {
				return result;
			}

			// The .md5 file's text is compared whole with the computed hash, ignoring case; empty
			// text fails.
			String md5String = FileUtil.readFileToString(soMd5.getAbsolutePath());//zip包给的md5
			if (TextUtils.isEmpty(md5String)) {
				PlayerSoManager.report("md5", "md5 is empty");
			} else {
				String soFileMd5 = FileHashUtil.getFileMd5(soFile.getAbsolutePath());//so文件的md5
				if (!md5String.equalsIgnoreCase(soFileMd5)) {
					PlayerSoManager.report("md5_changed", "soFile:" + soFile.getName() + "--soFileMd5:" + soFileMd5 + "--so.md5:" + md5String);
				} else {
					result = true;
				}
			}
			return result;
		}

		/**
		 * true keeps the zip path for reuse by getSavedZip; false clears the path and deletes the
		 * zip, and a null zip only clears the path.
		 */
		private void saveZipPath(File sozip, boolean downloadSuccess) {
			Application application = App.get();
			if (application != null) {
				if (downloadSuccess) {
					if (sozip != null && sozip.exists()) {
						SpUtils.putValue(application, "key_player_so_zip_path", sozip.getAbsolutePath());
					}
				} else {
					SpUtils.putValue(application, "key_player_so_zip_path", "");
					PlayerSoManager.deleteFile(sozip);
				}
			}
		}

		/**
		 * Timeouts are in ms: 2 * 60 * 1000 = 120000 for connect and read, 30000 for write;
		 * requests carry no signature and no basic params.
		 */
		private static class HttpConfigure extends Configure.CommonConfigure {

			@Override
			public int connectTimeout() {
				return 2 * 60 * 1000;
			}

			@Override
			public int readTimeout() {
				return 2 * 60 * 1000;
			}

			@Override
			public int writeTimeout() {
				return 30 * 1000;
			}

			@Override
			public boolean needSign() {
				return false;
			}

			@Override
			public List<NameValueUtils.NameValuePair> basicParams() {
				return null;
			}

		}
	}

	/**
	 * Outcome of downloadToFile: file is null on failure, and code is the HTTP status, 0 for a
	 * reused zip, or -1 when no response came; error holds the caught throwable.
	 */
	public static class DownloadResult {

		public File file;

		public int code;

		public String message;

		public Throwable error;

		public DownloadResult(File file, int code, String message, Throwable error) {
			this.file = file;
			this.code = code;
			this.message = message;
			this.error = error;
		}

	}

	public static void reportResult(String name, String data, int attempts, int taskId) {
	}
}
