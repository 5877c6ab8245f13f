// Stand-in for zaaach CityPicker's CityPickerActivity (com.zaaach:citypicker, not served by any
// registry). The app only starts it for a result and reads the chosen city from the extra
// "picked_city"; this shows a plain list of cities and answers with the tapped one.
package com.zaaach.citypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class CityPickerActivity extends Activity {
    private static final String KEY_PICKED_CITY = "picked_city";

    private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "杭州", "成都", "重庆", "武汉", "南京", "西安", "天津", "苏州"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CITIES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(KEY_PICKED_CITY, CITIES[position]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
    }
}
