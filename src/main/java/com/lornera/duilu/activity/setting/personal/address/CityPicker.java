/*
 * A horizontal layout holding two NumberPicker wheels built in code, filled from a JSON array of
 * provinces read from a raw resource. init parses the array once into provinces, fills the
 * province wheel with the province names and calls showCities(0), so the city wheel starts on the
 * first province. The picker is its own listener on the province wheel, so each turn of that wheel
 * calls showCities for the new province. The getters take both wheels' current values as indexes
 * into provinces and into that province's cities array.
 */
package com.lornera.duilu.activity.setting.personal.address;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Two wheels, province and city, filled from the province/city list shipped as res/raw/cities.json
 * ([{code, name, cities: [{code, name}]}]). Turning the province wheel refills the city wheel.
 */
public class CityPicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private JSONArray provinces;

    public CityPicker(Context context) {
        super(context);
        init(context);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        provinces = JSON.parseArray(readCities(context));
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        // A width of 0 with weight 1 splits the row evenly between the two wheels; the city wheel
        // gets its own copy of the params.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(provincePicker, params);
        addView(cityPicker, new LayoutParams(params));

        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.getJSONObject(i).getString("name");
        }
        provincePicker.setDisplayedValues(names);
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(names.length - 1);
        // With wrapping off, the province list stops at its ends instead of looping from the last
        // province back to the first.
        provincePicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard.
        provincePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        provincePicker.setOnValueChangedListener(this);
        showCities(0);
    }

    private static String readCities(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.cities)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; until then, each chunk of up to 4096 bytes
            // is copied as it is read.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only after the whole file has been read, so a
            // multi-byte character split across two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "[]";
        }
    }

    /** Fills the city wheel with the cities of the province at the given index. */
    private void showCities(int provinceIndex) {
        JSONArray cities = provinces.getJSONObject(provinceIndex).getJSONArray("cities");
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.getJSONObject(i).getString("name");
        }
        // The displayed values are cleared first: a shorter array than the old range throws.
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(names.length - 1);
        cityPicker.setDisplayedValues(names);
        // The city wheel goes back to the first city whenever the province changes; moving from
        // province 3 to province 4, for example, selects city 0 of province 4.
        cityPicker.setValue(0);
        cityPicker.setWrapSelectorWheel(false);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        showCities(newVal);
    }

    private JSONObject province() {
        return provinces.getJSONObject(provincePicker.getValue());
    }

    private JSONObject city() {
        return province().getJSONArray("cities").getJSONObject(cityPicker.getValue());
    }

    public String getProvinceCode() {
        return province().getString("code");
    }

    public String getCityCode() {
        return city().getString("code");
    }

    /** The selection as shown, e.g. "广东 深圳市". */
    public String getCityString() {
        return province().getString("name") + " " + city().getString("name");
    }

    /** The readable address of the selection, as saved on the user. */
    public String getAddress() {
        return getCityString();
    }
}
