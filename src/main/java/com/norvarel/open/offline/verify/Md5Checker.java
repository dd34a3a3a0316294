/*
 * Checks a file on disk against an expected MD5 hex digest.
 */
package com.norvarel.open.offline.verify;

import android.text.TextUtils;

import com.norvarel.framework.core.crypto.FileHashUtil;
import com.norvarel.framework.core.log.Logger;

/**
 * md5校验
 */

public class Md5Checker {

  /**
   * Returns false for an empty path or digest. Otherwise the comparison ignores case, so uppercase
   * and lowercase hex match. A null computed digest also gives false.
   */
  public static boolean verifyMd5(String filePath, String md5) {
    if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(filePath)) {
      return false;
    } else {
      boolean md5Success = false;
      String fileMd5 = FileHashUtil.getFileMd5(filePath);
      Logger.info("TAG", "download md5:" + fileMd5);
      if (md5.equalsIgnoreCase(fileMd5)) {
        md5Success = true;
      }
      return md5Success;
    }
  }
}
