package com.pellerex.zoobii.DataModel;

/**
 * A track list from the server; each point has its time and location type.
 */
public class FBTrackListModel {

    public static class PosDataBean {
        private String time;
        private int type;

        public PosDataBean(String time, int type) {
            this.time = time;
            this.type = type;
        }

        public String getTime() {
            return time;
        }

        public int getType() {
            return type;
        }
    }
}
