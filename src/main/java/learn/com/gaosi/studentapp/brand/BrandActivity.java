/*
 * Shows the brand names from a string array resource in a plain list; a tap returns the tapped
 * name to the caller and closes the screen.
 */
package learn.com.gaosi.studentapp.brand;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import learn.com.gaosi.R;

/**
 * Lets the user pick a car brand; the chosen one goes back as extra "name" with RESULT_OK.
 */
public class BrandActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        // The same array backs the adapter and the click handler, so position indexes the name
        // that was shown.
        final String[] brands = getResources().getStringArray(R.array.stores_brand_list);
        ListView lv_brand = findViewById(R.id.lv_brand);
        lv_brand.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, brands));
        lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name", brands[position]);
                // Leaving with back instead of a tap gives the default cancelled result and no
                // extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
