/*
 * Shows a paged, filterable list of projects for the one project type passed in the "type" extra,
 * and opens a detail screen for the tapped item. onCreate reads the cached location, type and
 * area, builds the views, then requests the filter properties and the first list page. The filter
 * response goes through mHandler, which fills three name lists for the dropdown. A dropdown
 * selection maps back to company, category and area ids that later list requests carry. Search,
 * pull-to-refresh and filter changes reload page 1, while load-more asks for the next page, and
 * each request is numbered so only the newest response touches the list.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cybezo.R;
import com.meltazo.adapter.MotorHomesListAdapter;
import com.meltazo.bean.FilterProperties;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.ActivityListReq;
import com.meltazo.bean.req.GetFilterPropertiesListReq;
import com.meltazo.bean.resp.ProjectListResp;
import com.meltazo.bean.resp.PropertiesFilterResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.ClearEditText;
import com.meltazo.widget.dropdownselector.SimpleDropdownSelector;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车、游艇、露营基地列表
 *
 */
public class MotorHomesListActivity extends BaseActivity {
	/**
	 * Intent extra keys read in onCreate; the type extra must be present, because initView and
	 * getFilterPropertiesList call equals on it.
	 */
	public static final String TYPE_KEY = "type";
	public static final String AREA_KEY = "area_id";
	
	/**
	 * Sort directions sent as sort_time and sort_join; the shown code never reassigns them, so
	 * both are sent as DESC_KEY.
	 */
	public static final String ASC_KEY = "asc";
	public static final String DESC_KEY = "desc";
	/**
	 * mCurrentPage is 1-based, mRequestSeq counts loadData calls, hasMore comes from the last
	 * successful response, and mPosition is the adapter index of the last tapped item, or -1
	 * before any tap.
	 */
	private int mCurrentPage = 1;
	private int mRequestSeq = 0;
	private boolean hasMore = false;
	private int mPosition = -1;
	private String mSortByTime = DESC_KEY;
	private String mSortByJoin = DESC_KEY;
	
	private static final int RC_PROJECT_DETAIL = 101;
	
	private static final int GET_PROPERTIES_LIST_FINISH_MSG = 0x01;
	private static final int GET_PRODUCT_LIST_FINISH_MSG = 0x02;
    
	private XListView mListView;
    private ClearEditText mSearchView;
	private SimpleDropdownSelector mProductFilter;
	/**
	 * Column titles for the dropdown; whatever the titles say, columns 0, 1 and 2 are always
	 * filled with company, category and area names, the order getIdFromData relies on.
	 */
	private static final String[] BUY_CAR_FILTER_TITLE_LIST = {"品牌", "价格", "区域"};
	private static final String[] RENT_CAR_FILTER_TITLE_LIST = {"车型", "最近门店", "地区"};
	private static final String[] CAMP_FILTER_TITLE_LIST = {"营地", "最近门店", "地区"};
	private String[] propertiesTitle;
	
	private String mSearchKey;
	private MotorHomesListAdapter mAdapter;
    private ArrayList<String> mTypeList = new ArrayList<String>();
    /**
     * The three type keys, with their string resources in MOTOR_HOMES_TYPE_STR_MAP below.
     */
    private static ArrayList<String> MOTOR_HOMES_TYPE_LIST = new ArrayList<String>();
    /**
     * Three name lists indexed like the dropdown columns, allocated in getFilterPropertiesList.
     */
    private ArrayList<String>[] mPropertiesList;
    private String mType;
    private BDLocation mBDLocation;
    private String mAreaId;
    
    static {
    	MOTOR_HOMES_TYPE_LIST.add("buy_lift");
    	MOTOR_HOMES_TYPE_LIST.add("lease_lift");
    	MOTOR_HOMES_TYPE_LIST.add("camping_lift");
    }
    
    public static HashMap<String, Integer> MOTOR_HOMES_TYPE_STR_MAP = new HashMap<String, Integer>();
    
    static {
    	//众筹
    	MOTOR_HOMES_TYPE_STR_MAP.put("buy_lift", R.string.str_crowd_funding_car);
    	MOTOR_HOMES_TYPE_STR_MAP.put("lease_lift", R.string.str_crowd_funding_yacht);
    	MOTOR_HOMES_TYPE_STR_MAP.put("camping_lift", R.string.str_crowd_funding_camp);
	}
    
	/**
	 * A null id means no filter on that dimension; loadData sends the company and category ids as
	 * they are.
	 */
	private FilterProperties mFilterProperties;// 筛选属性列表信息
	private String selectedCompanyId; // 公司id
	private String selectedCateId; // 分类id
	private String selectedAreaId; // 区域id
	private String selectedClassId; // 类别id

	/**
	 * A field initializer, so this Handler binds to the thread that builds the activity, and the
	 * filter callback hands its data here through a message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_PROPERTIES_LIST_FINISH_MSG:
				if (mFilterProperties != null) {
					// 公司
					List<HashMap<String, String>> companyList = mFilterProperties.getCompany_list();
					if (companyList != null && companyList.size() > 0) {
						// 公司名称
						for (HashMap<String, String> company : companyList) {
							// Names are appended in server order, so dropdown index i in a column
							// matches element i of the list that getIdFromData reads.
							mPropertiesList[0].add(company.get("company_name"));
						}
					}
					
					// 分类名称
					List<HashMap<String, String>> cateList = mFilterProperties.getCate_list();
					if (cateList != null && cateList.size() > 0) {
						// 分类名称
						for (HashMap<String, String> ateProperty : cateList) {
							mPropertiesList[1].add(ateProperty.get("cate_name"));
						}
					}

					//区域名称
					List<HashMap<String, String>> areaList = mFilterProperties.getArea_list();
					if (areaList != null && areaList.size() > 0) {
						// 区域名称
						for (HashMap<String, String> areaProperty : areaList) {
							mPropertiesList[2].add(areaProperty.get("area_name"));
						}
					}
				}
				// Runs even when mFilterProperties is null, passing three empty lists.
				mProductFilter.setData(propertiesTitle,
						mPropertiesList);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_homes_list);
        
        mBDLocation = ((CzbApplication)getApplication()).getCurrentLocation();
        
        Intent intent = getIntent();
        mType = intent.getStringExtra(TYPE_KEY);
        mAreaId = intent.getStringExtra(AREA_KEY);
        
        // initView must run before both requests, because their callbacks use mListView, mAdapter
        // and mProductFilter; getFilterPropertiesList also allocates mPropertiesList before the
        // handler can fill it.
        initView();
        getFilterPropertiesList();
        // 加载数据
        loadData(mCurrentPage);
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_product_back:
			finish();
			break;
		default:
			break;
		}
	}
    
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// Only copies allow_apply from the returned bean onto the list item at mPosition; the rest
    	// of the item is left as it was.
    	if (RESULT_OK == resultCode) {	
	    	if (RC_PROJECT_DETAIL == requestCode && data != null) {
	    		ProjectBean bean = data.getParcelableExtra("extra_data");
	    		if (bean != null) {
	    			ProjectBean listBean = mAdapter.getItem(mPosition);
	    			listBean.setAllow_apply(bean.getAllow_apply());
	    		}
	    	}
    	}
    }

	/**
	 * 初始化View
	 */
	private void initView() {
		ImageView backBtn = (ImageView)findViewById(R.id.iv_product_back);
		backBtn.setOnClickListener(this);
		
		//搜索
		mSearchView = (ClearEditText)findViewById(R.id.filter_edit);
		// Camping uses its own search hint; the other two types share the shop hint.
		if (mType.equals("camping_lift")) {
			mSearchView.setHint(R.string.str_camp_search_hint);
		} else {
			mSearchView.setHint(R.string.str_motor_homes_shop_hint);
		}
		
		mSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Typing alone does not search; only emptying the field clears the search key and
				// reloads page 1.
				if (s == null || s.length() < 1) {
					mSearchKey = null;
					mCurrentPage = 1;
					loadData(mCurrentPage);
				}
			}
		});
		
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                // event is null when the keyboard action button fires, and checking ACTION_DOWN
                // keeps a key press from loading twice (down and up); returning false lets default
                // handling go on.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {  
                    mSearchKey = v.getText().toString();
                    mCurrentPage = 1;
					loadData(mCurrentPage);
                }  
                return false;  
            }  
        }); 
		
		mListView = (XListView) findViewById(R.id.xl_product_list);
		// 设置支持上拉加载
		mListView.setPullLoadEnable(true);
		// 设置支持下拉刷新
		mListView.setPullRefreshEnable(true);
		mListView.setDivider(null);

		// 设置刷新的监听器事件
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 刷新页面时重新加载第一页数据
				mCurrentPage = 1;
				loadData(mCurrentPage);
			}

			@Override
			public void onLoadMore() {
				// 加载更多
				if (hasMore) {
					mCurrentPage++;
					loadData(mCurrentPage);
				} else {
					showShortToast(R.string.str_no_more_data);
					mListView.stopLoadMore();
				}
			}
		});

		mAdapter = new MotorHomesListAdapter(this);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "setOnItemClickListener");
				// position counts header rows, so the header count is subtracted; with one header,
				// a tap at position 1 is adapter item 0.
				ProjectBean data = mAdapter.getItem(position - mListView.getHeaderViewsCount());
				if (data != null) {
					// 记录适配器中的位置，供返回时更新该项
					mPosition = position - mListView.getHeaderViewsCount();
					Intent intent = new Intent(MotorHomesListActivity.this, ProjectDetailNativeActivity.class);
					intent.putExtra("extra_data", data);
					intent.putExtra(TYPE_KEY, mType);
					startActivityForResult(intent, RC_PROJECT_DETAIL);
				}
			}
		});
		
		mProductFilter = (SimpleDropdownSelector)findViewById(R.id.ds_product);
		mProductFilter.setDropdownListPlaceHolder((ViewGroup)findViewById(R.id.dropdown_placeholder_product));
		mProductFilter.setOnDataChangedListener(new SimpleDropdownSelector.OnDataChangedListener() {			
			@Override
			public void onDataChanged(View v, int event,
					SimpleDropdownSelector.CategoryData[] values) {
				// Any selection change recomputes all three ids and restarts at page 1.
				getIdFromData(values);
				mCurrentPage = 1;
				loadData(mCurrentPage);
			}
		});
	}
    
    /**
     * Adds each type's display string to toStrList in the order of fromTypeList; a type with no
     * entry in fromStrMap gives a null Integer, and unboxing it throws NullPointerException.
     */
    private void getTypeList(ArrayList<String> toStrList, 
    		ArrayList<String> fromTypeList,  HashMap<String, Integer> fromStrMap) {
    	if (toStrList != null) {
    		for (String type: fromTypeList) {
    			toStrList.add(getString(fromStrMap.get(type)));
    		}
    	}
    }
	
	/**
	 * 获取筛选属性列表数据
	 */
	private void getFilterPropertiesList() {
		
		// A raw array of generic lists, filled at once, so the handler can add names without null
		// checks.
		mPropertiesList = new ArrayList[3];
		mPropertiesList[0] = new ArrayList<String>();
		mPropertiesList[1] = new ArrayList<String>();
		mPropertiesList[2] = new ArrayList<String>();
		
		// For any other type propertiesTitle stays null and is passed as such to setData.
		if (mType.equals("lease_lift")) {
			propertiesTitle = RENT_CAR_FILTER_TITLE_LIST;
		} else if (mType.equals("buy_lift")) {
			propertiesTitle = BUY_CAR_FILTER_TITLE_LIST;
		} else if (mType.equals("camping_lift")) {
			propertiesTitle = CAMP_FILTER_TITLE_LIST;
		}
		
		getFilterPropertiesData();
	}
	
	/**
	 * 获取selectedId
	 * 
	 * @param data
	 */
	private void getIdFromData(SimpleDropdownSelector.CategoryData[] data) {
		// data[i] null means column i has no selection and its index refers to the server list of
		// that column; for example data[0].index 2 yields company_id of the third company.
		if (data != null) {
			// 再次点选已选中的项即取消该项筛选
			selectedCompanyId = data[0] == null ? null : mFilterProperties
					.getCompany_list().get(data[0].index)
					.get("company_id");
			selectedCateId = data[1] == null ? null : mFilterProperties.getCate_list()
					.get(data[1].index).get("cate_id");
			// The area is updated only when one is chosen, so clearing it keeps the previous
			// mAreaId, which loadData still sends.
			if (data[2] != null) {
				mAreaId = selectedAreaId = mFilterProperties.getArea_list()
						.get(data[2].index).get("area_id");
			}
		}
	}
	
	private void loadData(final int page) {
		// Each call gets a fresh number; a response whose number no longer matches mRequestSeq is
		// dropped in onResult.
		final int seq = ++mRequestSeq;

        // 获取当前时间（时间戳）
        long t = PublicUtils.getCurrentTimestamp();
        // 获取当前Token
        String token = PublicUtils.getToken(t);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ActivityListReq reqParam = new ActivityListReq(t, token, key);
        
        if (mBDLocation != null) {
        	reqParam.setLat(mBDLocation.getLatitude());
            reqParam.setLng(mBDLocation.getLongitude());
        }
        
        // mAreaId comes from the intent or the last area selection; without one, area_id is not
        // set.
        if (mAreaId != null) {
        	 reqParam.setArea_id(mAreaId);
        }
        
        reqParam.setCompany_id(selectedCompanyId);
        reqParam.setCate_id(selectedCateId);
        reqParam.setProject_name(mSearchKey);
        // 15 is sent in the page field and the requested page number in curpage.
        reqParam.setPage(15);
        reqParam.setCurpage(page);
        
        reqParam.setSort_time(mSortByTime);
        reqParam.setSort_join(mSortByJoin);

        HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<ProjectListResp>();
		task.execute("https://app.example//m/index.php?act=activity&op=" + mType, reqParam, 
				ProjectListResp.class, 
				new HttpAsyncTask.Callback<ProjectListResp>() {

					@Override
					public void onPreExecute() {
					
					}

					@Override
					public void onCanceled(AsyncTask task) {
						removeTask(task);
					}

					@Override
					public void onResult(AsyncTask task, ProjectListResp result) {
						removeTask(task);
						// A stale response returns before stopping the refresh and load-more
						// indicators, leaving them to the newest request.
						if (seq != mRequestSeq)
							return;
						mListView.stopRefresh();
			    		mListView.stopLoadMore();
						ProjectListResp.ProjectListRespData datas = result == null ? null : result.getDatas();
						// Success needs data with an empty error; page 1 replaces the list, later
						// pages append, and hasMore is refreshed only here.
						if (datas != null && StringUtils.isEmpty(datas.getError())) {
							if (page == 1) {
								mAdapter.clear(false);
							}
							mAdapter.addAll(datas.getProject_list(), true);
							hasMore = result.hasmore();
						} else if (page == 1) {
							mAdapter.clear(true);
						} else if (mCurrentPage == page) {
							mCurrentPage--;
						}
					}
		});
		
		addTask(task.getTask());
	}
	
	/**
	 * 获取筛选属性列表数据
	 */
	private void getFilterPropertiesData() {

		// 获取当前时间（时间戳）
		long timestamp = PublicUtils.getCurrentTimestamp();
		// 获取当前Token
		String token = PublicUtils.getToken(timestamp);
		String key = MemberInfoManager.getInstance().getCurrentMemberKey();
		GetFilterPropertiesListReq req = new GetFilterPropertiesListReq(
				timestamp, token, key);
		
		req.setProject_type(mType);
		
		HttpAsyncTask<PropertiesFilterResp> task = new HttpAsyncTask<PropertiesFilterResp>();
		task.execute("https://app.example//m/index.php?act=activity&op=property_list", req,
				PropertiesFilterResp.class,
				new HttpAsyncTask.Callback<PropertiesFilterResp>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCanceled(AsyncTask task) {
						removeTask(task);
					}

					@Override
					public void onResult(AsyncTask task,
							PropertiesFilterResp result) {
						removeTask(task);

						// Any null result, a code other than 200 or missing data gives a generic
						// error toast, and the dropdown stays empty.
						if (result == null || result.getCode() != 200 || result.getDatas() == null) {
							showShortToast(R.string.error_msg);
				    		return;
				    	} 

						if (StringUtils.isEmpty(result.getDatas().getError())) {
							mFilterProperties = result.getDatas()
									.getProperty_list();
							// Hands the data to mHandler instead of filling the dropdown inside
							// this callback.
							if (mHandler != null) {
								mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
							}

						} else {
							showShortToast(result.getDatas().getError());
						}
						
					}
				});
		addTask(task.getTask());
		
	}
}
