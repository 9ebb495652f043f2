package com.weldator.filecloudmanage.listener;

/**
 * Observer là một đối tượng đại diện cho một chủ thể có thể thay đổi trạng thái của nó và cần thông báo cho các Observer khi có sự thay đổi trạng thái của nó
 * @param <T> là kiểu dữ liệu mà các Observer của chủ thể này đăng ký để nhận thông báo
 * @param <K> là kiểu dữ liệu cần gửi cho các Observer
 */
public interface Subject<T, K> {

    //đăng ký một observer vào danh sách các observer của chủ thể này.
    public void registerObserver(T o);

    //xóa observer khỏi danh sách
    public void removeObserver(T o);

    //thông báo cho tất cả observer đã đăng ký về sự thay đổi trạng thái của chủ thể này
    public void notifyObservers(K k);

}
