package com.jalravex.hebeiyidong;

/**
 * Resource ID constants for the styleable, style and string resource groups.
 */
public final class R {
	public static final class styleable {
		/**
		 * Attributes that can be used with a BarChart. <br>
		 * 可以在BarChart上使用的属性。<br>
		 */
		public static final int[] BarChartAttrs = {
				2130771999, 
				2130772000
			};
		
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_barSpacing} attribute's
		 * value can be found in the {@link #BarChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_barSpacing
		 */
		public static final int BarChartAttrs_chart_barSpacing = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_setSpacing} attribute's
		 * value can be found in the {@link #BarChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_setSpacing
		 */
		public static final int BarChartAttrs_chart_setSpacing = 1;
		/**
		 * Attributes that can be used with a Chart. <br>
		 * 可以在Chart上使用的属性。<br>
		 */
		public static final int[] ChartAttrs = {
				2130771987, 
				2130771988, 
				2130771989,
				2130771990, 
				2130771991, 
				2130771992,
				2130771993, 
				2130771994, 
				2130771995, 
				2130771996,
				2130771997, 
				2130771998
			};
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_axisBorderSpacing}
		 * attribute's value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_axisBorderSpacing
		 */
		public static final int ChartAttrs_chart_axisBorderSpacing = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_axisColor} attribute's
		 * value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_axisColor
		 */
		public static final int ChartAttrs_chart_axisColor = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_axisThickness}
		 * attribute's value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_axisThickness
		 */
		public static final int ChartAttrs_chart_axisThickness = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_axisTopSpacing}
		 * attribute's value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_axisTopSpacing
		 */
		public static final int ChartAttrs_chart_axisTopSpacing = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_fontSize} attribute's
		 * value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_fontSize
		 */
		public static final int ChartAttrs_chart_fontSize = 6;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_labelColor} attribute's
		 * value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_labelColor
		 */
		public static final int ChartAttrs_chart_labelColor = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_labels} attribute's
		 * value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_labels
		 */
		public static final int ChartAttrs_chart_labels = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_shadowColor} attribute's
		 * value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_shadowColor
		 */
		public static final int ChartAttrs_chart_shadowColor = 8;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_shadowDx} attribute's
		 * value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_shadowDx
		 */
		public static final int ChartAttrs_chart_shadowDx = 9;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_shadowDy} attribute's
		 * value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_shadowDy
		 */
		public static final int ChartAttrs_chart_shadowDy = 10;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_shadowRadius} attribute's
		 * value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_shadowRadius
		 */
		public static final int ChartAttrs_chart_shadowRadius = 11;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#chart_typeface} attribute's
		 * value can be found in the {@link #ChartAttrs} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:chart_typeface
		 */
		public static final int ChartAttrs_chart_typeface = 7;
		/**
		 * Attributes that can be used with a PullToRefresh. <br>
		 * 可以在PullToRefresh上使用的属性。<br>
		 */
		public static final int[] PullToRefresh = {
				2130771968,
				2130771969,
				2130771970,
				2130771971, 
				2130771972,
				2130771973,
				2130771974,
				2130771975,
				2130771976,
				2130771977,
				2130771978,
				2130771979,
				2130771980,
				2130771981,
				2130771982, 
				2130771983,
				2130771984,
				2130771985,
				2130771986
			};
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrAdapterViewBackground}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrAdapterViewBackground
		 */
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrAnimationStyle}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrAnimationStyle
		 */
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrDrawable} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrDrawable
		 */
		public static final int PullToRefresh_ptrDrawable = 6;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrDrawableBottom} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrDrawableBottom
		 */
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrDrawableEnd} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrDrawableEnd
		 */
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrDrawableStart} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrDrawableStart
		 */
		public static final int PullToRefresh_ptrDrawableStart = 7;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrDrawableTop} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrDrawableTop
		 */
		public static final int PullToRefresh_ptrDrawableTop = 17;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrHeaderBackground} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrHeaderBackground
		 */
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrHeaderSubTextColor} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrHeaderSubTextColor
		 */
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrHeaderTextAppearance} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrHeaderTextAppearance
		 */
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrHeaderTextColor} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrHeaderTextColor
		 */
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrListViewExtrasEnabled} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrListViewExtrasEnabled
		 */
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrMode} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrMode
		 */
		public static final int PullToRefresh_ptrMode = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrOverScroll} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrOverScroll
		 */
		public static final int PullToRefresh_ptrOverScroll = 9;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrRefreshableViewBackground} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrRefreshableViewBackground
		 */
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrRotateDrawableWhilePulling} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrRotateDrawableWhilePulling
		 */
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrScrollingWhileRefreshingEnabled} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrScrollingWhileRefreshingEnabled
		 */
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrShowIndicator} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrShowIndicator
		 */
		public static final int PullToRefresh_ptrShowIndicator = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.jalravex.hebeiyidong.R.attr#ptrSubHeaderTextAppearance} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 *
		 * @attr name com.jalravex.hebeiyidong:ptrSubHeaderTextAppearance
		 */
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	}

	public static final class style {
		/**
		 * Base application theme. <br>
		 * 基础应用程序主题。<br>
		 */
		public static final int AppBaseTheme = 2131492864;
		/**
		 * Application theme. <br>
		 * 应用程序主题。<br>
		 */
		public static final int AppTheme = 2131492866;

		/**
		 * AlertDialog theme. <br>
		 * AlertDialog主题。<br>
		 */
		public static final int WeidianAlertDialogTheme = 2131492871;

		/**
		 * AlertDialog style. <br>
		 * AlertDialog样式。<br>
		 */
		public static final int WeidianAlertDialogStyle = 2131492872;
		/**
		 * Loading dialog style. <br>
		 * 加载对话框样式。<br>
		 */
		public static final int loading_dialog = 2131492874;
		public static final int AgreementDialog = 2131492876;

        public static final int chat_content_date_style = 2131492877;
        public static final int chat_text_date_style = 2131492879;
        public static final int chat_text_name_style = 2131492878;
        public static final int mycheckbox = 2131492880;
        public static final int ChooseInfoDialog = 2131492873;
        public static final int CustomDialogTheme = 2131492865;
        public static final int Theme_Start = 2131492875;
        public static final int activityAnimation = 2131492867;
        public static final int dialog = 2131492868;
        public static final int mydialog = 2131492870;
        public static final int showdialog = 2131492869;
	}

    public static final class string {
        public static final int Activity_album = 2131165777;
        public static final int Activity_ordershare_hint = 2131165930;
        public static final int Activity_ordershare_price = 2131165927;
        public static final int Activity_ordershare_rebate = 2131165928;
        public static final int Activity_ordershare_share = 2131165929;
        public static final int Activity_taking_photo = 2131165778;
        public static final int ActvityWishDetails_choose_imgae = 2131165993;
        public static final int ActvityWishDetails_comment = 2131165992;
        public static final int ActvityWishDetails_comment_title = 2131165998;
        public static final int ActvityWishDetails_wish_content = 2131165991;
        public static final int ActvityWishDetails_wish_title = 2131165997;
        public static final int AddBankNum_add_bank = 2131165770;
        public static final int AddBankNum_add_bank_tip = 2131166017;
        public static final int AddBankNum_chg_bank = 2131165771;
        public static final int AddBankNum_china_bank = 2131165764;
        public static final int AddBankNum_conform_card_id = 2131165768;
        public static final int AddBankNum_conform_modify_card_info = 2131165769;
        public static final int AddBankNum_input_bank_owner = 2131165765;
        public static final int AddBankNum_input_card_id = 2131165766;
        public static final int AddBankNum_input_card_id_dif = 2131165767;
        public static final int AddBankNum_null_bank = 2131165772;
        public static final int AddBankNum_save_success = 2131165773;
        public static final int AddWishActivity_able_input = 2131165984;
        public static final int AddWishActivity_add_fail = 2131166061;
        public static final int AddWishActivity_add_success = 2131166060;
        public static final int AddWishActivity_catch_from_camera = 2131165987;
        public static final int AddWishActivity_character_count = 2131165985;
        public static final int AddWishActivity_character_count_overflow = 2131165982;
        public static final int AddWishActivity_delete_image = 2131165988;
        public static final int AddWishActivity_input_wish = 2131165976;
        public static final int AddWishActivity_load_image_error = 2131165981;
        public static final int AddWishActivity_no_content_warning = 2131165979;
        public static final int AddWishActivity_pic_error = 2131165983;
        public static final int AddWishActivity_select_from_gallery = 2131165986;
        public static final int AddWishActivity_select_image_error = 2131165980;
        public static final int AddWishActivity_send = 2131165978;
        public static final int AddWishActivity_send_fail = 2131165990;
        public static final int AddWishActivity_send_success = 2131165989;
        public static final int AddWishActivity_wish = 2131165977;
        public static final int ArrivePay_Amount = 2131166170;
        public static final int ArrivePay_Success = 2131166165;
        public static final int ArrivePay_Success_Des = 2131166167;
        public static final int ChooseInfoDialog_addtocart_fail = 2131166034;
        public static final int ChooseInfoDialog_bigger_than_stock = 2131166043;
        public static final int ChooseInfoDialog_buy_now = 2131166035;
        public static final int ChooseInfoDialog_no_good = 2131166039;
        public static final int ChooseInfoDialog_no_good_short = 2131166040;
        public static final int ChooseInfoDialog_select = 2131166038;
        public static final int ChooseInfoDialog_select_first = 2131166042;
        public static final int ChooseInfoDialog_smaller_than_one = 2131166044;
        public static final int ChooseInfoDialog_stock_end = 2131166037;
        public static final int ChooseInfoDialog_stock_start = 2131166036;
        public static final int ChooseInfoDialog_stock_zero = 2131166041;
        public static final int CkGoods_add_all_goods = 2131165392;
        public static final int CkGoods_add_btn = 2131165399;
        public static final int CkGoods_add_btn_right = 2131165400;
        public static final int CkGoods_all_goods = 2131165397;
        public static final int CkGoods_choose_info = 2131165393;
        public static final int CkGoods_no_good_added = 2131165391;
        public static final int CkGoods_num_info = 2131165394;
        public static final int CkGoods_refresh_error = 2131165398;
        public static final int CkGoods_title_brand = 2131165395;
        public static final int CkGoods_title_type = 2131165396;
        public static final int Common_add_btn = 2131165404;
        public static final int ConfirmOrderActivity_alipay_paymode = 2131166120;
        public static final int ConfirmOrderActivity_arrivepay_paymode = 2131166149;
        public static final int ConfirmOrderActivity_buyer_message = 2131166150;
        public static final int ConfirmOrderActivity_call_service = 2131166177;
        public static final int ConfirmOrderActivity_commit_payment = 2131166155;
        public static final int ConfirmOrderActivity_common_receipt = 2131166151;
        public static final int ConfirmOrderActivity_contact_service = 2131166153;
        public static final int ConfirmOrderActivity_have_gift = 2131166161;
        public static final int ConfirmOrderActivity_no_gift = 2131166162;
        public static final int ConfirmOrderActivity_no_payment = 2131166156;
        public static final int ConfirmOrderActivity_no_weixin = 2131166160;
        public static final int ConfirmOrderActivity_noaddress_warning = 2131166158;
        public static final int ConfirmOrderActivity_nopayment_warning = 2131166159;
        public static final int ConfirmOrderActivity_payment_mode = 2131166117;
        public static final int ConfirmOrderActivity_receipt_title = 2131166176;
        public static final int ConfirmOrderActivity_receiver_info = 2131166116;
        public static final int ConfirmOrderActivity_recommend_mode = 2131166119;
        public static final int ConfirmOrderActivity_remarks = 2131166154;
        public static final int ConfirmOrderActivity_special_receipt = 2131166152;
        public static final int ConfirmOrderActivity_top_title = 2131166157;
        public static final int ConfirmOrderActivity_unionpay_mode = 2131166121;
        public static final int ConfirmOrderActivity_unionpay_paymode = 2131166148;
        public static final int ConfirmOrderActivity_weixin_paymode = 2131166118;
        public static final int ConmmentIsNull = 2131165950;
        public static final int Default_check_net_conact = 2131165331;
        public static final int DownloadNotifier_download_fail = 2131165606;
        public static final int DownloadNotifier_download_finish = 2131165603;
        public static final int DownloadNotifier_download_pre = 2131165605;
        public static final int DownloadNotifier_downloading = 2131165604;
        public static final int FragmentRecommend_hot = 2131166011;
        public static final int FragmentRecommend_hot2 = 2131166013;
        public static final int FragmentRecommend_hot5 = 2131166012;
        public static final int FragmentRecommend_rebate = 2131166016;
        public static final int FragmentRecommend_recommend = 2131166014;
        public static final int FragmentRecommend_type = 2131166015;
        public static final int GoodsDetailActivity_enter_his = 2131166026;
        public static final int GoodsDetailActivity_gift = 2131166032;
        public static final int GoodsDetailActivity_oldprice = 2131166028;
        public static final int GoodsDetailActivity_owner_recommend = 2131166025;
        public static final int GoodsDetailActivity_rebate = 2131166031;
        public static final int GoodsDetailActivity_recommend_other = 2131166027;
        public static final int GoodsDetailActivity_saled_all = 2131166033;
        public static final int GoodsDetailActivity_sales = 2131166030;
        public static final int GoodsDetailActivity_seven_deal = 2131166023;
        public static final int GoodsDetailActivity_stock = 2131166029;
        public static final int GoodsDetailActivity_trade = 2131166024;
        public static final int GoodsEditActivity_added_time = 2131165517;
        public static final int GoodsEditActivity_price = 2131165514;
        public static final int GoodsEditActivity_profit = 2131165518;
        public static final int GoodsEditActivity_sales = 2131165516;
        public static final int GoodsEditActivity_stock = 2131165515;
        public static final int GoodsEditActivity_title = 2131165513;
        public static final int Goods_all_brand = 2131166007;
        public static final int Goods_brand = 2131166005;
        public static final int Goods_categories = 2131166004;
        public static final int Goods_sort = 2131166006;
        public static final int Hot_roam = 2131166045;
        public static final int HttpUtil_illegal_request = 2131165479;
        public static final int HttpUtil_no_networkt = 2131165480;
        public static final int IsReply = 2131165949;
        public static final int Item_popup_list_copy = 2131165596;
        public static final int Item_popup_list_delete = 2131165597;
        public static final int Item_popup_list_edit = 2131165593;
        public static final int Item_popup_list_preview = 2131165595;
        public static final int Item_popup_list_recommend = 2131165594;
        public static final int Item_popup_list_share = 2131165592;
        public static final int LoginActivity_login_fail = 2131165487;
        public static final int LoginActivity_login_input = 2131165488;
        public static final int MainAct_title_mysales = 2131165352;
        public static final int MainAct_title_myshop = 2131165351;
        public static final int MainAct_title_today_recommed = 2131165350;
        public static final int MessageMainActivity_title = 2131165849;
        public static final int MyAllWishesActivity_Apr = 2131165967;
        public static final int MyAllWishesActivity_Aug = 2131165971;
        public static final int MyAllWishesActivity_Dec = 2131165975;
        public static final int MyAllWishesActivity_Feb = 2131165965;
        public static final int MyAllWishesActivity_Jan = 2131165964;
        public static final int MyAllWishesActivity_Jul = 2131165970;
        public static final int MyAllWishesActivity_Jun = 2131165969;
        public static final int MyAllWishesActivity_Mar = 2131165966;
        public static final int MyAllWishesActivity_May = 2131165968;
        public static final int MyAllWishesActivity_Nov = 2131165974;
        public static final int MyAllWishesActivity_Oct = 2131165973;
        public static final int MyAllWishesActivity_Sep = 2131165972;
        public static final int MyAllWishesActivity_all_my_wish = 2131165957;
        public static final int MyAllWishesActivity_comment_wish = 2131165962;
        public static final int MyAllWishesActivity_delete_fail = 2131165963;
        public static final int MyAllWishesActivity_delete_wish = 2131165961;
        public static final int MyAllWishesActivity_no_more_wishes = 2131165960;
        public static final int MyAllWishesActivity_no_wish_now = 2131165959;
        public static final int MyAllWishesActivity_other_wish = 2131165958;
        public static final int MyBankCard_bank = 2131165774;
        public static final int MyBankCard_bank_number = 2131165775;
        public static final int MyReceiver_mes_send = 2131165598;
        public static final int MyReceiver_messages = 2131165601;
        public static final int MyReceiver_new_goods = 2131165602;
        public static final int MyReceiver_order = 2131165599;
        public static final int MyReceiver_sales_promotion = 2131165600;
        public static final int MySharePlatformView_mes = 2131165532;
        public static final int MySharePlatformView_points = 2131165533;
        public static final int MyShopActivity_copy_goods = 2131165503;
        public static final int MyShopActivity_copy_shop = 2131165501;
        public static final int MyShopActivity_dialog_integralmsg = 2131165512;
        public static final int MyShopActivity_dialog_integraltitle = 2131165511;
        public static final int MyShopActivity_getproducttask_exist = 2131165504;
        public static final int MyShopActivity_holp = 2131165500;
        public static final int MyShopActivity_nostock = 2131165497;
        public static final int MyShopActivity_operater_end = 2131165492;
        public static final int MyShopActivity_operater_start = 2131165491;
        public static final int MyShopActivity_price = 2131165496;
        public static final int MyShopActivity_profit = 2131165498;
        public static final int MyShopActivity_sale_end = 2131165494;
        public static final int MyShopActivity_sale_start = 2131165493;
        public static final int MyShopActivity_share_des = 2131165509;
        public static final int MyShopActivity_share_integral = 2131165510;
        public static final int MyShopActivity_share_msg = 2131165507;
        public static final int MyShopActivity_share_shop_msg = 2131165508;
        public static final int MyShopActivity_share_to = 2131165502;
        public static final int MyShopActivity_task_error = 2131165506;
        public static final int MyShopActivity_task_exist = 2131165505;
        public static final int MyShopActivity_time_start = 2131165495;
        public static final int MyShopActivity_welcome_end = 2131165490;
        public static final int MyShopActivity_welcome_start = 2131165489;
        public static final int MyShopActivity_yuan = 2131165499;
        public static final int MyWish = 2131165945;
        public static final int Order_buy_info = 2131165536;
        public static final int Order_cancel_send_sms = 2131165542;
        public static final int Order_choose_type = 2131165543;
        public static final int Order_click_pay = 2131165539;
        public static final int Order_copy_link_success = 2131165540;
        public static final int Order_del_dialog_mes = 2131165545;
        public static final int Order_del_dialog_title = 2131165544;
        public static final int Order_edit_sms = 2131165541;
        public static final int Order_honorific = 2131165535;
        public static final int Order_onetime_payment = 2131165534;
        public static final int Order_pay = 2131165546;
        public static final int Order_price = 2131165537;
        public static final int Order_total_num = 2131165538;
        public static final int OtherWish = 2131165948;
        public static final int Pay = 2131166172;
        public static final int Pay_Amount = 2131166169;
        public static final int Pay_Cancel = 2131166174;
        public static final int Pay_Confirm = 2131166171;
        public static final int Pay_Fail = 2131166168;
        public static final int Pay_None = 2131166175;
        public static final int Pay_Order = 2131166163;
        public static final int Pay_OrderNo = 2131166173;
        public static final int Pay_Success = 2131166164;
        public static final int Pay_Success_Des = 2131166166;
        public static final int ProfitActivity_des = 2131165529;
        public static final int ProfitActivity_order = 2131165528;
        public static final int ProfitActivity_time = 2131165531;
        public static final int ProfitActivity_title = 2131165527;
        public static final int ProfitDetailActivity_button = 2131165938;
        public static final int ProfitDetailActivity_end = 2131165936;
        public static final int ProfitDetailActivity_no_moredata = 2131165941;
        public static final int ProfitDetailActivity_no_profit_thismonth = 2131165940;
        public static final int ProfitDetailActivity_none = 2131165937;
        public static final int ProfitDetailActivity_profit1 = 2131165931;
        public static final int ProfitDetailActivity_profit2 = 2131165932;
        public static final int ProfitDetailActivity_profit3 = 2131165933;
        public static final int ProfitDetailActivity_start = 2131165935;
        public static final int ProfitDetailActivity_task_exist = 2131165934;
        public static final int ProfitDetailActivity_tip = 2131165530;
        public static final int ProfitDetailActivity_title = 2131165939;
        public static final int RegActivity_add_shop_photo = 2131165801;
        public static final int RegActivity_choose_info = 2131165813;
        public static final int RegActivity_contain_special_char = 2131165818;
        public static final int RegActivity_exist_storename = 2131165817;
        public static final int RegActivity_exit_ask = 2131165812;
        public static final int RegActivity_exit_info = 2131165811;
        public static final int RegActivity_finish_shop_info = 2131165816;
        public static final int RegActivity_input_info = 2131165800;
        public static final int RegActivity_input_password = 2131165793;
        public static final int RegActivity_input_phone = 2131165796;
        public static final int RegActivity_input_reset_password = 2131165808;
        public static final int RegActivity_input_right_code = 2131165795;
        public static final int RegActivity_input_right_phone = 2131165794;
        public static final int RegActivity_input_shop_info = 2131165803;
        public static final int RegActivity_modify_password_fail = 2131165780;
        public static final int RegActivity_modify_password_success = 2131165786;
        public static final int RegActivity_new_password_error = 2131165790;
        public static final int RegActivity_new_password_info = 2131165807;
        public static final int RegActivity_no_take_photo = 2131165814;
        public static final int RegActivity_old_password_length_error = 2131165792;
        public static final int RegActivity_open_shop_info = 2131165810;
        public static final int RegActivity_password_diffrent = 2131165789;
        public static final int RegActivity_password_length_error = 2131165805;
        public static final int RegActivity_password_pattern = 2131165788;
        public static final int RegActivity_phone_has_registered = 2131165779;
        public static final int RegActivity_phone_not_register = 2131165784;
        public static final int RegActivity_read_ruler = 2131165797;
        public static final int RegActivity_resend = 2131165815;
        public static final int RegActivity_reset_password_success = 2131165787;
        public static final int RegActivity_send_message_info = 2131165785;
        public static final int RegActivity_set_password_cuccess = 2131165781;
        public static final int RegActivity_shopname_exist = 2131165782;
        public static final int RegActivity_shopname_exist_info = 2131165783;
        public static final int RegActivity_shopname_length = 2131165802;
        public static final int RegActivity_two_new_password_dif = 2131165791;
        public static final int RegActivity_two_password_dif = 2131165804;
        public static final int RegActivity_user_password = 2131165798;
        public static final int RegActivity_validate_code_error = 2131165799;
        public static final int RegActivity_validate_code_info = 2131165806;
        public static final int RegActivity_warm_tip = 2131165809;
        public static final int SaleActivity_amount_all = 2131165521;
        public static final int SaleActivity_amount_title = 2131165520;
        public static final int SaleActivity_business_all = 2131165290;
        public static final int SaleActivity_data_error = 2131165524;
        public static final int SaleActivity_order_all = 2131165519;
        public static final int SaleActivity_order_title = 2131165289;
        public static final int SaleActivity_recharge_title = 2131165291;
        public static final int SaleActivity_time = 2131165526;
        public static final int SaleActivity_today = 2131165525;
        public static final int SaleActivity_visit_all = 2131165523;
        public static final int SaleActivity_visit_title = 2131165522;
        public static final int SalesActivity_profit_month = 2131165943;
        public static final int SalesActivity_profit_total = 2131165942;
        public static final int Set_exit_adddownloadtask = 2131165639;
        public static final int Set_exit_downloadtaskexist = 2131165640;
        public static final int Set_exit_info = 2131165632;
        public static final int Set_exit_latestversion = 2131165637;
        public static final int Set_exit_newversion = 2131165638;
        public static final int Set_exit_quitmessage = 2131165635;
        public static final int Set_exit_quitnotification = 2131165634;
        public static final int Set_exit_updatenotification = 2131165636;
        public static final int Set_exit_warn_text = 2131165633;
        public static final int ShareCreditSettingHelper_credit = 2131165483;
        public static final int ShareCreditSettingHelper_credit_default = 2131165486;
        public static final int ShareCreditSettingHelper_credit_error = 2131165484;
        public static final int ShareCreditSettingHelper_credit_left_info = 2131165481;
        public static final int ShareCreditSettingHelper_credit_right_info = 2131165482;
    }
}
