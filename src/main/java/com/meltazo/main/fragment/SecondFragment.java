/*
 * Shows the user's messages from the server, one row per message, plus a placeholder row for each
 * of the fixed types "1", "3", "4", "5" and "6" that had no message. onCreateView inflates and
 * sets up the layout only once and caches it in secondlayout, then calls loadData whenever a user
 * is stored. loadData sends a signed request through HttpAsyncTask and registers the task with
 * addTask; the callback removes the task again and, while the fragment is added, either rebuilds
 * mMessageDataList through parseData or empties it. mAdapter is bound to that same list, so it
 * shows each change after notifyDataSetChanged; tapping a row opens MessageActivity with that
 * row's type.
 */
package com.meltazo.main.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cybezo.R;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.MessageData;
import com.meltazo.bean.resp.MessageResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.MessageActivity;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：消息列表页
 */
public class SecondFragment extends BaseFragment {

    protected static final String TAG = "selectFragment";
    private ListView mLvMessage;
    private String[] mFromList;
    private int[] mToList;
    private SimpleAdapter mAdapter;
    /**
     * Rows shown by mAdapter, which holds this exact list reference, so it is always cleared and
     * refilled in place and never replaced. Each map needs the keys in mFromList, plus "type" for
     * the click handler.
     */
    private ArrayList<HashMap<String, Object>> mMessageDataList = new ArrayList<HashMap<String, Object>>();
    private static final int MESSAGE_LOAD = 1;

    /**
     * 创建和绑定视图
     *
     * @param inflater           布局加载器
     * @param container          fragment的容器
     * @param savedInstanceState 保存上一状态信息
     * @return 视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and initViews runs only on the first call; later calls reuse the
        // cached view, so the adapter and click listener are not set up twice.
        if (secondlayout == null) {
            secondlayout = inflater.inflate(R.layout.fragment_message, container, false);
            // 初始化视图
            initViews(secondlayout);
        }

        // Data is fetched only when a user is stored in shared preferences; otherwise the list
        // keeps whatever it already held.
        if (util.getUserFromSP(getActivity()) != null) {
            loadData();
        }
        return secondlayout;
    }

    /**
     * Cache for the inflated layout, checked in onCreateView.
     */
    private View secondlayout;


    /**
     * 解析消息列表数据
     *
     * @param from 数据来源
     * @param to   数据存放
     */
    private void parseData(ArrayList<MessageData> from, ArrayList<HashMap<String, Object>> to) {

        // Clearing first makes each load replace the rows instead of adding to them.
        to.clear();
        // These five types always get a row. Each one seen in the response is set to null, and
        // whatever remains gets a placeholder. Example: messages of types "1" and "4" leave "3",
        // "5" and "6", giving 2 message rows and then 3 placeholder rows, 5 in all. A type outside
        // this array still gets its own row but changes nothing here.
        String[] typeArray = new String[]{"1", "3", "4", "5", "6"};
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // 遍历列表数据添加到message_data中
        int size = from.size();
        for (int i = 0; i < size; i++) {
            MessageData messageData = from.get(i);

            HashMap<String, Object> mapData = new HashMap<String, Object>();
            // A message_open of "0" picks the theme-coloured round background for the row's "new"
            // image; any other value picks the white one.
            int value = messageData.message_open.equals("0") ? R.drawable.round_bg_main_theme
                    : R.drawable.round_bg_white;
            mapData.put("new", value);
            String type = messageData.message_type;
            mapData.put("type", type);
            // A repeated type finds its slot already null, so it only adds another message row.
            for (int j = 0; j < typeArray.length; j++) {
                if (type.equals(typeArray[j])) {
                    typeArray[j] = null;
                }
            }

            // The label and the icon are both looked up by type in MessageActivity's mappings, so
            // placeholders and message rows of the same type look alike.
            mapData.put("typeStr", getString(MessageActivity.MSG_TYPE_STRING_MAPPING.get(type)));
            mapData.put("icon", MessageActivity.MSG_TYPE_ICON_MAPPING.get(type));

            mapData.put("time", messageData.message_time);
            mapData.put("content", messageData.message_body);
            to.add(mapData);
        }
        // Placeholders are added after all message rows, in the array's order, each with the white
        // background, an empty time and fixed text.
        for (int i = 0; i < typeArray.length; i++) {
            String type = typeArray[i];
            if (type != null) {
                HashMap<String, Object> mapData = new HashMap<String, Object>();
                mapData.put("new", R.drawable.round_bg_white);
                mapData.put("type", typeArray[i]);
                mapData.put("typeStr", getString(MessageActivity.MSG_TYPE_STRING_MAPPING.get(type)));
                mapData.put("icon", MessageActivity.MSG_TYPE_ICON_MAPPING.get(type));
                mapData.put("time", "");
                mapData.put("content", "暂无信息");
                to.add(mapData);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化视图
     */
    private void initViews(View layout) {
        TitleBar tb = (TitleBar) layout.findViewById(R.id.tb_message_list);
        tb.setTitleText(R.string.str_msg_title);

        mLvMessage = (ListView) layout.findViewById(R.id.lv_message);
        // mToList and mFromList pair up by index: "new" goes to iv_message_new, "icon" to
        // iv_message_type, "typeStr" to tv_message_type, "time" to tv_message_time and "content"
        // to tv_message_body. Both arrays must keep the same order.
        mToList = new int[]{R.id.iv_message_new, R.id.iv_message_type, R.id.tv_message_type, R.id.tv_message_time,
                R.id.tv_message_body};
        mFromList = new String[]{"new", "icon", "typeStr", "time", "content"};
        mAdapter = new SimpleAdapter(getActivity(), mMessageDataList, R.layout.item_message_list, mFromList, mToList);
        mLvMessage.setAdapter(mAdapter);
        mLvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ImageView) view.findViewById(R.id.iv_message_new)).setImageResource(R.drawable.round_bg_white);
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();

                // position indexes mMessageDataList directly. The row's "type" goes into a Bundle
                // that is passed under the key "extra_data".
                bundle.putString("type", mMessageDataList.get(position).get("type").toString());
                intent.putExtra("extra_data", bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The same timestamp goes into the request and into getToken, so both belong to one
        // moment.
        long t = PublicUtils.getCurrentTimestamp();
        BaseReq reqParam = new BaseReq(t, PublicUtils.getToken(t), MemberInfoManager.getInstance()
                .getCurrentMemberKey());

        HttpAsyncTask<MessageResp> messageTask = new HttpAsyncTask<MessageResp>();
        messageTask.execute("https://api.example//m/index.php?act=message&op=my_list", reqParam, MessageResp.class,
                new HttpAsyncTask.Callback<MessageResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, MessageResp result) {
                        // Undoes the addTask registration, on both cancel and result, so finished
                        // tasks are no longer tracked.
                        removeTask(task);
                        // A reply can arrive after the fragment has been detached; parseData calls
                        // getString, which needs an attached fragment.
                        if (isAdded()) {
                            // A null response, null data or a non-empty error all empty the list,
                            // so no rows show, not even placeholders.
                            if (result == null) {
                                mMessageDataList.clear();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                MessageResp.MessageListData datas = result.getDatas();
                                if (datas == null) {
                                    mMessageDataList.clear();
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    if (StringUtils.isEmpty(datas.getError())) {
                                        parseData(datas.my_list, mMessageDataList);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        mMessageDataList.clear();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
        // The task is registered after it has been started, and removed again in onCanceled or
        // onResult.
        addTask(messageTask.getTask());
    }
}
