package com.weldania.smsdk.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.bean.CountryDataBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Country/area list. Mode 0 (x7_item_country_code) shows a section title, the name and the area
 * code; the list starts with hotCount hot entries, followed by the entries sorted by initial.
 * Mode 1 (x7_item_country) shows the name only.
 */
public class CountryListAdapter extends ItemListAdapter<CountryDataBean> {

    private static final int MODE_CODE = 0;
    private static final int MODE_NAME = 1;

    /**
     * Index of the hot entries in the index bar.
     */
    private static final String HOT_INDEX = "热";

    /**
     * First character, in Chinese collation order, of each initial letter (none start with I, U
     * or V).
     */
    private static final String[] LETTER_BOUNDS = {"阿", "八", "嚓", "哒", "妸", "发", "旮", "哈", "讥", "咔", "垃", "痳", "拏", "噢", "妑", "七", "呥", "仨", "它", "穵", "夕", "丫", "帀"};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private int mode;
    private boolean hideTitles;
    private int hotCount;
    // ICU's pinyin order, which these bounds assume; the JVM's own zh collator orders them otherwise.
    private Comparator<Object> collator = Build.VERSION.SDK_INT >= 24
            ? android.icu.text.Collator.getInstance(Locale.CHINA) : Collator.getInstance(Locale.CHINA);

    public CountryListAdapter(Context context, int layoutId) {
        this(context, layoutId, MODE_CODE);
    }

    public CountryListAdapter(Context context, int layoutId, int mode) {
        super(context, layoutId);
        this.mode = mode;
    }

    @Override
    public void bindView(ViewHolder viewHolder, CountryDataBean item, int position) {
        TextView nameView = (TextView) viewHolder.findView("tv_country_name");
        nameView.setText(item.getName());
        if (mode == MODE_NAME) {
            return;
        }
        TextView codeView = (TextView) viewHolder.findView("tv_country_code");
        TextView titleView = (TextView) viewHolder.findView("tv_country_title");
        // "-1" stands for no area code.
        String code = item.getCode();
        if ("-1".equals(code) || code == null || code.length() == 0) {
            codeView.setText("");
        } else {
            codeView.setText("+" + code);
        }

        // A title opens the hot block and each run of entries with the same initial.
        String title = null;
        if (!hideTitles) {
            if (position < hotCount) {
                if (position == 0) {
                    title = getString("x7_hot_area");
                }
            } else {
                String initial = getInitial(item);
                if (position == hotCount || !initial.equals(getInitial(getItem(position - 1)))) {
                    title = initial;
                }
            }
        }
        if (title == null || title.length() == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * Hides the section titles, for lists that are not sorted by initial.
     */
    public void setHideTitles(boolean hideTitles) {
        this.hideTitles = hideTitles;
        notifyDataSetChanged();
    }

    /**
     * Number of hot entries at the top of the list.
     */
    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    /**
     * Position of the first entry under the given index-bar letter, 0 for "热" when there are hot
     * entries, or -1 when nothing matches.
     */
    public int findPositionByInitial(String index) {
        if (HOT_INDEX.equals(index)) {
            return hotCount > 0 ? 0 : -1;
        }
        for (int i = hotCount; i < getCount(); i++) {
            if (getInitial(getItem(i)).equalsIgnoreCase(index)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Upper-case initial of the name: the letter itself for a Latin name, the pinyin initial for a
     * Chinese one, "" otherwise.
     */
    private String getInitial(CountryDataBean bean) {
        String name = bean.getName();
        if (name == null || name.length() == 0) {
            return "";
        }
        String first = name.substring(0, 1);
        char c = first.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return first.toUpperCase(Locale.ENGLISH);
        }
        if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
            return "";
        }
        for (int i = LETTER_BOUNDS.length - 1; i >= 0; i--) {
            if (collator.compare(first, LETTER_BOUNDS[i]) >= 0) {
                return String.valueOf(LETTERS.charAt(i));
            }
        }
        return "";
    }
}
