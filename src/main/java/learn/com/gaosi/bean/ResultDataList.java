package learn.com.gaosi.bean;

import java.util.List;

/**
 * 接口返回：status为1时data是解密后的列表，否则message是错误信息
 */
public class ResultDataList<T> {

    private int status;
    private String message;
    private List<T> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
