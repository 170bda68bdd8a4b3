/*
 * Callback that receives each new order as an org.json JSONObject.
 */
package learn.com.gaosi.studentapp.main.common;

import org.json.JSONObject;

public interface SocketListener {
    void onNewOrder(JSONObject order);
}
