/*
 * Shows the unclaimed gift cards in a paged pull-to-refresh list. initData creates the adapter and
 * requests page 1; the network callback parses the JSON into giftResult and posts it to the
 * handler, which merges the cards into cardList and updates the adapter. onRefresh and onLoadMore
 * set pageNumber and isRefreshing before each request, and those fields decide whether a response
 * replaces or extends the list. canRefresh and loadedCount gate repeated refreshes and further
 * paging, and restoreRequestState undoes that state when a request fails.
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
import com.weldania.smsdk.adapter.GiftCardListAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.GiftCardBean;
import com.weldania.smsdk.bean.GiftResultBean;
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

public class GiftFragmentSDK extends BaseFragmentSDK implements RefreshCallback, XListView.IXListViewListener {

    /**
     * Values of Message.what: a refresh response clears the list and counts first, while a
     * load-more response adds to them.
     */
    protected static final int MODE_LOAD_MORE = 0;
    protected static final int MODE_REFRESH = 1;

    private List<GiftResultBean> giftResultList;
    private ListView listView;
    private List<GiftCardBean> cardList;
    private GiftCardListAdapter adapter;
    private String memberId;
    private String sessionId;
    private GiftResultBean giftResult;

    /**
     * Page to request next; starts at 1, raised by onLoadMore and lowered again by
     * restoreRequestState on failure.
     */
    private int pageNumber = 1;
    private boolean isRefreshing = true;
    private int loadedCount;
    private boolean canRefresh = true;
    /**
     * Its only use is as the last argument of startGiftInfoForResult when a card is opened.
     */
    private static final int REQUEST_PAGE_SIZE = 18;
    public int giftCount = 0;
    private int limitCount = 0;
    private int rechargeCount = 0;

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * fragment; network responses reach the list only through its messages, and the delayed
     * refresh and load-more runnables run here too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                giftResult = (GiftResultBean) msg.obj;
                if (giftResult == null) {
                    return;
                }
                if (cardList == null) {
                    cardList = new ArrayList<GiftCardBean>();
                }
                // On a refresh previousSize is 0, so loadedCount becomes the whole new list size.
                int previousSize = msg.what == MODE_REFRESH ? 0 : cardList.size();
                if (giftResult != null) {
                    if (msg.what == MODE_REFRESH) {
                        cardList.clear();
                        // giftCount counts the group and normal cards of all loaded pages. It is
                        // passed to the adapter as the usual count.
                        giftCount = 0;
                        limitCount = 0;
                        rechargeCount = 0;
                    }
                    if (msg.what == MODE_LOAD_MORE) {
                    }
                    if (adapter != null) {
                        // Each group's cards are placed after that group's earlier cards, in the
                        // order limited, group, normal, then charge, and the counts given to the
                        // adapter follow that grouping. A null group object throws, and the catch
                        // shows the no-data toast.
                        List<GiftCardBean> limit_cards = giftResult.getLimit_card().getCard_list();

                        if (limit_cards != null) {
                            // Example: a refresh with 2 limited, 3 group, 4 normal and 1 charge
                            // card gives L L G G G N N N N C with counts 2, 7 and 1; a next page
                            // with 1 limited and 2 group cards inserts the limited card at index 2
                            // and the group cards at index 10, after the earlier normal cards.
                            cardList.addAll(limitCount, limit_cards);
                            limitCount = limitCount + limit_cards.size();
                            adapter.setLimitTimeCount(limitCount);
                        }

                        List<GiftCardBean> grouprecords = giftResult.getGroup_card().getCard_list();
                        if (grouprecords != null) {
                            cardList.addAll(limitCount + giftCount, grouprecords);
                            giftCount = giftCount + grouprecords.size();
                            adapter.setUsualCount(giftCount);
                        }
                        List<GiftCardBean> normal_cards = giftResult.getNormal_card().getCard_list();
                        if (normal_cards != null) {
                            cardList.addAll(limitCount + giftCount, normal_cards);
                            giftCount = giftCount + normal_cards.size();
                            adapter.setUsualCount(giftCount);
                        }
                        List<GiftCardBean> charge_cards = giftResult.getCharge_card().getCard_list();
                        if (charge_cards != null) {
                            cardList.addAll(limitCount + giftCount + rechargeCount, charge_cards);
                            rechargeCount = rechargeCount + charge_cards.size();
                            adapter.setRechargeCount(rechargeCount);
                        }
                    }

                }
                // loadedCount is the number of cards in this response, which onLoadMore compares
                // with 10.
                loadedCount = cardList.size() - previousSize;
                adapter.setItems(cardList);
                LogUtils.debug("loadSize:" + loadedCount);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                // Cards merged before the exception stay in cardList, so the list can be partly
                // updated when this hint shows.
                ToastUtils.show(hostActivity, getStringByName("x7_no_gift_data_hint"));
                LogUtils.e(e.toString());
            }

        }
    };

    @Override
    public View createView() {
        return View.inflate(hostActivity, MResource.getIdByName(hostActivity, "layout", "x7_fragment_gift_sdk"), null);
    }

    @Override
    public void initData() {

        LogUtils.debug(" GiftFragmentSDK  initData");
        if (giftResultList == null) {
            giftResultList = new ArrayList<GiftResultBean>();
        }
        if (adapter == null) {
            adapter = new GiftCardListAdapter(hostActivity, userCentreActivity, MResource.getIdByName(hostActivity, "layout", "x7_item_gift_fragment_rl"), this);
        }
        // memberId and sessionId are read once here and reused by onRefresh and onLoadMore;
        // sessionId holds the platform app key.
        memberId = UserInfoHolder.getUserInfo().member_data.mid;
        sessionId = PlatformManager.getInstance().getAppKey();
        // pageNumber is not reset here, so a repeated initData asks for the current page;
        // isRefreshing starts true, so the first response is handled as a refresh.
        requestGifts(memberId, sessionId, pageNumber + "");

    }

    @Override
    public void initViews() {
        // The layout's list must be an XListView or the cast throws; the adapter was built in
        // initData, which runs before this.
        listView = (ListView) findViewByName("lv_gifts_list");
        ((XListView) listView).setXListViewListener(this);
        setItemClickListener();
        listView.setAdapter(adapter);
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GiftCardBean carBean = cardList.get(position);
                ActivityLauncher.getInstance().startGiftInfoForResult(hostActivity, carBean, "1", REQUEST_PAGE_SIZE);
            }
        });

    }

    private void requestGifts(String memberId, String sessionId, String pageNo) {
        try {

            // memberId and sessionId are only checked for emptiness, and getCardList itself gets
            // the activity and page number. An exception in the check is logged and the request
            // still goes out.
            if (StrUtilsSDK.isExitEmptyParameter(memberId) || StrUtilsSDK.isExitEmptyParameter(sessionId) || StrUtilsSDK.isExitEmptyParameter(pageNo)) {
                ToastUtils.show(hostActivity, MResource.getString(SdkContextUtils.getAppContext(), "x7_empty_parameter"));
                return;
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
        SdkApiRequests.getInstance().getCardList(this.hostActivity, pageNo,  new HttpRequestHelper(), new OkhttpCallBackListener() {

            // On failure the list stays as it was and the request state is restored.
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
                        // parseGiftResult stores into giftResult from this callback thread; the
                        // message carries the same object to the handler.
                        parseGiftResult(contentObj.toString());
                        Message message = Message.obtain();
                        message.obj = giftResult;
                        if (isRefreshing) {
                            message.what = MODE_REFRESH;
                            // Pull-to-refresh is enabled again when a refresh response arrives.
                            canRefresh = true;
                        } else {
                            message.what = MODE_LOAD_MORE;
                        }
                        handler.sendMessage(message);
                    } else {
                        // A non-zero errorno is treated like a failure: the state is restored and
                        // the server's errormsg is shown.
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

    protected void parseGiftResult(String gsonStr) {
        Gson gson = new Gson();
        giftResult = gson.fromJson(gsonStr, GiftResultBean.class);
    }

    /**
     * Example: a load-more for page 3 that fails puts pageNumber back to 2, so the next load-more
     * asks for page 3 again; page 1 is never lowered.
     */
    private void restoreRequestState() {
        if (isRefreshing) {
            canRefresh = true;
        } else if (pageNumber > 1) {
            pageNumber--;
        }
    }


    @Override
    public void onRefresh() {

        // canRefresh blocks further refreshes until the refresh request finishes and resets it.
        // Pulls made meanwhile show the over-refresh hint.
        if (canRefresh) {
            canRefresh = false;
            // The request goes out 1000 ms later, from the handler, with page 1 and isRefreshing
            // set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug("onRefresh");
                    pageNumber = 1;
                    isRefreshing = true;
                    requestGifts(memberId, sessionId, pageNumber + "");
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
                // Fewer than 10 cards in the last response is read as the last page, so no request
                // is made; a refresh that returned 12 cards allows the next load-more.
                if (loadedCount < 10) {
                    ToastUtils.show(hostActivity, getStringByName("x7_no_more_data"));
                    return;
                }
                // isRefreshing is cleared and the page raised before the request, so the response
                // is appended and a failure can step the page back.
                isRefreshing = false;
                pageNumber++;
                requestGifts(memberId, sessionId, pageNumber + "");


            }
        }, 500);

    }

    @Override
    public void refresh() {
        onRefresh();
    }

    @Override
    protected void releaseOnFinish() {
        super.releaseOnFinish();
        if (handler != null) {
            // Pending delayed runnables and undelivered responses are dropped before the
            // references are released.
            handler.removeCallbacksAndMessages(null);
        }
        StrUtilsSDK.clear(giftResultList, cardList);
        StrUtilsSDK.setNull(giftResultList, handler, giftResult, cardList, adapter);
    }

    public boolean needsReload(){
        boolean needsReload=false;
        // Returns true when nothing is loaded or PlatformManager's needRefresh flag is set, and
        // clears that flag whenever it returns true, so a set flag is reported to one caller only.
        if (cardList == null||cardList.size()<=0||PlatformManager.getInstance().needRefresh) {
            needsReload=true;
            PlatformManager.getInstance().needRefresh=false;
        }
        return needsReload;
    }
}
