/*
 * Lists the user's purchase history in a grid, loaded through getRechargeList and parsed with
 * Gson, unless the saved "showDealHistory" flag marks it hidden. A true flag hides the grid and
 * the hide button. HideDealRecordDialog sets the flag on success, and a one-second long press on
 * the title clears it. A null or empty result shows the empty layout instead of the grid.
 */
package com.weldania.smsdk.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.adapter.PurchaseHistoryAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.PurchaseHistoryBean;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.myview.recyclerview.HideDealRecordDialog;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LongClickUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class PurchaseHistoryActivitySDK extends X7BaseAct2SDK {
	private TextView backView ;
	private TextView titleView ;
	private TextView hideRecordView;
	private GridView historyGrid ;
	private PurchaseHistoryAdapter historyAdapter ;
	private LinearLayout emptyLayout;
	@Override
	public String getLayoutName() {
		return "x7_activity_purchase_history";
	}

	@Override
	protected void onActivityFinishing() {

	}

	@Override
	public void initViews() {
		super.initViews();
		backView = (TextView)findViewByName("x7title_back");
		titleView = (TextView)findViewByName("x7title_center");
		titleView.setText(getStringByName("x7_purse_history"));
		hideRecordView = (TextView) findViewByName("hide_deal_record");
		hideRecordView.setText(getStringByName("hide_deal_record"));
		historyGrid = (GridView)findViewByName("gv_purchase_history");
		// historyAdapter is created in initData, which must already have run for the grid to get
		// an adapter here.
		historyGrid.setAdapter(historyAdapter);
		// When the flag is false this requests the history again, in addition to the request made
		// in initData.
		showHistoryUnlessHidden();
		emptyLayout = (LinearLayout)findViewByName("money_record_notsell_ll");
	}

	@Override
	public void initData() {
		super.initData();
		historyAdapter = new PurchaseHistoryAdapter(this, MResource.getIdByName(this,"layout", "x7_item_purchase_history"));
		// Requested whatever the hide flag says; only the view code decides what is shown.
		loadHistory();
	}

	@Override
	public void bindClickListeners() {
		super.bindClickListeners();
		backView.setOnClickListener(this);
		hideRecordView.setOnClickListener(this);
		//解除隐藏记录
		titleView.setOnClickListener(this);

		// Holding the title for 1000 ms clears the hide flag and shows the grid, the hide button
		// and the empty layout together; it does not reload, so the grid shows whatever the
		// adapter already holds.
		LongClickUtils.setLongClickListener(SdkContextUtils.getMainHandler(), titleView, 1000L, new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				prefs.edit().putBoolean("showDealHistory",false).apply();
				emptyLayout.setVisibility(View.VISIBLE);
				historyGrid.setVisibility(View.VISIBLE);
				hideRecordView.setVisibility(View.VISIBLE);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == backView){
			finishActivity(this);
		}else if(v == hideRecordView){
			showHideRecordDialog();
		}
	}

	/**
	 * 获取购买记录
     */
	private void loadHistory() {
		// Network failure is ignored, so the screen stays as initViews left it.
		SdkApiRequests.getInstance().getRechargeList(new HttpRequestHelper(), "1", this, new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onSuccess(Call call, String json) {
				try {
					JSONObject jsonObject=new JSONObject(json);
					// errorno is read as a string: "0" shows the parsed list, "-1" shows errormsg
					// in a toast, and any other value does nothing; parse errors are logged.
					String errorno= jsonObject.optString("errorno");
					if("0".equals(errorno)){
						final String historyList=jsonObject.optString("vmoney_history_list");
						final List<PurchaseHistoryBean> list=parseHistory(historyList);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null or empty list replaces the grid and the hide button with
								// the empty layout.
								if (list !=null && list.size() !=0){
									//成功获取数据
									historyAdapter.setItems(list);
								}else {
									//没有数据 显示uiView
									emptyLayout.setVisibility(View.VISIBLE);
									hideRecordView.setVisibility(View.GONE);
									historyGrid.setVisibility(View.GONE);
								}
							}
						});
					}else if ("-1".equals(errorno)){
						ToastUtils.show(PurchaseHistoryActivitySDK.this, jsonObject.optString("errormsg"));
					}
				} catch (Exception e) {
					LogUtils.e(e.toString());
				}




			}
		});
	}

	/**
	 * Parses the JSON array text into beans; the caller treats a null result the same as an empty
	 * list.
	 */
	private List<PurchaseHistoryBean> parseHistory(final String list) {
		Gson gson = new Gson();
		return  gson.fromJson(list, new TypeToken<List<PurchaseHistoryBean>>(){}.getType());
	}
	private void showHistoryUnlessHidden() {
		//判断是否设置隐藏查询记录
		if (prefs.getBoolean("showDealHistory",false)){
			historyGrid.setVisibility(View.GONE);
			hideRecordView.setVisibility(View.GONE);
		}else {
			loadHistory();
		}
	}
	private void showHideRecordDialog() {
		HideDealRecordDialog hideDealRecordDialog = new HideDealRecordDialog(this);
		hideDealRecordDialog.setOnHideDealRecordFinishListener(new HideDealRecordDialog.OnHideDealRecordFinishListener() {
			@Override
			public void onFinish(boolean success) {
				if (success){
					emptyLayout.setVisibility(View.VISIBLE);
					historyGrid.setVisibility(View.GONE);
					hideRecordView.setVisibility(View.GONE);
					// Saves the hidden state so later visits skip the request in
					// showHistoryUnlessHidden.
					prefs.edit().putBoolean("showDealHistory",true).apply();
				}
			}
		});
		hideDealRecordDialog.show();
	}

}
