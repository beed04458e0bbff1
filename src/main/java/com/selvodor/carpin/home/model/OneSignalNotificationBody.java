package com.selvodor.carpin.home.model;

import java.util.List;

/**
 * Body of a push request. Keys are snake_case as the push service expects. Data and Contents are
 * non-static inner classes, so they are created through a body instance: body.new Data().
 */
public class OneSignalNotificationBody {
    private String app_id;
    private List<String> include_player_ids;
    private Data data;
    private Contents contents;

    public Data getData() {
        return data;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setInclude_player_ids(List<String> include_player_ids) {
        this.include_player_ids = include_player_ids;
    }

    /**
     * Read by the receiving app as "notifyType" and "fromId".
     */
    public class Data {
        private String notifyType;
        private String fromId;

        public String getFromId() {
            return fromId;
        }

        public void setFromId(String fromId) {
            this.fromId = fromId;
        }

        public void setNotifyType(String notifyType) {
            this.notifyType = notifyType;
        }
    }

    public class Contents {
        private String en;

        public void setEn(String en) {
            this.en = en;
        }
    }
}
