package learn.com.gaosi.bean;

import java.util.List;

/**
 * 接口返回：status为1时data是解密后的列表，否则message是错误信息
 */
public class ResultDataList<T> extends ResultData<List<T>> {
}
