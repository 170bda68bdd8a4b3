/*
 * Exposes a status overlay to script callers, with each method forwarding to SVProgressHUD using
 * the Weex instance's context. The show methods put up a success, error or spinner overlay, and
 * hideHUD dismisses it. showMessageHUD picks the style from its argument.
 */
package learn.com.gaosi.weexmodule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import learn.com.gaosi.util.SVProgressHUD;

public class GaosiMBP extends WXModule {
    @JSMethod(uiThread = true)
    public void showInfoHUD(String message){
        SVProgressHUD.showSuccessWithStatus(mWXSDKInstance.getContext(),message);
    }
    @JSMethod(uiThread = true)
    public void showSuccessHUD(String message){
        SVProgressHUD.showSuccessWithStatus(mWXSDKInstance.getContext(),message);
    }
    @JSMethod(uiThread = true)
    public void showErrorHUD(String message){
        SVProgressHUD.showErrorWithStatus(mWXSDKInstance.getContext(),message);
    }
    @JSMethod(uiThread = true)
    public void showMessageHUD(String param){
        // Input that is not a JSON object is shown as error text as it is; for example, "timeout"
        // gives an error overlay reading timeout.
        JSONObject jsonObject = JSON.isValidObject(param) ? JSONObject.parseObject(param) : null;
        if (jsonObject==null){
            SVProgressHUD.showErrorWithStatus(mWXSDKInstance.getContext(),param);
        }else {
            String msg=jsonObject.getString("msg");
            // An empty msg gives a bare spinner. A missing msg key yields null, which fails this
            // test and reaches showWithProgress with a null message under a black mask.
            if ("".equals(msg)){
                SVProgressHUD.show(mWXSDKInstance.getContext());
            }else {
                SVProgressHUD.showWithProgress(mWXSDKInstance.getContext(),msg,SVProgressHUD.SVProgressHUDMaskType.Black);
            }

        }

    }
    @JSMethod(uiThread = true)
    public void showClickableMessageHUD(String message){
        SVProgressHUD.show(mWXSDKInstance.getContext());
    }
    @JSMethod(uiThread = true)
    public void hideHUD(){
        SVProgressHUD.dismiss(mWXSDKInstance.getContext());
    }
}
