package com.weldator.filecloudmanage.listener.eventModel;

/**
 * model format cho các observerinterface sử dụng xử lý la sự kiện
 */
public class ObserverAction {
}
