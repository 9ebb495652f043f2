package com.weldator.filecloudmanage.listener;

/**
 * phương thức này được gọi bởi đối tượng Subject để thông báo cho các Observer biết sự thay đổi trạng thái của chủ thể
 *
 * @param <T> là kiểu dữ liệu mà đối tượng Subject thông báo cho các Observer
 */
public interface ObserverInterface<T> {

    //nhận thông báo từ các subject dạng T
    public void notifyAction(T t);

}
