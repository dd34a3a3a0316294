/*
 * Holds one trace record: a JSON payload, tag, key and type metadata, and the tracer that reports
 * it. toString prints a short or a full form depending on whether key is set.
 */
package com.quaveza.perfmonitor.data;

import android.text.TextUtils;

import com.quaveza.perfmonitor.tracer.BaseTracer;

import org.json.JSONObject;

public class PerfRecord {
    /**
     * 埋点tag
     */
    private String tag;
    /**
     * key
     */
    private String key;
    /**
     * 事件类型
     */
    private int type;
    /**
     * 数据包
     */
    private JSONObject content;

    /**
     * 上报器
     */
    private BaseTracer reporter;

    public PerfRecord() {
    }

    public PerfRecord(JSONObject content) {
        this.content = content;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    /**
     * With a null or empty key only the content is printed, as content[...]; otherwise every field
     * appears. Nothing in this class assigns type, so the full form prints type[0].
     */
    @Override
    public String toString() {
        // A null content prints as empty brackets rather than the word null.
        String strPara = "";
        if (content != null) {
            strPara = content.toString();
        }
        if (TextUtils.isEmpty(key)) {
            return String.format("content[%s]", strPara);
        }
        return String.format("tag[%s]type[%d];key[%s];content[%s]", tag, type, key,
                strPara);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public void setReporter(BaseTracer reporter) {
        this.reporter = reporter;
    }
}
