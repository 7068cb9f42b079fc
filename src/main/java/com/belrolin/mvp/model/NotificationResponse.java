/*
 * Response holder for data.notification_list, which starts as an empty list in a new Data.
 */
package com.belrolin.mvp.model;

import java.util.ArrayList;

public class NotificationResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private ArrayList<Notification> notification_list = new ArrayList<>();

        public ArrayList<Notification> getNotificationList() { return notification_list; }
    }
}
