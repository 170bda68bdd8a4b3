/*
 * Shows the details of one store: each of eight intent extras is formatted into its own string
 * resource and set on its own TextView.
 */
package learn.com.gaosi.studentapp.main.fujin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import learn.com.gaosi.R;

/**
 * Details of one store, from the extras FuJin_Adapter puts on a row click.
 */
public class XiangQingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the show calls, because they look up their TextViews in
        // it.
        setContentView(R.layout.activity_xiangqing);
        Intent intent = getIntent();
        show(R.id.tv_xq_id, R.string.stores_xq_id, intent.getStringExtra("id"));
        show(R.id.tv_xq_name, R.string.stores_xq_name, intent.getStringExtra("name"));
        show(R.id.tv_xq_nickname, R.string.stores_xq_nickname, intent.getStringExtra("nickname"));
        show(R.id.tv_xq_brand, R.string.stores_xq_brand, intent.getStringExtra("brand"));
        show(R.id.tv_xq_star, R.string.stores_xq_star, intent.getStringExtra("star"));
        show(R.id.tv_xq_position_name, R.string.stores_xq_position_name, intent.getStringExtra("position_name"));
        show(R.id.tv_xq_company, R.string.stores_xq_company, intent.getStringExtra("company"));
        show(R.id.tv_xq_beizhu, R.string.stores_xq_beizhu, intent.getStringExtra("beizhu"));
    }

    /**
     * getString fills the label resource's format argument with value. A missing extra reaches the
     * format as null.
     */
    private void show(int viewId, int labelId, String value) {
        ((TextView) findViewById(viewId)).setText(getString(labelId, value));
    }
}
