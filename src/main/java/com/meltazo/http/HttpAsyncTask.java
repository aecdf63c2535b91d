/*
 * Runs one HTTP POST on an AsyncTask and hands the result to an optional Callback. execute turns a
 * request bean into a field-value map, posts it through HttpRequest, and on status 200 parses the
 * body with Gson into resultClass. Otherwise it returns a fresh resultClass instance carrying a
 * status code and message. The callback gets onPreExecute before the request, then onResult or
 * onCanceled when it ends, and the last started task is kept so cancel and getTask act on it.
 */
package com.meltazo.http;

import android.os.AsyncTask;

import com.meltazo.bean.BaseResp;
import com.meltazo.utils.BeanRefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

/**
 * 组装网络请求,把响应的json解析为resultClass的实例并回调
 */
public class HttpAsyncTask<B extends BaseResp<?>> {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Holds the task from the most recent execute; each call replaces it, so cancel only reaches
     * the latest request.
     */
    private AsyncTask<Object, Integer, B> mTask;

    /**
     * @param url            网络请求地址
     * @param reqParamBean   请求参数和值的封装JavaBean
     * @param resultClass    回调实体的类对象
     * @param callback       回调,可为null
     */
    public void execute(final String url, final Object reqParamBean,
                        final Class<? extends BaseResp<?>> resultClass, final Callback<B> callback) {
        // A new anonymous AsyncTask per call captures url, resultClass and callback; the bean
        // travels as the single execute argument and is read back as params[0].
        mTask = new AsyncTask<Object, Integer, B>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    // 因为Task是一个异步线程,所以这里可以做一些等待处理
                    callback.onPreExecute();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected B doInBackground(Object... params) {
                Object paramsBean = params[0];
                // A null bean yields an empty map, so the POST is still sent, with no parameters.
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                if (paramsBean != null) {
                    // 在这里把请求参数JavaBean转为Map
                    paramsMap.putAll(BeanRefUtils.getFieldValueMap(paramsBean));
                }

                // 请求获取数据
                B errorResult = null;
                try {
                    // 出错时返回带错误码的结果
                    errorResult = (B) resultClass.newInstance();
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(
                            url, paramsMap);
                    String responseData = httpResult.getResponseData();
                    // Only exactly 200 is parsed; any other status, for example 404, returns the
                    // blank instance with code 404 and the server's response message instead of
                    // parsing the body.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        return (B) new Gson().fromJson(responseData, resultClass);
                    } else {
                        errorResult.setCode(httpResult.getResponseCode());
                        errorResult.setMsg(httpResult.getResponseMessage());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Transport and encoding failures all map to the fixed code 417, with the
                    // exception text as the message.
                    errorResult.setCode(417);
                    errorResult.setMsg(e.getMessage());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    errorResult.setCode(417);
                    errorResult.setMsg(e.getMessage());
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    errorResult.setCode(417);
                    errorResult.setMsg(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    errorResult.setCode(417);
                    errorResult.setMsg(e.getMessage());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Malformed JSON in a 200 response is reported the same way, with code 417.
                    errorResult.setCode(417);
                    errorResult.setMsg(e.getMessage());
                }
                return errorResult;
            }

            @Override
            protected void onPostExecute(B result) {
                super.onPostExecute(result);
                if (callback != null) {
                    // A cancelled task reports onCanceled rather than handing over a result.
                    if (isCancelled()) {
                        callback.onCanceled(this);
                    } else {
                        callback.onResult(this, result);
                    }
                }
            }

            @Override
            protected void onCancelled(B result) {
                super.onCancelled(result);
                if (callback != null) {
                    callback.onCanceled(this);
                }
            }
        };
        mTask.execute(reqParamBean);
    }

    public void cancel() {
        // Skips tasks already cancelled; passing true lets the thread running the request be
        // interrupted.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
    }

    public AsyncTask getTask() {
        return mTask;
    }

    /**
     * 异步任务回调
     */
    public interface Callback<T> {
        /** callback at {@link AsyncTask#onPreExecute()}*/
        void onPreExecute();

        /** callback at {@link AsyncTask#onPostExecute(Object)} and then controller(parser) the response */
        void onResult(AsyncTask task, T result);

        /** callback at {@link AsyncTask#onCancelled(Object)}*/
        void onCanceled(AsyncTask task);
    }
}
