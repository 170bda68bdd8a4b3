/*
 * Lists the stores for one shop id in a ListView. onCreateView binds a FuJin_Adapter to the list
 * and starts a GET to getshoplist, and refreshUI repeats that request once the view exists.
 * onSuccess parses the reply into a fresh list, and only the swap into the shown list is posted to
 * handler, followed by notifyDataSetChanged. Read and parse failures are only printed, so the old
 * rows stay on screen.
 */
package learn.com.gaosi.studentapp.main.fujin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.base.BaseFragment;
import learn.com.gaosi.studentapp.adapter.FuJin_Adapter;
import learn.com.gaosi.util.HttpCallBack;
import learn.com.gaosi.util.MyOkHttpUtil;

import okhttp3.ResponseBody;

/**
 * Tab page with the stores of the driver's shop, fetched from the java API.
 */
public class FuJinFragment extends BaseFragment {
    private String shopId;
    private ListView lv_fujin;
    /**
     * The adapter is given this list when it is made. The list is changed only inside the posted
     * Runnable, and each change is followed by notifyDataSetChanged.
     */
    private List<JSONObject> list = new ArrayList<>();
    private FuJin_Adapter adapter;

    /**
     * shopId is appended to the query as it is, so a null id is sent as the text null.
     */
    public FuJinFragment(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fujin, container, false);
        lv_fujin = view.findViewById(R.id.lv_fujin);
        adapter = new FuJin_Adapter(list, getActivity());
        lv_fujin.setAdapter(adapter);
        loadShops();
        return view;
    }

    /**
     * Reply: {"retCode":1,"m":[{id, name, brand, nickname, star, position_name, insurance_company,
     * description}]}; the rows replace the shown list.
     */
    private void loadShops() {
        MyOkHttpUtil.requestGET(Constants.ApiServer1 + "ErpShopWeb/jydsInterfaceApp/getshoplist?shop_id=" + shopId, null,
                new HttpCallBack(getActivity()) {
                    @Override
                    public void onSuccess(ResponseBody body) {
                        try {
                            // optJSONArray gives null when m is missing or is not an array, and
                            // the shown list then becomes empty. A body that is not JSON throws
                            // JSONException, and the list is left as it was.
                            JSONArray m = new JSONObject(body.string()).optJSONArray("m");
                            final List<JSONObject> shops = new ArrayList<>();
                            if (m != null) {
                                for (int i = 0; i < m.length(); i++) {
                                    // optJSONObject yields null for an element that is not an
                                    // object, and that null is added as a row.
                                    shops.add(m.optJSONObject(i));
                                }
                            }
                            // The rows are collected apart from the shared list and swapped in all
                            // at once, so the adapter never sees a half-filled list.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list.clear();
                                    list.addAll(shops);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Called when the tab is chosen: fetches the list again.
     */
    @Override
    public void refreshUI(String data) {
        // adapter is null until onCreateView runs, so an earlier refresh does nothing.
        // onCreateView loads the list itself in any case.
        if (adapter != null) {
            loadShops();
        }
    }
}
