/*
 * Three linked spinners for picking a province, a city and optionally a county from the JSON list
 * in res/raw/arealist. The constructor parses that list, fills the province spinner and preselects
 * the given names. Choosing a province rebuilds the city spinner from that province's city array,
 * and choosing a city rebuilds the county spinner, so each change flows downward. Every spinner
 * keeps a prompt at position 0, so a list index is always the spinner position minus one. Callers
 * attach button listeners and read the result through isFullArea and the getters.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.jalravex.hebeiyidong.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 省、市、区县三级选择，数据来自 res/raw/arealist：
 * [{"name":省,"city":[{"name":市,"area":[区县,...]},...]},...]
 * 每一级的第 0 项是“请选择”提示。
 */
public class ChoiseAreaDialog extends Dialog {
    private Context mContext;
    private View mDialogView;
    private Spinner sp_province, sp_city, sp_county;
    private Button btn_common_dialog_negative, btn_common_dialog_positive;
    /**
     * Parsed top-level province array; it stays empty if the raw resource cannot be read or
     * parsed.
     */
    private JSONArray areaList = new JSONArray();
    /**
     * City array of the currently selected province, replaced on every province selection; the
     * city listener indexes it with position - 1.
     */
    private JSONArray cityList = new JSONArray();
    /** false 时只选省、市 */
    private boolean hasCounty;
    /**
     * One-shot preselection names; each is cleared once applied so later user choices are not
     * forced back to them.
     */
    private String initCity, initCounty;

    public ChoiseAreaDialog(Context context, String province, String city, String county, boolean hasCounty) {
        super(context, R.style.WeidianAlertDialogTheme);
        mContext = context;
        this.hasCounty = hasCounty;
        initCity = city;
        initCounty = county;
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choise_area, null);
        setContentView(mDialogView);
        sp_province = (Spinner) mDialogView.findViewById(R.id.sp_province);
        sp_city = (Spinner) mDialogView.findViewById(R.id.sp_city);
        sp_county = (Spinner) mDialogView.findViewById(R.id.sp_county);
        btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
        btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
        if (!hasCounty) {
            sp_county.setVisibility(View.GONE);
        }
        // Must run before the province list is built, since the loop below reads areaList.
        readAreaList();

        ArrayList<String> provinces = new ArrayList<String>();
        // The prompt takes position 0, so spinner position p maps to areaList index p - 1.
        provinces.add(context.getString(R.string.choise_province));
        for (int i = 0; i < areaList.length(); i++) {
            provinces.add(areaList.optJSONObject(i).optString("name"));
        }
        // With province "B" at areaList index 1, the list is [prompt, A, B, ...] and setItems
        // selects position 2; an unknown name leaves the prompt selected.
        setItems(sp_province, provinces, province);
        // City and county start with only their prompt; the listeners fill them once a selection
        // is reported.
        setItems(sp_city, hint(R.string.choise_city), null);
        setItems(sp_county, hint(R.string.choise_county), null);

        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> cities = hint(R.string.choise_city);
                // Position 0 is the prompt, so an empty array leaves only the city prompt;
                // position 3 reads areaList[2].
                cityList = position > 0 ? areaList.optJSONObject(position - 1).optJSONArray("city") : new JSONArray();
                for (int i = 0; i < cityList.length(); i++) {
                    cities.add(cityList.optJSONObject(i).optString("name"));
                }
                // initCity is tried against the new city list; on no match the city falls back to
                // the prompt.
                setItems(sp_city, cities, initCity);
                // Cleared even when nothing matched, so picking another province later never
                // reapplies the initial city.
                initCity = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> counties = hint(R.string.choise_county);
                if (position > 0) {
                    // Unlike cities, each county entry is a plain string, read with optString.
                    JSONArray areas = cityList.optJSONObject(position - 1).optJSONArray("area");
                    for (int i = 0; i < areas.length(); i++) {
                        counties.add(areas.optString(i));
                    }
                }
                // Rebuilding the county list also resets the county selection to the prompt unless
                // initCounty matches.
                setItems(sp_county, counties, initCounty);
                // initCounty is kept while the city is still at the prompt, so the county
                // preselection survives until a real city is chosen.
                if (position > 0) {
                    initCounty = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Reads the whole raw resource and parses it as UTF-8; any exception is only logged, leaving
     * areaList as the empty array it started as.
     */
    private void readAreaList() {
        try {
            InputStream is = mContext.getResources().openRawResource(R.raw.arealist);
            byte[] bytes = FileUtils.readBytes(is);
            is.close();
            areaList = new JSONArray(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list holding only the prompt text, which later entries are appended after.
     */
    private ArrayList<String> hint(int resId) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(mContext.getString(resId));
        return list;
    }

    /** 换掉下拉项，有 selected 时选中同名项 */
    private void setItems(Spinner spinner, ArrayList<String> items, String selected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // indexOf gives -1 when the name is absent; a null name skips the lookup.
        int index = selected == null ? -1 : items.indexOf(selected);
        // Only index > 0 counts as a match, so a miss (-1) or a name equal to the prompt (0) both
        // select the prompt at position 0.
        spinner.setSelection(index > 0 ? index : 0);
    }

    public void setOkBtnListener(View.OnClickListener listener) {
        btn_common_dialog_positive.setOnClickListener(listener);
    }

    public void setCancelBtnListener(View.OnClickListener listener) {
        btn_common_dialog_negative.setOnClickListener(listener);
    }

    /**
     * True only when every visible level is past its prompt; the county level is ignored when
     * hasCounty is false.
     */
    public boolean isFullArea() {
        return sp_province.getSelectedItemPosition() > 0 && sp_city.getSelectedItemPosition() > 0
                && (!hasCounty || sp_county.getSelectedItemPosition() > 0);
    }

    public String getProvince() {
        // Returns an empty string while the prompt is selected, so callers never receive the
        // prompt text as a name.
        return sp_province.getSelectedItemPosition() > 0 ? (String) sp_province.getSelectedItem() : "";
    }

    public String getCity() {
        return sp_city.getSelectedItemPosition() > 0 ? (String) sp_city.getSelectedItem() : "";
    }

    public String getCounty() {
        return sp_county.getSelectedItemPosition() > 0 ? (String) sp_county.getSelectedItem() : "";
    }
}
