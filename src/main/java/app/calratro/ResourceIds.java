/*
 * Holds int view ids that views are looked up by with findViewById and matched against in click
 * handlers. Most fields are int literals, which the compiler copies into every class that reads
 * them, so a change here only reaches callers once they are recompiled. The last group instead
 * reads its values from the generated R.id class and follows it when R is regenerated. A literal
 * only finds its view while it equals the id the layout resources actually produce, which
 * RateDialog depends on for its close, submit and star views.
 */
package app.calratro;

/**
 * View ids used by the app's layouts.
 */
public final class ResourceIds {
    /**
     * iv_close and ivClose further down are separate fields with different values; RateDialog
     * binds ivClose, so using one in place of the other there makes findViewById return null and
     * setOnClickListener throw.
     */
    public static final int iv_close = 2131230959;
    public static final int iv_finish = 2131230960;
    public static final int iv_pay_ali = 2131230961;
    public static final int iv_pay_ali_checked = 2131230965;
    public static final int iv_pay_wechat = 2131230966;
    public static final int iv_pay_wechat_checked = 2131230967;
    public static final int iv_qq = 2131230968;
    public static final int iv_qq_checked = 2131230969;
    public static final int ivWxShare = 2131230972;
    public static final int lay_bar_wallpaper = 2131230974;
    public static final int lay_bar_weishi = 2131230980;
    public static final int lay_bar_xiaomi = 2131230981;
    public static final int lay_main_bar = 2131230982;
    public static final int lay_main_top_des = 2131230983;
    public static final int lay_pay_main = 2131230984;
    public static final int mPageLoadingView = 2131231012;
    public static final int main_CoordinatorLayout = 2131231013;
    public static final int ns_content = 2131231029;
    /**
     * RateDialog.bindClickListeners finds the close view with this value, while RateDialog.onClick
     * matches taps against R.id.ivClose, so both must be equal for a tap to dismiss the dialog.
     */
    public static final int ivClose = 2131231033;
    public static final int rv_hot_template = 2131231035;
    public static final int rv_template = 2131231040;
    public static final int scrollView = 2131231042;
    /**
     * ivRate1 to ivRate5 hold consecutive values, but nothing computes one from another:
     * RateDialog names each of the five in bindClickListeners and setRating, so each may change on
     * its own as long as it still equals its R.id counterpart.
     */
    public static final int ivRate1 = 2131231044;
    public static final int ivRate2 = 2131231045;
    public static final int ivRate3 = 2131231046;
    public static final int ivRate4 = 2131231047;
    /**
     * Declaration order does not follow value order, as tv_try and the other interleaved fields
     * show; each constant is read by name, so reordering lines changes nothing.
     */
    public static final int tv_try = 2131230824;
    public static final int ivRate5 = 2131231048;
    public static final int tv_pay_count_time = 2131230825;
    public static final int cbLeft = 2131231051;
    public static final int tv_pay_price = 2131230826;
    public static final int cbRight = 2131231056;
    public static final int v_pay_ali_click = 2131230827;
    public static final int checkBox = 2131231081;
    public static final int v_pay_close_click = 2131230842;
    public static final int delayLayout = 2131231090;
    public static final int v_pay_qq_click = 2131230849;
    public static final int tv_delay_filter_back = 2131231092;
    public static final int v_pay_wish_click = 2131230852;
    public static final int btnCancel = 2131231093;
    public static final int v_pay_wx_click = 2131230854;
    public static final int tvDelayFilterText = 2131231094;
    public static final int v_ahead_activity = 2131230855;
    public static final int delay_filter_ok = 2131231095;
    public static final int view_back = 2131230865;
    public static final int btnOK = 2131231096;
    public static final int v_pay_back = 2131230881;
    public static final int deleteLayout = 2131231100;
    public static final int v_pay_close = 2131230882;
    public static final int tv_delete_filter_back = 2131231101;
    public static final int v_add_p = 2131230883;
    public static final int btnCut = 2131231102;
    public static final int v_to_set_icon = 2131230894;
    public static final int tvDeleteFilterText = 2131231104;
    public static final int vp_hot_images = 2131230924;
    public static final int delete_filter_ok = 2131231109;
    public static final int continueLayout = 2131230928;
    public static final int btnCopy = 2131231110;
    public static final int tvContinueText = 2131230929;
    public static final int editLayout = 2131231116;
    public static final int tv_contiune = 2131230930;
    public static final int tv_edit_filter_back = 2131231118;
    public static final int cutLayout = 2131230951;
    public static final int btnEdit = 2131231119;
    public static final int cut_filter_more = 2131230952;
    public static final int tvEditFilterText = 2131231181;
    public static final int cut_filter_ok = 2131230953;
    public static final int edit_filter_ok = 2131231236;
    public static final int cutOverlay = 2131230954;
    public static final int btnEditProportionHW11 = 2131231237;
    public static final int tvCutText = 2131230955;
    public static final int btnEditProportionHW169 = 2131231243;
    public static final int btnCut11 = 2131230956;
    public static final int btnEditProportionHW43 = 2131231257;
    public static final int btnCut43 = 2131230957;
    public static final int btnEditProportionHW916 = 2131231260;
    public static final int btnCut169 = 2131230958;
    public static final int btnEditProportionHW34 = 2131231263;
    public static final int btnEditProportionHW23 = 2131231264;
    public static final int btnEditProportionHWOrigin = 2131231265;
    public static final int btnEncourageExitOK = 2131231275;
    public static final int btnEncourageExitShare = 2131231276;
    public static final int btnPayPurchase = 2131231277;
    public static final int btnPaySzzSubmit = 2131231278;
    public static final int btnPayVipSubmit = 2131231279;
    public static final int btnRateOk = 2131231280;
    public static final int btnResPaySubmit = 2131231282;
    public static final int btnSubmit = 2131231283;
    public static final int btnWxTip = 2131231284;
    public static final int editOverlay = 2131231285;
    public static final int tvEncourageExitCancel = 2131231310;
    public static final int tvEncourageExitCancel2 = 2131231311;
    public static final int encourageExitLayout = 2131231312;
    public static final int encourageExitLayout2 = 2131231314;
    public static final int free_ahead_cb = 2131231315;
    public static final int freePayLayout = 2131231316;
    public static final int lineLayout = 2131231317;
    public static final int tvGroupName = 2131231352;
    public static final int main_back = 2131231358;
    public static final int main_content_ll = 2131231373;
    public static final int picture = 2131231381;
    public static final int tvPicWeishiTip = 2131231403;
    public static final int tvWeishiTip = 2131231416;
    public static final int view_sdk_bottom = 2131231417;
    public static final int view_sdk_top = 2131231418;
    public static final int view_shade = 2131231419;
    public static final int line_layer_item_View = 2131231420;
    public static final int weishi_cb = 2131231423;
    public static final int shareLayout = 2131231427;
    public static final int iv_share_icon = 2131231428;
    public static final int tv_share_modi_time = 2131231429;
    public static final int tv_share_modi_title = 2131231430;
    public static final int main_content = 2131231431;
    public static final int cb_save_modi = 2131231436;
    public static final int tv_save_modi = 2131231437;
    public static final int delete_selectList = 2131231438;
    public static final int iv_selected_remove = 2131231439;
    public static final int iv_selected_icon = 2131231440;
    public static final int tv_selected_desc = 2131231441;
    public static final int cbSelectPic = 2131231442;
    public static final int ivGroupPic = 2131231444;
    /**
     * tvSubmit is the view whose click runs RateDialog.submitRating, after passing the same R.id
     * match as the star and close views.
     */
    public static final int tvSubmit = 2131231445;
    public static final int btnCreateModify = 2131231448;
    public static final int scrollLayout = 2131231449;
    public static final int tvTipRightText = 2131231450;
    public static final int ivIcon = 2131231451;
    public static final int ivNewTip = 2131231453;
    public static final int tv_middle_txt = 2131231454;
    public static final int title = 2131231455;
    public static final int ll = 2131231456;
    public static final int tvOperatorText = 2131231457;
    public static final int tvFreeText = 2131231459;
    public static final int tvResolutionText = 2131231460;
    public static final int ad_group_layout = 2131231477;
    public static final int tvOk = 2131231478;
    public static final int ivEditFilter = 2131231479;
    public static final int ivVip = 2131231481;
    public static final int ll_modi_item_root = 2131231482;
    // Text and sticker sheets: these take their values from R (fragment_custom_text, fragment_sticker).
    public static final int viewPager = com.kuxin.pintushouzhang.R.id.viewPager;
    /**
     * Like viewPager above, these copy fields of R.id rather than literals, so a regenerated R
     * updates them without an edit here; whether readers also need recompiling depends on whether
     * R's fields are compile-time constants.
     */
    public static final int tabLayout = com.kuxin.pintushouzhang.R.id.tabLayout;
    public static final int background = com.kuxin.pintushouzhang.R.id.background;
    public static final int closeIcon = com.kuxin.pintushouzhang.R.id.closeIcon;
    public static final int viewPagerId = com.kuxin.pintushouzhang.R.id.viewPagerId;
    public static final int tabListId = com.kuxin.pintushouzhang.R.id.tabListId;
    public static final int backdropId = com.kuxin.pintushouzhang.R.id.backdropId;
    public static final int confirmId = com.kuxin.pintushouzhang.R.id.confirmId;
    public static final int seekBarId = com.kuxin.pintushouzhang.R.id.seekBarId;
    public static final int closeLayoutId = com.kuxin.pintushouzhang.R.id.closeLayoutId;
    public static final int hintTextId = com.kuxin.pintushouzhang.R.id.hintTextId;
}
