/*
 * Sends one multipart form POST on an AsyncTask, splitting a request bean's fields into text parts
 * and file parts, and delivers the parsed reply to an optional Callback. The background step reads
 * the bean as a field-value map, sorts String values and File values into two maps, and passes
 * both to HttpRequest's multipart call. A 200 reply is parsed with Gson into resultClass, while
 * other statuses and most failures return a fresh resultClass instance holding a code and message.
 * Callback order is onPreExecute first, then onResult or onCanceled.
 */
package com.meltazo.http;

import android.os.AsyncTask;

import com.meltazo.bean.BaseResp;
import com.meltazo.utils.BeanRefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

/**
 * <h1>表单(MultipleEntity)文件上传请求的线程封装</h1>
 */
public class HttpMultipleEntityAsyncTask<B extends BaseResp<?>> {
    /**
     * Task from the latest execute; cancel and getTask act only on it.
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
        mTask = new AsyncTask<Object, Integer, B>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected B doInBackground(Object... params) {
                // The bean is the sole execute argument; a null bean gives empty maps and a
                // request with no parts.
                Object paramsBean = params[0];

                // 请求参数键值对
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                if (paramsBean != null) {
                    paramsMap.putAll(BeanRefUtils.getFieldValueMap(paramsBean));
                }

                // JavaBean字段分析出value为String和File的分为两组
                Map<String, String> stringParamMap = new HashMap<String, String>();
                Map<String, File> filesParamMap = new HashMap<String, File>();
                // Values are sorted by runtime type only: for a bean with name="a", photo set to a
                // File and age=3, name becomes a text part, photo a file part, and age goes into
                // neither map. Null values match neither instanceof test and are dropped as well.
                for (Map.Entry<String, Object> paramEntry : paramsMap.entrySet()) {
                    if (paramEntry.getValue() instanceof String) {
                        stringParamMap.put(paramEntry.getKey(), paramEntry.getValue().toString());
                    }
                    if (paramEntry.getValue() instanceof File) {
                        File file = (File) paramEntry.getValue();
                        if (file != null) { // 为空的不要
                            filesParamMap.put(paramEntry.getKey(), file);
                        }
                    }
                }

                // 请求获取数据
                B errorResult = null;
                try {
                    // 出错时返回带错误码的结果
                    errorResult = (B) resultClass.newInstance();
                    HttpResult<String> httpResult = HttpRequest.httpPostMultipleEntityRequest(url, stringParamMap, filesParamMap);
                    String responseData = httpResult.getResponseData();
                    // Only status 200 is parsed; for example a 500 reply returns the blank
                    // instance with code 500 and the server's response message.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        return (B) new Gson().fromJson(responseData, resultClass);
                    } else {
                        errorResult.setCode(httpResult.getResponseCode());
                        errorResult.setMsg(httpResult.getResponseMessage());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // URL, encoding, protocol and I/O failures all report the fixed code 417 with
                    // the exception text as the message.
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
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Unparseable JSON in a 200 reply is turned into the same 417 result.
                    errorResult.setCode(417);
                    errorResult.setMsg(e.getMessage());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return errorResult;
            }

            @Override
            protected void onPostExecute(B result) {
                super.onPostExecute(result);
                if (callback != null) {
                    // A cancelled task reports onCanceled in place of delivering its result.
                    if (isCancelled()) {
                        callback.onCanceled(this);
                    } else {
                        callback.onResult(this, result);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (callback != null) {
                    callback.onCanceled(this);
                }
            }
        };
        mTask.execute(reqParamBean);
    }

    public void cancel() {
        // Already cancelled tasks are left alone; passing true allows the worker thread running
        // the upload to be interrupted.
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

        /** callback at {@link AsyncTask#onCancelled()}*/
        void onCanceled(AsyncTask task);
    }
}
