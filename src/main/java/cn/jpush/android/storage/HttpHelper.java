/*
 * Sends three kinds of HTTP traffic with Apache HttpClient. The first is a gzip-compressed, signed
 * JSON POST whose outcome is reduced to a small set of integer codes. The second is a GET that
 * retries only after exceptions and returns either the body or a sentinel string. The third is a
 * byte download that retries with growing pauses and checks the length it receives against a
 * response header. Every header name, header value and sentinel body comes from the static strings
 * array, which the class initializer fills before any method runs. isEmptyResult recognises the
 * sentinels fetchString returns, and requestAsync hands its work to a RequestTask on a new thread.
 */
package cn.jpush.android.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络传输相关辅助类
 */
public final class HttpHelper {

    /**
     * Public, unsynchronised flag shared by fetchString and downloadBytes. Both set it to true
     * before each request attempt, and this class only ever writes true to it.
     */
    public static boolean requesting = false;

    /**
     * 将数据以post方式上报
     *
     * @param context 上下文
     * @param json    json格式上报内容
     * @return 收到响应时返回 200/401/404/429/500(5xx) ｜ -1-上报地址非法或网络异常 ｜ -2-上报内容为空 ｜ -3-签名生成失败 ｜ -4-压缩失败 ｜ -5-其它状态码
     */
    public static int postReport(final Context context, final JSONObject json, boolean needSleep) {
        // 判断上报地址是否存在
        final String postUrl = JsonFileCache.getBaseUrl();
        // Only http and https URLs go ahead. Any other value takes the else branch and ends with
        // -1 without building a request.
        if (URLUtil.isHttpsUrl(postUrl) || URLUtil.isHttpUrl(postUrl)) {
            // Each call builds its own client with 30-second connect and socket timeouts. Nothing
            // is reused between reports, and these params do not include the user agent or charset
            // that newHttpClient sets.
            final HttpPost httpPost = new HttpPost(postUrl);
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 1000 * 30);
            HttpConnectionParams.setSoTimeout(httpParams, 1000 * 30);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            // The proxy setup below runs only if the app holds the permission named by
            // strings[17]. Without it the client connects directly, and the report is still sent.
            boolean hasPermission = context.getPackageManager()
                    .checkPermission(
                            strings[17],
                            context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(strings[1]);
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                // A null NetworkInfo (no active network) or a Wi-Fi connection skips proxy setup.
                // The request is still attempted, and a connection failure then surfaces as an
                // IOException and the code -1.
                if (networkInfo != null
                        && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    String proxyHost;
                    String apn = networkInfo.getExtraInfo();
                    // Only when the APN extra info equals one of three configured names does the
                    // client route through host strings[11] on port 80, set under the parameter
                    // name strings[2]. Any other or null APN leaves the client without a proxy.
                    if (apn != null
                            && (apn.equals(strings[18])
                            || apn.equals(strings[9]) || apn
                            .equals(strings[10]))) {
                        // 根据网络的不同，指定代理主机
                        proxyHost = strings[11];
                        httpClient.getParams().setParameter(
                                strings[2],
                                new HttpHost(proxyHost, 80));
                    }
                }
            }
            // 初始化待传输内容
            String content = "";
            // A null json leaves content empty, so the method returns -2 before any header,
            // signature or compression work is done.
            if (json != null)
                content = json.toString();
            if (StringUtils2.isEmpty(content)) {
                Logger.debug();
                return -2;
            }
            // 加入http请求头
            httpPost.addHeader(strings[13],
                    strings[3]);
            httpPost.addHeader(strings[15],
                    strings[14]);
            // The app key header is added with whatever value DeviceHelper returns. Only the
            // signature below can stop the request.
            final String appKey = DeviceHelper.getAppKey(context);
            httpPost.addHeader(strings[16], appKey);
            boolean hasSign = false;
            // The signature is computed over the uncompressed JSON text and then encoded. If
            // either step gives an empty result, hasSign stays false and the method returns -3.
            // Otherwise the header value is strings[5] followed by the encoded signature.
            String sign = JsonFileCache.getSignature(context, content);
            if (StringUtils2.isEmpty(sign)) {
                Logger.debug();
            } else {
                sign = JsonFileCache.encode(sign);
                if (StringUtils2.isEmpty(sign)) {
                    Logger.debug();
                } else {
                    httpPost.addHeader(strings[4], strings[5] + sign);
                    hasSign = true;
                }
            }

            if (!hasSign) {
                Logger.debug();
                return -3;
            }

            try {
                // The text is encoded with charset strings[8] and then gzipped in memory. The
                // stream must be closed before toByteArray, because GZIPOutputStream writes its
                // trailer on close, and an earlier read would give a truncated body. Any encoding
                // or stream failure returns -4.
                byte[] data = content.getBytes(strings[8]);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                OutputStream gzipOutputStream = new GZIPOutputStream(baos);
                gzipOutputStream.write(data);
                gzipOutputStream.close();
                data = baos.toByteArray();
                baos.close();
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
                        data);
                // The entity's content encoding reuses strings[14], the same value sent in the
                // header added above under strings[15].
                byteArrayEntity.setContentEncoding(strings[14]);
                httpPost.setEntity(byteArrayEntity);
            } catch (UnsupportedEncodingException uee) {
                return -4;
            } catch (IOException ioe) {
                return -4;
            }

            try {
                // 提交网络请求，并处理返回内容
                HttpResponse httpResponse = httpClient
                        .execute(httpPost);
                int code;
                // Status codes map as follows: 200, 401, 404 and 429 are returned unchanged. Any
                // 5xx collapses to 500, for example 503 / 100 = 5. Every other code gives -5: 204
                // gives 2 and 302 gives 3, and both end as -5.
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                new StringBuilder(strings[7]).append(statusCode).toString();
                Logger.debug();
                switch (statusCode) {
                    case 200:
                        code = HttpURLConnection.HTTP_OK;
                        break;
                    case 401:
                        code = HttpURLConnection.HTTP_UNAUTHORIZED;
                        Logger.warn();
                        break;
                    case 404:
                        code = HttpURLConnection.HTTP_NOT_FOUND;
                        break;
                    case 429:
                        code = 429;
                        break;
                    default:
                        int state = statusCode / 100;
                        if (5 == state) {
                            // 5xx 的响应码统一返回 500
                            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                        } else {
                            code = -5;
                        }
                        break;
                }
                return code;
            } catch (ClientProtocolException cpe) {
                StringBuilder schema = new StringBuilder(
                        strings[6]);
                schema.append(cpe.getMessage());
                schema.toString();
                Logger.error();
            } catch (IOException ioe) {
                StringBuilder schema = new StringBuilder(
                        strings[12]);
                schema.append(ioe.getMessage());
                schema.toString();
                Logger.error();
            }
        } else {
            Logger.error();
        }
        return -1;
    }

    /*
     * 同步数据请求
     *
     */
    public static String fetchString(final String url, final int times,
                                     final long timeout) {
        // A null body is what the method returns for a 4xx status other than 400, 401, 404, 406,
        // 408 and 409, for example 403.
        String body = null;
        new StringBuilder(strings[31]).append(url).toString();
        Logger.debug();
        // The timeout here is the pause between attempts, not a socket timeout; socket timeouts
        // stay at 30 s from newHttpClient. A value outside 200 to 60000 ms is replaced by 2000, so
        // 100 becomes 2000 and 5000 is kept.
        long requestTimeout = timeout;
        if (requestTimeout < 200L || requestTimeout > 60000L) {
            requestTimeout = 2000L;
        }
        // One HttpGet, carrying header strings[29] set to strings[21], is reused across every
        // attempt. Only the client is rebuilt each time.
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader(strings[29], strings[21]);
        boolean success = false;
        int count = 0;
        // Any received status ends the loop through break, so no status is retried. Only an
        // exception, a null response or a missing status line counts as a failed attempt. The
        // fifth failed attempt aborts the request and returns strings[33], giving five attempts
        // with four pauses between them.
        while (!success) {
            try {
                requesting = true;
                DefaultHttpClient httpClient = newHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpGet);

                // A null response or status line skips all handling and falls through to the retry
                // counter, the same as an exception.
                if (httpResponse != null && httpResponse.getStatusLine() != null) {
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // 返回码为2xx，表示请求成功
                    if (statusCode >= HttpStatus.SC_OK &&
                            statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
                        HttpEntity entity = null;
                        try {
                            entity = httpResponse.getEntity();
                            // The body is decoded with charset strings[8]. A null body or any read
                            // exception is replaced by the sentinel strings[24]. The finally block
                            // releases the entity's stream even when reading fails, so the
                            // connection is not left holding unread content.
                            body = EntityUtils.toString(entity, strings[8]);
                            if (body == null) {
                                Logger.debugTrace();
                                body = strings[24];
                            }
                        } catch (Exception e) {
                            Logger.verboseTrace();
                            body = strings[24];
                        } finally {
                            if (httpResponse != null && entity != null) {
                                try {
                                    entity.consumeContent();
                                } catch (IOException e) {
                                    Logger.infoTrace();
                                }
                            }
                        }
                        success = true;
                        break;
                    }

                    // 返回码为4xx，表示客户端错误，无需重试
                    if (statusCode >= HttpStatus.SC_BAD_REQUEST &&
                            statusCode < HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                        // 400 maps to strings[28]. 401, 404, 408, 406 and 409 map to strings[24].
                        // None of them is retried, and the StringBuilder messages are only built
                        // for the debug call.
                        if (HttpStatus.SC_BAD_REQUEST == statusCode) {
                            StringBuilder errorMsg = new StringBuilder(strings[20]);
                            errorMsg.append(url);
                            Logger.debug();
                            body = strings[28];
                            break;
                        }
                        if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                            StringBuilder errorMsg = new StringBuilder(strings[23]);
                            errorMsg.append(url);
                            Logger.debug();
                            body = strings[24];
                            break;
                        }
                        if (HttpStatus.SC_NOT_FOUND == statusCode) {
                            StringBuilder errorMsg = new StringBuilder(strings[34]);
                            errorMsg.append(url);
                            Logger.debug();
                            body = strings[24];
                            break;
                        }
                        if (HttpStatus.SC_REQUEST_TIMEOUT == statusCode) {
                            StringBuilder errorMsg = new StringBuilder(strings[22]);
                            errorMsg.append(url);
                            Logger.debug();
                            body = strings[24];
                            break;
                        }
                        if (HttpStatus.SC_NOT_ACCEPTABLE == statusCode) {
                            StringBuilder errorMsg = new StringBuilder(strings[27]);
                            errorMsg.append(url);
                            Logger.debug();
                            body = strings[24];
                            break;
                        }
                        if (HttpStatus.SC_CONFLICT == statusCode) {
                            StringBuilder errorMsg = new StringBuilder(strings[25]);
                            errorMsg.append(url);
                            Logger.debug();
                            body = strings[24];
                            break;
                        }
                        // 其它4xx返回码，直接返回 null
                        break;
                    }

                    // 返回码为5xx，表示服务端错误，无需重试
                    else if (statusCode >= HttpStatus.SC_INTERNAL_SERVER_ERROR &&
                            statusCode < 600) {
                        StringBuilder errorMsg = new StringBuilder(strings[26]);
                        errorMsg.append(statusCode);
                        errorMsg.append(strings[30]);
                        errorMsg.append(url);
                        Logger.debug();
                        body = strings[24];
                        break;
                    }

                    // 其它状态，不做处理
                    else {
                        StringBuilder errorMsg = new StringBuilder(strings[32]);
                        errorMsg.append(statusCode);
                        errorMsg.append(strings[30]);
                        errorMsg.append(url);
                        Logger.debug();
                        body = strings[24];
                        break;
                    }
                }
            } catch (Exception e) {
                // The exception is swallowed here. Control continues to the counter, which is what
                // makes this attempt a retryable failure.
                Logger.debugTrace();
            }

            // count only grows on failures that reach this point, since every status-handling
            // branch has already broken out of the loop.
            count++;
            if (count >= 5) {
                httpGet.abort();
                body = strings[33];
                break;
            }
            try {
                // An interrupt during the pause does not end the loop. It skips the remaining wait
                // and starts the next attempt at once.
                Thread.sleep(requestTimeout);
            } catch (InterruptedException ie) {
                continue;
            }
        }
        return body;
    }

    /**
     * Builds a fresh HTTP/1.1 client with content charset strings[8], user agent strings[19],
     * Nagle's algorithm disabled and 30-second connect and socket timeouts. fetchString and
     * downloadBytes call it on every attempt.
     */
    public static DefaultHttpClient newHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, strings[8]);
        HttpProtocolParams.setUserAgent(params, strings[19]);

        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setConnectionTimeout(params, 1000 * 30);
        HttpConnectionParams.setSoTimeout(params, 1000 * 30);

        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(params);

        return defaultHttpClient;
    }

    /**
     * 异步方式数据请求
     *
     * @param url      请求地址
     * @param jsonData 请求数据
     * @param callback 请求结果回调
     */
    public static synchronized void requestAsync(final String url,
                                                 final String jsonData, final Callback callback) {
        // 检测参数是否有误
        new StringBuilder(strings[0]).append(url).toString();
        // The class-level lock only serialises the argument check and the thread start. The
        // request itself runs on the new thread, so callers are not blocked by it.
        Logger.verbose();
        // An empty or null url, or a null jsonData, reports failure at once on the calling thread
        // with false and an empty string, so callback must be non-null here. An empty jsonData
        // string is allowed through.
        if (TextUtils.isEmpty(url) || jsonData == null) {
            callback.onResult(false, "");
            return;
        }
        // 处理URL中的空字符
        String validUrl = url.trim();
        // 启动线程请求数据
        new Thread(new RequestTask(validUrl, jsonData, callback)).start();
    }

    /**
     * Json空结果处理
     *
     * @param json 待检测的json字符串
     * @return true-结果为空 false-结果非空
     */
    public static boolean isEmptyResult(String json) {
        // A null or empty json counts as empty before any sentinel comparison, so the equals calls
        // below never run on null.
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        // strings[24], strings[28] and strings[33] are the sentinel bodies fetchString returns.
        // strings[35] is also treated as empty although nothing in this class produces it.
        if (json.equals(strings[24])) {
            return true;
        }
        if (json.equals(strings[28])) {
            return true;
        }
        if (json.equals(strings[33])) {
            return true;
        }
        if (json.equals(strings[35])) {
            return true;
        }

        return false;
    }

    /**
     * 请求文件，最多尝试 4 次，每次固定重试 5 次、间隔 5000ms
     *
     * @param url 请求地址
     * @return 文件bytes, null - 表示请求失败
     */
    public static byte[] fetchBytes(final String url, final int times,
                                    final long timeout, int bufferSize) {
        // Runs up to four rounds of downloadBytes with five attempts and a 5000 ms base pause, and
        // returns the first non-null result. Because a 400, a 404 or a failed length check also
        // yields null, each such outcome is requested four times in total.
        byte[] filebytes = null;
        for (int i = 0; i < 4; i++) {
            filebytes = downloadBytes(url, 5, 5000L);
            if (filebytes != null) {
                break;
            }
        }
        return filebytes;
    }

    private static byte[] downloadBytes(final String url, final int times,
                                        long timeout) {
        byte[] filebytes = null;

        // The attempt count is kept only within 1 to 10, so 0 or 11 becomes 1. The pause base is
        // clamped like fetchString, so anything outside 200 to 60000 ms becomes 2000.
        int retryTimes = times;
        if (retryTimes <= 0 || retryTimes > 10) {
            retryTimes = 1;
        }
        long sleepTimeout = timeout;
        if (sleepTimeout < 200L || sleepTimeout > 60000L) {
            sleepTimeout = 2000L;
        }

        new StringBuilder(strings[37]).append(url).toString();
        Logger.debug();
        // 请求
        HttpGet httpGet;
        // The HttpGet constructor throws on a URL it cannot parse. The method then returns null
        // without sending anything.
        try {
            httpGet = new HttpGet(url);
        } catch (Exception e) {
            // 地址非法时直接返回
            return filebytes;
        }
        httpGet.addHeader(strings[29], strings[21]);

        boolean success = false;
        int count = 0;
        while (!success) {
            try {
                requesting = true;
                DefaultHttpClient httpClient = newHttpClient();

                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse != null) {
                    // Unlike fetchString, the status line is not null-checked here. A null one
                    // throws, is caught below and counts as a retryable failure.
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // 返回码为200，表示请求成功
                    if (HttpStatus.SC_OK == statusCode) {
                        HttpEntity entity = null;
                        try {
                            entity = httpResponse.getEntity();
                            // The break inside this try leaves the whole while loop after the
                            // finally block runs. A missing entity therefore ends this round with
                            // null and no retry.
                            if (entity == null) {
                                Logger.debug();
                                break;
                            }
                            // 从响应头读取期望的长度
                            int fileLen = 0;
                            String fileLen_str = null;
                            Header header = httpResponse
                                    .getFirstHeader(strings[36]);
                            if (header != null) {
                                fileLen_str = header.getValue();
                            }
                            if (fileLen_str != null) {
                                fileLen = Integer.parseInt(fileLen_str);
                            }
                            // 获取文件bytes
                            byte[] data = EntityUtils.toByteArray(httpResponse
                                    .getEntity());
                            // 期望长度为 0 时视为失败
                            if (fileLen == 0) {
                                Logger.debug();
                                break;
                            }
                            // 检查是否下载完整
                            if (data.length < fileLen) {
                                Logger.debug();
                                break;
                            }
                            filebytes = data;
                        } catch (Exception e) {
                            Logger.debugTrace();
                        } finally {
                            if (entity != null) {
                                try {
                                    entity.consumeContent();
                                } catch (IOException e) {
                                    Logger.debugTrace();
                                }
                            }
                        }
                        // Every 200 response reaches this point and ends the loop, whether or not
                        // filebytes was set, so a bad length or missing header is never retried
                        // within this round.
                        success = true;
                        break;
                    } else if (HttpStatus.SC_BAD_REQUEST == statusCode) {
                        StringBuilder debugTrace = new StringBuilder(
                                strings[38]);
                        debugTrace.append(url);
                        Logger.debug();
                        // 400, 404 and any other non-200 status end the round with null at once.
                        // fetchBytes then decides whether to try again.
                        filebytes = null;
                        break;
                    } else if (HttpStatus.SC_NOT_FOUND == statusCode) {
                        StringBuilder debugTrace = new StringBuilder(
                                strings[34]);
                        debugTrace.append(url);
                        Logger.debug();
                        filebytes = null;
                        break;
                    } else {
                        StringBuilder errorMsg = new StringBuilder(
                                strings[32]);
                        errorMsg.append(statusCode);
                        errorMsg.append(strings[30]);
                        errorMsg.append(url);
                        errorMsg.toString();
                        Logger.debug();
                        filebytes = null;
                        break;
                    }
                }

            } catch (Exception e) {
                // Only exceptions from sending or reading the status reach here and lead to
                // another attempt.
                Logger.debugTrace();
            }
            count++;
            // After the last allowed attempt the request is aborted and null is returned before
            // any further pause.
            if (count >= retryTimes) {
                httpGet.abort();
                filebytes = null;
                break;
            }
            try {
                // The pause grows linearly with the attempt number. With five attempts and 5000
                // ms, it sleeps 5000, 10000, 15000 and 20000 ms, which is 50 s per round and up to
                // 200 s across the four rounds fetchBytes runs.
                Thread.sleep(count * sleepTimeout);
            } catch (InterruptedException ie) {
                continue;
            }
        }
        return filebytes;
    }

    /**
     * Holds 39 entries referenced by fixed index throughout the class. It is assigned once by the
     * static initializer, so any index change must be matched in the table.
     */
    private static final String[] strings;

    static {
        // The table must not hold more than 39 entries, the size of decoded, or the loop would
        // index past its end.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[39];

        // 每个字符按下标循环异或解码
        for (int strings_index = 0; strings_index < encoded.length; strings_index++) {
            char[] chars = encoded[strings_index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key_value;
                // Each character is XORed with a key chosen by its position modulo 5 from 15, 39,
                // 79, 123 and 88. Position 7 uses 7 % 5 = 2, so key 79, and position 10 cycles
                // back to 15. Because XOR undoes itself, the same keys turn plain text into table
                // entries.
                switch (i % 5) {
                    case 0:
                        key_value = 15;
                        break;
                    case 1:
                        key_value = 39;
                        break;
                    case 2:
                        key_value = 79;
                        break;
                    case 3:
                        key_value = 123;
                        break;
                    default:
                        key_value = 88;
                        break;
                }
                chars[i] = (char) (key_value ^ chars[i]);
            }
            // Interning lets equal literals elsewhere share one instance. The comparisons in this
            // class still use equals, so they do not depend on it.
            decoded[strings_index] = new String(chars).intern();
        }
        // The field is assigned only after every entry is decoded, and class initialization
        // finishes before any static method here can run.
        strings = decoded;
    }
}
