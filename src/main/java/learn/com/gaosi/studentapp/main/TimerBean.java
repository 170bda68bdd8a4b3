package learn.com.gaosi.studentapp.main;

import java.util.List;

/**
 * The java API's getMinute answer, read with Gson: m[0].content is the area-user refresh period
 * in ms.
 */
public class TimerBean {
    /**
     * Gson leaves this null when the reply has no m. Check it before reading m[0].
     */
    private List<MBean> m;

    public List<MBean> getM() {
        return m;
    }

    public static class MBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
