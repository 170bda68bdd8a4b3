package learn.com.gaosi.studentapp.main;

/**
 * The 我的 tab: the Weex page mine.js, loaded and refreshed like the 我的订单 tab.
 */
public class MineFragment extends HomeWorkFragment {

    /**
     * Only the page differs. Creation and refresh come from HomeWorkFragment.
     */
    @Override
    protected String page() {
        return "mine.js";
    }
}
