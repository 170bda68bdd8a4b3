/*
 * Generic holder for one API reply: an int status, a message text and a payload of type T, each
 * with a plain getter and setter.
 */
package learn.com.gaosi.bean;

/**
 * 接口返回：status为1时data是解密后的对象，否则message是错误信息
 */
public class ResultData<T> {

    private int status;
    private String message;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
