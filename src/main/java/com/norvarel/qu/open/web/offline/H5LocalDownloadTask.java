package com.norvarel.qu.open.web.offline;

import android.text.TextUtils;

/**
 * A zip to fetch into savePath as zipFileName and unpack there.
 */
public class H5LocalDownloadTask {

    public String url;
    public String savePath;
    public String zipFileName;

    @Override
    public boolean equals(Object o) {
        // Tasks with the same url are equal whatever their path or name, so a set holds one task
        // per url.
        return o instanceof H5LocalDownloadTask && TextUtils.equals(url, ((H5LocalDownloadTask) o).url);
    }

    @Override
    public int hashCode() {
        // A null url hashes to 0, matching equals for two null urls.
        return url == null ? 0 : url.hashCode();
    }
}
