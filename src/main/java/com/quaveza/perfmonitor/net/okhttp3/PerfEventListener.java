/*
 * Times each phase of an OkHttp call and hands the collected data to NetTraceManager for
 * reporting. The shared factory creates one listener per call and gives it a sequential call id, a
 * random sampling id and its creation time in nanoseconds. Each event callback then stores the
 * milliseconds elapsed since that time into one OkHttpData. A callback does nothing beyond the
 * superclass call unless the manager is enabled at that moment, so toggling the switch mid-call
 * leaves some phases unset. Data is handed on at callEnd, or at the first of connectFailed and
 * callFailed.
 */
package com.quaveza.perfmonitor.net.okhttp3;

import com.quaveza.perfmonitor.net.model.OkHttpData;
import com.quaveza.perfmonitor.net.trace.NetTraceListener;
import com.quaveza.perfmonitor.net.trace.NetTraceManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 插件的事件监听器
 */
public class PerfEventListener extends EventListener {
    private static final String TAG = "QPerf.PerfEventListener";
    /**
     * The factory is shared by every client that uses it, so callIds counts all calls from 0 in
     * creation order; the manager reports ids below its max-call limit without sampling.
     * nextInt(10001) yields 0 to 10000 inclusive, which the manager compares against its report
     * rate.
     */
    public static final Factory PERFFACTORY = new Factory() {
        final Random random = new Random();
        final AtomicLong callIds = new AtomicLong();

        @Override
        public EventListener create(final Call call) {
            long id = random.nextInt(10001);
            long callId = callIds.getAndIncrement();
            // The nanoTime taken here becomes init, and every later timestamp is measured relative
            // to it.
            return new PerfEventListener(callId, id, call.request().url(), System.nanoTime());
        }
    };
    private NetTraceListener mNetWorkPlugin;

    /**
     * Set by whichever failure callback reports first, so connectFailed and callFailed together
     * produce at most one report. callEnd neither reads nor sets this flag.
     */
    private AtomicBoolean reportFlag = new AtomicBoolean();

    private final OkHttpData mOkHttpData;

    /**
     * url keeps only the host and encoded path, dropping scheme, port and query: host a.b with
     * path /v1/items gives a.b/v1/items. These fields are filled whether or not tracing is
     * enabled.
     */
    public PerfEventListener(long callId, long randomId, HttpUrl httpUrl, long start) {
        mNetWorkPlugin = NetTraceManager.getInstance();

        mOkHttpData = new OkHttpData();

        mOkHttpData.callId = callId;
        mOkHttpData.randomId = randomId;
        mOkHttpData.init = start;
        mOkHttpData.host = httpUrl.host();
        mOkHttpData.url = (new StringBuilder()).append(httpUrl.host()).append(httpUrl.encodedPath()).toString();

    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        if (mNetWorkPlugin.isEnabled()) {
            // toMillis truncates: with init at 1,000,000,000 ns and now at 1,045,600,000 ns, the
            // stored value is 45.
            mOkHttpData.callStart = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.dnsStart = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.dnsEnd = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.connectStart = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.secureConnectStart = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.secureConnectEnd = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.connectEnd = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        if (mNetWorkPlugin.isEnabled()) {
            // OkHttp may report a failure for each route it tries before retrying. Each call here
            // overwrites the fields on the same object, but only the first failure triggers a
            // report.
            mOkHttpData.connectFailed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);

            mOkHttpData.code = getErrCode(ioe);
            mOkHttpData.errType = ioe.getClass().getCanonicalName();

            // Each detail is checked for null separately, so a failure with partial information
            // still records what is known and leaves the rest unset.
            if (inetSocketAddress != null)
                mOkHttpData.inetSocketAddress = inetSocketAddress.toString();

            if (proxy != null) {
                mOkHttpData.proxyType = proxy.type().name();
                SocketAddress address = proxy.address();
                if (address != null)
                    mOkHttpData.proxySocketAddress = address.toString();
            }

            if (protocol != null)
                mOkHttpData.protocol = protocol.toString();

            // getAndSet checks and marks in one atomic step, so even concurrent callbacks report
            // only once.
            if (!reportFlag.getAndSet(true)) {
                mNetWorkPlugin.onTrace(mOkHttpData);
            }
        }
    }

    /**
     * ConnectException extends SocketException, so it must be tested first; with the order
     * reversed, a refused connection would map to -103. UnknownHostException is not a
     * SocketException and gets its own code. Any other IOException falls through to -100.
     */
    private int getErrCode(IOException ioe) {
        if (ioe instanceof ConnectException) {
            return -101;
        } else if (ioe instanceof UnknownHostException) {
            return -102;
        } else if (ioe instanceof SocketException) {
            return -103;
        }
        return -100;
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.connectionAcquired = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.connectionReleased = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.requestHeadersStart = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.requestHeadersEnd = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
            Headers header = request.headers();
            if (header != null)
                mOkHttpData.requestHeaderSize = header.byteCount();
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.requestBodyStart = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.requestBodyEnd = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
            mOkHttpData.requestBodySize = byteCount;
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.responseHeadersStart = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.responseHeadersEnd = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
            Headers header = response.headers();
            if (header != null)
                mOkHttpData.responseHeaderSize = header.byteCount();
            // The HTTP status is stored here. A later failure callback replaces it with a negative
            // code from getErrCode.
            mOkHttpData.code = response.code();
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.responseBodyStart = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.responseBodyEnd = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
            // byteCount is the body length OkHttp reports as read.
            mOkHttpData.responseBodySize = byteCount;
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.callEnd = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);
            // This report ignores reportFlag. A call that reported a connectFailed and then
            // completed on a retry is therefore handed to the manager a second time, with the same
            // object.
            mNetWorkPlugin.onTrace(mOkHttpData);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        if (mNetWorkPlugin.isEnabled()) {
            mOkHttpData.callFailed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mOkHttpData.init);

            // This overwrites any HTTP status set in responseHeadersEnd, so a call that fails
            // while reading the body reports a negative code.
            mOkHttpData.code = getErrCode(ioe);
            mOkHttpData.errType = ioe.getClass().getCanonicalName();

            if (!reportFlag.getAndSet(true)) {
                mNetWorkPlugin.onTrace(mOkHttpData);
            }
        }
    }


}
