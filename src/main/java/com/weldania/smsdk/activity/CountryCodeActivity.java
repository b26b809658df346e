/*
 * Lets the user pick a country or area and returns the pick to the caller as result 1001, with
 * extras code and name. When the intent's from extra is userCentre, the list comes from JSON saved
 * under locate_area and is shown flat, and the pick is also written to preferences. Otherwise the
 * list is loaded from the server: hot entries come first, followed by lettered groups whose
 * initials drive the MySortView sidebar, and jumping by letter moves the list to that group.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.adapter.CountryListAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.CountryDataBean;
import com.weldania.smsdk.bean.CountryDataForListBean;
import com.weldania.smsdk.myview.MySortView;
import com.weldania.smsdk.utils.CountryCodeUtils;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.JsonUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryCodeActivity extends X7BaseAct2SDK {

    private TextView titleBack;
    private ListView countryListView;
    /**
     * Rows in display order. Adapter positions index this list directly, which lets returnCountry
     * read the clicked entry by position.
     */
    private List<CountryDataBean> countryList;
    private CountryListAdapter countryAdapter;
    private MySortView sortView;
    private String fromSource;
    private List<String> sortItems;

    @Override
    public String getLayoutName() {
        return "x7_activity_country_code";
    }

    /**
     * 设置不同的页面显示不同的title
     * @return title
     */
    protected String getTitleText() {
        if ("userCentre".equals(fromSource)) {
            return getStringByName("x7_choose_locate");
        }
        return getStringByName("x7_choose_country");
    }

    @Override
    public void initData() {
        super.initData();
        countryList = new ArrayList<>();
        fromSource = getIntent().getStringExtra("from");

        if ("userCentre".equals(fromSource)) {
            // get local data
            String localArea = prefs.getString("locate_area", "");
            // When the key is missing, the default empty string is what gets parsed. initViews
            // fills the adapter only when the result is non-empty.
            countryList = (List<CountryDataBean>) JsonUtils.fromJson(localArea, new TypeToken<List<CountryDataBean>>(){}.getType());
        } else {
            // init data
            loadAreaList();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        titleBack = (TextView) findViewByName("x7title_back");
        countryListView = (ListView) findViewByName("lv_country_code");
        sortView = (MySortView) findViewByName("sort_view");
        countryAdapter = new CountryListAdapter(this, MResource.getIdByName(this, "layout", "x7_item_country_code"));
        countryListView.setAdapter(countryAdapter);

        // When the list already has entries here, they are shown flat, with the letter sidebar and
        // section titles hidden.
        if (countryList != null && countryList.size() > 0) {
            countryAdapter.setItems(countryList);
            sortView.setVisibility(View.GONE);
            countryAdapter.setHideTitles(true);
        }

        TextView textDialog = (TextView) findViewByName("text_dialog");
        sortView.setTextView(textDialog);
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        sortView.setOnSortListChangeListenner(new MySortView.SortListChangeListener() {
            @Override
            public void OnSortListChangeListener(String index) {
                // findPositionByInitial maps the touched index letter to the first row of its
                // group. A result of -1 leaves the list where it is.
                int position = countryAdapter.findPositionByInitial(index);
                if (position != -1) {
                    countryListView.setSelection(position);
                } else if (position == -2) {
                    countryListView.setSelection(0);
                }
            }
        });

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnCountry(position);
            }
        });
        titleBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == titleBack) {
            CountryCodeActivity.this.finishActivity(this);
        }
    }

    private void returnCountry(int position) {
        CountryDataBean countryBean = countryList.get(position);
        Intent intent = new Intent();
        String countryCode = countryBean.getCode();
        intent.putExtra("code", countryCode);

        String countryName = countryBean.getName();
        intent.putExtra("name", countryName);

        if ("userCentre".equals(fromSource)) {
            // For userCentre, an empty or "-1" code is stored as "886". The returned intent still
            // carries the original code, because its extra was set above before this substitution.
            // Each preference is written with its own synchronous commit.
            if ("-1".equals(countryCode) || StrUtilsSDK.isExitEmptyParameter(countryCode)) {
                countryCode = "886";
            }

            prefs.edit().putString("country_name", countryName).commit();
            // city_code receives the name that CountryCodeUtils finds for the code, not the code
            // itself.
            prefs.edit().putString("city_code", CountryCodeUtils.getInstance().findCountryName(countryCode)).commit();
            prefs.edit().putString("area_code", countryCode).commit();
        }

        // Result code 1001, with extras code and name, is what the caller receives whichever
        // source opened the screen.
        setResult(1001, intent);
        CountryCodeActivity.this.finishActivity(this);

    }

    private void loadAreaList() {
        SdkApiRequests.getInstance().getPhoneAreaList(new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String json) {
                showAreaList(json);
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        }, this);
    }

    private void showAreaList(final String json) {
        // Parsing runs inside runOnUiThread because the same pass updates the adapter and the
        // sidebar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jb = new JSONObject(json);
                    JSONObject areaData = jb.optJSONObject("area_data");
                    JSONArray hotArray = areaData.optJSONArray("hot_area_list");

                    sortItems = new ArrayList<>();
                    // Hot entries are appended first, their count is given to the adapter, and "热"
                    // becomes the first sidebar item. With 5 hot entries, rows 0 to 4 are hot and
                    // the first lettered group starts at row 5.
                    if (hotArray != null) {
                        int length = hotArray.length();
                        for (int i = 0; i < length; i++) {
                            CountryDataBean countryDataBean = JsonUtils.fromJson(hotArray.get(i).toString(), CountryDataBean.class);
                            countryList.add(countryDataBean);

                        }
                        countryAdapter.setHotCount(length);
                        sortItems.add("热");
                    }

                    JSONObject countryListObject = areaData.optJSONObject("area_list");
                    if (countryListObject != null) {
                        CountryDataForListBean allData1 = JsonUtils.fromJson(countryListObject.toString(), CountryDataForListBean.class);
                        if (allData1 != null) {
                            List<CountryDataBean> allData = allData1.getAllData();
                            sortItems.addAll(allData1.getSortItem());
                            // The sidebar gets its items only when area_list parses. A reply with
                            // only hot entries leaves the sidebar without items.
                            sortView.setSortItem(sortItems.toArray(new String[0]));
                            countryList.addAll(allData);
                        }
                    }

                } catch (Exception e) {
                    LogUtils.e(LogUtils.getStackTraceString(e));
                }

                // setItems runs even after an exception, including a missing area_data object. Any
                // rows added before the failure still show.
                countryAdapter.setItems(countryList);
            }
        });
    }

    @Override
    protected void onActivityFinishing() {
        StrUtilsSDK.clear(countryList, sortItems);
        StrUtilsSDK.setNull(countryList, sortItems, countryAdapter);
    }
}
