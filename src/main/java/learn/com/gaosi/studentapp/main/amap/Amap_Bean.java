package learn.com.gaosi.studentapp.main.amap;

import java.util.List;

/**
 * Reply of getareauser, read with Gson: the users of one large area and where they are.
 */
public class Amap_Bean {
    /**
     * An absent retCode reads as 0.
     */
    private int retCode;
    private List<MBean> m;

    public int getRetCode() {
        return retCode;
    }

    public List<MBean> getM() {
        return m;
    }

    public static class MBean {
        /**
         * Absent int fields, uid and taskId, read as 0.
         */
        private int uid;
        private String name;
        // busy and online come as "0"/"1"; lat and lng as decimal text.
        private String busy;
        private String online;
        private int taskId;
        /**
         * The text is null when absent and must be parsed to a double before use on the map.
         */
        private String lat;
        private String lng;

        public int getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getBusy() {
            return busy;
        }

        public String getOnline() {
            return online;
        }

        public int getTaskId() {
            return taskId;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }
}
