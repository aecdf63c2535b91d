package com.meltazo.entity;

/**
 * Public fields with no accessors: any code can read or overwrite them, and each is null until
 * assigned. Ids, times, scores and prices are still Strings, so parse them before use.
 */
public class ItemForStoreList {
    public String store_theme;				    	//	店铺当前主题 默认为default	32			否
    public String store_slide;				    	//	店铺幻灯片序列号	255			否
    public String store_slide_url;							//	店铺幻灯片url	255			否
    public String member_id;				   			 //	会员ID				主键，用户ID	否
    public String member_name;							//	会员名				255			否
    public String seller_name;								//	卖家用户名			255			否
    public String store_id;								//	店铺ID				自增主键	否
    public String store_name;							//	店铺名称
    public String store_zip;				   			 //	店主证件照			255			否
    /**
     * Compared as text. A check for the open state must match the exact string, and null means it
     * was never assigned.
     */
    public String store_state;				    	//	开启状态，0关闭，1开启	0			否
    public String store_close_info;						//	店铺关闭原因	255			否
    public String store_sort;				   			 //	店铺排序	255			否
    public String store_time;					     //	店铺时间			int	0			否
    public String store_end_time;				    	//	店铺关闭时间		int	0			否
    public String sc_id;						      	//	店铺分类ID	255			否
    public String store_company_name;						//	店铺公司名称	255			否
    public String province_id;								//	店铺所在省id			int	0			否
    public String city_id;								//	店铺所在市id			int	0			否
    public String area_info;				    //	所在地区	255			否
    public String store_address;			     	 //	详细地区	255			否
    public String region_id;				   			 //	店铺所在地区	255			否
    public String store_zy;							//	店铺主营	255			否
    public String store_domain;							//	店铺二级域名	255			否
    public String store_domain_times;						//	店铺二级域名允许修改次数	255			否
    public String store_recommend;							//	推荐	255			否
    public String store_credit;								//	店铺信用	255			否
    public String store_desccredit;							//	描述相符度分数	255			否
    public String store_servicecredit;						//	服务态度分数	255			否
    public String store_deliverycredit;							//	发货速度分数	255			否
    public String store_qq;								//	店铺QQ			255			否
    public String store_ww;							//	店铺阿里旺旺	255			否
    public String store_phone;							//	店铺电话	255			否
    public String store_label;							//	店铺homepage标签	255			否
    public String store_banner;							//	店铺homepage 连幻灯  全显示图 旧版
    /**
     * banner_1 to banner_5 are five independent fields, not a list. An unset slot is null, so skip
     * it rather than assume five images exist.
     */
    public String banner_1;                                                             //店铺homepage 幻灯1图  新版
    public String banner_2;                                                             //店铺homepage 幻灯2图
    public String banner_3;                                                             //店铺homepage 幻灯3图
    public String banner_4;                                                             //店铺homepage 幻灯4图
    public String banner_5;                                                             //店铺homepage 幻灯5图
    public String store_avatar;                                                         //	店铺homepage 店铺头像
    public String store_keywords;							//	店铺homepage 关键词	255			否
    public String store_description;						//	店铺homepage 描述	255			否
    public String store_workingtime;						//	工作时间	255			否
    public String store_free_price;							//	店铺超出该金额免运费	int	1			否
    public String store_decoration_switch;						//	装修开启编号	0			否
    public String store_decoration_only;						//	装修是否只显示手机端	0			否
    public String store_vrcode_prefix;						//	该店铺虚拟商品兑换码前缀
    public String store_presales;                                                              //	售前客服
    public String store_aftersales;                                                              //	售后客服
    public String store_collect;                                                              //	店铺累计受收藏人数
    public String store_shiyong;                                                              //	是否允许申请试用
    public String store_baozhrmb;                                                              //	保证金  对应店铺等级
    public String store_baozhopen;                                                              //	保证金是否开启
    /**
     * Fields from here on carry no column note. Like the rest, they pass through as raw text.
     */
    public String store_stamp;
    public String store_tuihuo;
    public String store_printdesc;
    public String store_zhping;
    public String store_qtian;
    public String store_xiaoxie;
    public String store_huodaofk;
    public String live_store_name;
    public String live_store_tel;
    public String live_store_address;
    public String live_store_bus;
    public String store_decoration_image_count;
    public String store_sales;
    public String store_erxiaoshi;
    public String store_shiti;
    /**
     * Longitude and latitude are separate Strings. Parse both before use, and expect null when
     * either was never assigned.
     */
    public String longitude;
    public String latitude;
    public String store_baozh;
    public String bind_all_gc;
    public String grade_id;
    public String is_own_shop;
}
