/*
 * Shows the gift cards the user has already received in a paged pull-to-refresh list, following
 * the same request, handler and paging flow as the unclaimed list. Each successful response is
 * parsed into receiveResult and posted to the handler, which clears cardList on a refresh and
 * appends the page on a load-more. The parent pager calls initData again on each tab selection,
 * which restarts from page 1 without passing through the canRefresh gate.
 */
package com.weldania.smsdk.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.adapter.GiftReceiveCardAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.GiftReceiveBean;
import com.weldania.smsdk.bean.GiftReceiveCardBean;
import com.weldania.smsdk.myview.XListView;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 已领取礼包列表信息
 */

public class GiftFragmentSdkReceived extends BaseFragmentSDK implements RefreshCallback, XListView.IXListViewListener {

    /**
     * Message.what values: a refresh clears cardList before adding, while a load-more appends.
     */
    protected static final int MODE_LOAD_MORE = 0;
    protected static final int MODE_REFRESH = 1;

    private List<GiftReceiveBean> receiveList;
    private ListView listView;
    private List<GiftReceiveCardBean> cardList;
    private GiftReceiveCardAdapter adapter;
    private String memberId;
    private String sessionId;
    private GiftReceiveBean receiveResult;

    /**
     * Page requested next; reset to 1 by initData and onRefresh, raised by onLoadMore, and lowered
     * by restoreRequestState when a load-more fails.
     */
    private int pageNumber = 1;
    private boolean isRefreshing = true;
    private int loadedCount;
    private boolean canRefresh = true;
    private static final int REQUEST_PAGE_SIZE = 18;

    /**
     * Built with the default constructor, so messages and delayed runnables run on the looper of
     * the thread that builds the fragment; it moves network results onto that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                receiveResult = (GiftReceiveBean) msg.obj;
                if (receiveResult == null) {
                    return;
                }
                if (cardList == null) {
                    cardList = new ArrayList<GiftReceiveCardBean>();
                }
                if (receiveResult != null) {
                    if (msg.what == MODE_REFRESH) {
                        cardList.clear();
                    }
                    if (msg.what == MODE_LOAD_MORE) {
                    }
                    if (adapter != null) {
                        List<GiftReceiveCardBean> receiveCardBeans = receiveResult.getGiftReceiveCardBean_list();
                        if(receiveCardBeans != null){
                            // Cards are appended in response order; on a refresh the clear above
                            // makes this page the whole list.
                            cardList.addAll(receiveCardBeans);
                        }
                        // Received cards come as one list, shown under the usual-gift title.
                        adapter.setUsualCount(cardList.size());
                    }

                }
                // loadedCount is the size of this response's page, which onLoadMore compares with 10.
                loadedCount = receiveResult.getGiftReceiveCardBean_list() == null ? 0 : receiveResult.getGiftReceiveCardBean_list().size();
                adapter.setItems(cardList);
                LogUtils.debug("loadSize:" + loadedCount);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                // Reached when the adapter is missing or its calls fail; cards added before the
                // exception stay in cardList.
                ToastUtils.show(hostActivity, getStringByName("x7_no_gift_data_hint"));
                LogUtils.e(e.toString());
            }

        }
    };

    @Override
    public View createView() {
        return View.inflate(hostActivity, MResource.getIdByName(hostActivity, "layout", "x7_fragment_gift_sdk"), null);
    }

    /**
     * Called from onCreateView and again by the parent on each tab selection. Each call reloads
     * from page 1 and replaces the list. The adapter is created only
     * once.
     */
    @Override
    public void initData() {

        LogUtils.debug(" GiftFragmentSDK  initData");
        if (receiveList == null) {
            receiveList = new ArrayList<GiftReceiveBean>();
        }
        if (adapter == null) {
            adapter = new GiftReceiveCardAdapter(hostActivity, MResource.getIdByName(getContext(), "layout", "x7_item_gift_fragment_rl_received"), this);
        }
        // memberId and sessionId are reread on every call and reused by onRefresh and onLoadMore;
        // sessionId holds the platform app key.
        memberId = UserInfoHolder.getUserInfo().member_data.mid;
        sessionId = PlatformManager.getInstance().getAppKey();
        // Forcing page 1 and refresh mode makes the response replace cardList rather than append
        // to it.
        pageNumber = 1;
        isRefreshing = true;
        requestReceived(memberId, sessionId, pageNumber + "");
    }

    @Override
    public void initViews() {
        // The list must be an XListView or the cast throws; initData has already built the
        // adapter.
        listView = (ListView) findViewByName("lv_gifts_list");
        ((XListView) listView).setXListViewListener(this);
        setItemClickListener();
        listView.setAdapter(adapter);
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GiftReceiveCardBean carBean = cardList.get(position);
                ActivityLauncher.getInstance().startGiftReceiveInfo(hostActivity, carBean, "2");
            }
        });

    }

    /**
     * 已领礼包
     * @param memberId 用户id
     * @param sessionId key
     * @param pageNo 页码
     */
    private void requestReceived(String memberId, String sessionId, String pageNo) {
        // Unlike the unclaimed list, an exception in this check is not caught here. memberId and
        // sessionId are only checked, and hasReceivedCard gets the activity and page number.
        if(StrUtilsSDK.isExitEmptyParameter(memberId) || StrUtilsSDK.isExitEmptyParameter(sessionId) || StrUtilsSDK.isExitEmptyParameter(pageNo)){
            ToastUtils.show(hostActivity, MResource.getString(SdkContextUtils.getAppContext(), "x7_empty_parameter"));
            return;
        }

        SdkApiRequests.getInstance().hasReceivedCard(this.hostActivity, pageNo,  new HttpRequestHelper(), new OkhttpCallBackListener() {

            @Override
            public void onFailure(Call call, IOException e) {
                restoreRequestState();
            }

            @Override
            public void onSuccess(Call call, String content) {
                try {
                    // A JSON or parse exception below is logged and no message is posted.
                    JSONObject contentObj = new JSONObject(content);
                    int errorno = contentObj.getInt("errorno");
                    if (errorno == 0) {
                        // The parsed bean is stored in receiveResult here on the callback thread
                        // and handed to the handler through the message.
                        parseReceiveResult(contentObj.toString());
                        Message message = Message.obtain();
                        message.obj = receiveResult;
                        if (isRefreshing) {
                            message.what = MODE_REFRESH;
                            // Pull-to-refresh is enabled again when a refresh response
                            // arrives or fails.
                            canRefresh = true;
                        } else {
                            message.what = MODE_LOAD_MORE;
                        }
                        handler.sendMessage(message);
                    } else {
                        // A non-zero errorno is handled like a failure, then the server's errormsg
                        // is shown.
                        restoreRequestState();
                        String errormsg = contentObj.getString("errormsg");
                        ToastUtils.show(hostActivity, errormsg);
                    }

                } catch (Exception e) {
                    LogUtils.debug("GiftFragmentSDK jiexi");
                    LogUtils.e(e.toString());
                }


            }
        });
    }

    /**
     * Example: a failed load-more for page 4 sets pageNumber back to 3, so the next load-more
     * retries page 4; a failed refresh re-enables pull-to-refresh instead.
     */
    private void restoreRequestState() {
        if (isRefreshing) {
            canRefresh = true;
        } else if (pageNumber > 1) {
            pageNumber--;
        }
    }

    /**
     * Gson maps the whole response, errorno included, onto GiftReceiveBean.
     */
    protected void parseReceiveResult(String gsonStr) {
        Gson gson = new Gson();
        receiveResult = gson.fromJson(gsonStr, GiftReceiveBean.class);
    }


    @Override
    public void onRefresh() {
        // canRefresh blocks further refreshes until the refresh response or failure resets it. Pulls
        // made meanwhile show the over-refresh hint.
        if (canRefresh) {
            canRefresh = false;
            // The request is sent 1000 ms later from the handler, resetting to page 1 in refresh
            // mode.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug("onRefresh");
                    pageNumber = 1;
                    isRefreshing = true;
                    requestReceived(memberId, sessionId, pageNumber + "");
                }
            }, 1000);
        } else {
            ToastUtils.show(hostActivity, getStringByName("x7_over_refresh_hint"));
        }

    }

    @Override
    public void onLoadMore() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("onLoadMore");
                // loadedCount from the last response decides this; after a refresh of 10 or more
                // cards the next call requests page 2.
                if (loadedCount < 10) {
                    ToastUtils.show(hostActivity, getStringByName("x7_no_more_data"));
                    return;
                }
                // Mode and page are set before sending, so the response is appended and a failure
                // can step the page back.
                isRefreshing = false;
                pageNumber++;
                requestReceived(memberId, sessionId, pageNumber + "");


            }
        }, 500);

    }

    @Override
    public void refresh() {
        // Same gate as a pull: a second call before the refresh response shows the over-refresh
        // hint.
        onRefresh();
    }

    @Override
    protected void releaseOnFinish() {
        super.releaseOnFinish();
        if (handler != null) {
            // Drops pending delayed runnables and undelivered responses before the references are
            // released.
            handler.removeCallbacksAndMessages(null);
        }
        StrUtilsSDK.clear(receiveList, cardList);
        StrUtilsSDK.setNull(receiveList, handler, receiveResult, cardList, adapter);
    }
}
